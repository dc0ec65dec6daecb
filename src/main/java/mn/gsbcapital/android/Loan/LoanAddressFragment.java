/*
 * Bottom sheet that shows the current user's gsb_wallet_id as text and as a QR code. The user can
 * copy the id, mail the loan details, or reopen the sheet. onCreateView binds the views, reads the
 * ItemLoan passed under "currentLoan", and draws the QR, so the caller must set arguments before
 * showing the sheet. The mail text is built from that ItemLoan, while the address and the QR come
 * from MainActivity.currentUser.
 */
package mn.gsbcapital.android.Loan;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Home.QRCodeEncoder;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.Utils;

public class LoanAddressFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    ImageView closeButton, qrButton, copyButton, printButton, mailButton,qr_code_image;
    TextView deposit_transfer_address;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    ItemLoan currentLoan;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_loan_address, container, false);

        closeButton = (ImageView) v.findViewById(R.id.qpay_sheet_close);
        qrButton = (ImageView) v.findViewById(R.id.qrButton);
        copyButton = (ImageView) v.findViewById(R.id.copyButton);
        printButton = (ImageView) v.findViewById(R.id.printButton);
        mailButton = (ImageView) v.findViewById(R.id.mailButton);
        deposit_transfer_address = (TextView) v.findViewById(R.id.deposit_transfer_address);
        qr_code_image = (ImageView) v.findViewById(R.id.qr_code_image);
        // Obtained once here and reused by the copy handler.
        myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // getArguments() must be non-null here. A Bundle without this key leaves currentLoan null,
        // which only stops the mail button from acting.
        currentLoan = (ItemLoan) getArguments().getSerializable("currentLoan");
        deposit_transfer_address.setText(MainActivity.currentUser.gsb_wallet_id);


        closeButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        generateQR();


        return v;
    }

    /**
     * The close button just dismisses the sheet. The QR button dismisses it and shows a fresh
     * sheet with the same arguments, which reads the loan again and redraws the QR.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.qpay_sheet_close:
                getDialog().dismiss();
                break;
            case R.id.qrButton:
                getDialog().dismiss();
                LoanAddressFragment sheet = new LoanAddressFragment();
                sheet.setArguments(getArguments());
                sheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL,R.style.SheetDialog);
                sheet.show(getActivity().getSupportFragmentManager(),sheet.getTag());
                break;
            case R.id.mailButton:
                if (currentLoan != null)
                sendMail();
                break;
            case R.id.copyButton:
                // Copies whatever the address label shows, which is the wallet id set in
                // onCreateView, and echoes it in a toast.
                String text = deposit_transfer_address.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "'"+text+"'"+ "Copied", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Opens a chooser for ACTION_SEND with a plain-text message listing the loan amount, interest
     * percent, fee, deposit in BTC and invoice number. currentLoan must be non-null, which onClick
     * checks before calling. If no app can handle the intent, a toast is shown instead of the
     * exception propagating.
     */
    public void sendMail() {
        String recipient = "loans@mail.example";
        String subject = "GSB";
        String message = "Зээлийн хэмжээ :" + Utils.currencyFormat(Float.valueOf(currentLoan.loan_amount)) + " ₮\nХүүгийн хэмжээ :"+currentLoan.loan_fee_percent+ " %" + "\nШимтгэл :" + Utils.currencyFormat(Float.valueOf(currentLoan.loan_fee)) + "₮" + "\nБарьцаа : " + currentLoan.deposit_btc + " BTC" + "\nГүйлгээний утга : " + currentLoan.loan_invoice_no;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            startActivity(Intent.createChooser(intent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sizes the QR to three quarters of the screen's smaller side (for example, 1080 × 1920 gives
     * 810 pixels) and encodes the wallet id with QRCodeEncoder. On WriterException the stack trace
     * is printed and the image view stays empty.
     */
    private void generateQR(){

        WindowManager manager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3/4;

        QRCodeEncoder codeEncoder = new QRCodeEncoder(MainActivity.currentUser.gsb_wallet_id,null,"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),smallerDimension);

        try{
            Bitmap bitmap = codeEncoder.encodeAsBitmap();
            qr_code_image.setImageBitmap(bitmap);

        }catch(WriterException e){
            e.printStackTrace();
        }
    }
}
