/*
 * Shows a bottom sheet with payment details for one loan: the invoice number to use as the
 * transfer reference, the wallet address to pay into, and the missing BTC amount when the user's
 * deposit falls short. The loan comes from the fragment arguments, and the user figures come from
 * the static MainActivity.currentUser. onCreateView fills the views, stores the loan and
 * clipboard, and registers this class as the click listener. onClick then routes each button by
 * view id: the QR button opens the address sheet, copy puts the address on the clipboard, mail
 * opens an email chooser, and OK dismisses the sheet.
 */
package mn.gsbcapital.android.Home;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mn.gsbcapital.android.Loan.LoanAddressFragment;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.Utils;

/**
 * Implements View.OnClickListener itself, so the single switch in onClick serves every button
 * registered in onCreateView.
 */
public class WalletFragment extends BottomSheetDialogFragment implements View.OnClickListener{

    TextView transfer_value, description1, description2, deposit_zuruu_value, description3, deposit_transfer_address;
    Button loanDescOk;
    ImageView qrButton, printButton, copyButton, mailButton;
    LinearLayout zuruu_layout;

    /**
     * Obtained once in onCreateView and used only by the copy case in onClick.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Set from the arguments in onCreateView, then reused for the QR hand-off and the email body.
     */
    ItemLoan currentLoan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        loanDescOk = (Button)view.findViewById(R.id.loanDescOk);
        qrButton = (ImageView)view.findViewById(R.id.qrButton);
        printButton = (ImageView)view.findViewById(R.id.printButton);
        copyButton = (ImageView)view.findViewById(R.id.copyButton);
        mailButton = (ImageView)view.findViewById(R.id.mailButton);
        transfer_value = (TextView)view.findViewById(R.id.transfer_value);
        description1 = (TextView)view.findViewById(R.id.description_text_1);
        description2 = (TextView)view.findViewById(R.id.description_text_2);
        deposit_zuruu_value = (TextView)view.findViewById(R.id.deposit_value);
        description3 = (TextView)view.findViewById(R.id.description_text_3);
        zuruu_layout = (LinearLayout)view.findViewById(R.id.zuruu_layout);
        deposit_transfer_address = (TextView)view.findViewById(R.id.deposit_transfer_address);

        myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        description1.setTypeface(Utils.getIBMPlexSans_LightItalic(getActivity()));
        description2.setTypeface(Utils.getIBMPlexSans_LightItalic(getActivity()));
        transfer_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        description3.setTypeface(Utils.getIBMPlexSans_LightItalic(getActivity()));

        // Uses the same "currentLoan" key that the QR case uses when it passes this loan to
        // LoanAddressFragment.
        currentLoan = (ItemLoan) this.getArguments().getSerializable("currentLoan");

        // A negative difference means the BTC deposit is short; show the missing amount
        float loan_deposit_diff = Float.parseFloat(MainActivity.currentUser.loan_deposit_btc_diff);
        if(loan_deposit_diff < 0){
            zuruu_layout.setVisibility(View.VISIBLE);
            description3.setVisibility(View.VISIBLE);
            // "%.07f" prints seven decimal places and keeps the sign, so a stored difference of
            // "-0.0123" is shown as "-0.0123000".
            deposit_zuruu_value.setText(String.format("%.07f",
                    Float.parseFloat(MainActivity.currentUser.loan_deposit_btc_diff)));
        }
        else{
            // GONE rather than INVISIBLE, so the hidden shortfall rows take no space in the sheet.
            zuruu_layout.setVisibility(View.GONE);
            description3.setVisibility(View.GONE);
        }
        transfer_value.setText(currentLoan.loan_invoice_no);
        deposit_transfer_address.setText(MainActivity.currentUser.gsb_wallet_id);

        qrButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        loanDescOk.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrButton:
                // Closes this sheet first, so only the address sheet is on screen afterwards.
                getDialog().dismiss();
                LoanAddressFragment loanAddressBottom = new LoanAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentLoan", currentLoan);
                loanAddressBottom.setArguments(bundle);
                loanAddressBottom.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                // A fragment that has just been built and not yet added has a null tag, so the
                // address sheet is shown without one.
                loanAddressBottom.show(getActivity().getSupportFragmentManager(), loanAddressBottom.getTag());
                break;
            case R.id.loanDescOk:
                getDialog().dismiss();
                break;
            case R.id.copyButton:
                // Copies whatever the address view currently shows, which onCreateView set to the
                // user's wallet id.
                String text = deposit_transfer_address.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "'" + text + "'Copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.mailButton:
                // Guards sendMail, because the email body reads several fields from the loan.
                if(currentLoan != null){
                    sendMail();
                }
                break;
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent with a fixed recipient and subject. The body lists
     * the loan amount and fee, both formatted with Utils.currencyFormat in tugrik, then the fee
     * percent, the BTC deposit and the invoice number.
     */
    public void sendMail(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "GSB");
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "Зээлийн хэмжээ :" + Utils.currencyFormat(Float.valueOf(currentLoan.loan_amount))
                        + " ₮\n"
                        + "Хүүгийн хэмжээ :" + currentLoan.loan_fee_percent + " %\n"
                        + "Шимтгэл :" + Utils.currencyFormat(Float.valueOf(currentLoan.loan_fee)) + "₮\n"
                        + "Барьцаа : " + currentLoan.deposit_btc +" BTC\n"
                        + "Гүйлгээний утга : " + currentLoan.loan_invoice_no);
        try {
            // The chooser lets the user pick an email app. If nothing can handle the intent,
            // startActivity throws ActivityNotFoundException, which is caught so a toast is shown
            // instead of the app crashing.
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
