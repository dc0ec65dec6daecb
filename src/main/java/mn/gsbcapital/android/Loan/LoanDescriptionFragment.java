/*
 * Shows one loan's payment details in a bottom sheet: the invoice number, the BTC deposit amount,
 * and the signed-in user's wallet id as the transfer address. The loan arrives as a serialized
 * ItemLoan in the fragment arguments, and the user comes from the static MainActivity.currentUser.
 * Both must be in place before the sheet is shown. Tapping OK closes the sheet and opens an
 * AlertFragment that carries the loan's creation date.
 */
package mn.gsbcapital.android.Loan;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Notification.AlertFragment;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.Utils;

public class LoanDescriptionFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView invoice_value, deposit_value, deposit_transfer_address;
    Button loanDescOk;
    /**
     * Kept from onCreateView so that onClick can read created_at after the views are built.
     */
    ItemLoan currentLoan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_description, container, false);
        invoice_value = (TextView) view.findViewById(R.id.invoice_value);
        deposit_value = (TextView) view.findViewById(R.id.deposit_value);
        deposit_transfer_address = (TextView) view.findViewById(R.id.deposit_transfer_address);
        loanDescOk = (Button) view.findViewById(R.id.loanDescOk);

        invoice_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        deposit_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        // The caller must put the loan under the "currentLoan" key with putSerializable before
        // showing the sheet.
        currentLoan = (ItemLoan) getArguments().getSerializable("currentLoan");
        invoice_value.setText(currentLoan.loan_invoice_no);
        // Appends the unit to whatever deposit_btc holds, e.g. a deposit of 0.5 shows as "0.5
        // BTC".
        deposit_value.setText(currentLoan.deposit_btc + " BTC");
        deposit_transfer_address.setText(MainActivity.currentUser.gsb_wallet_id);

        loanDescOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loanDescOk) {
            // The alert is shown through the activity's fragment manager, so it does not belong to
            // the sheet being dismissed here.
            getDialog().dismiss();
            AlertFragment alertFragment = new AlertFragment();
            Bundle bundle = new Bundle();
            // Type 0 and the loan's created_at date are the only inputs AlertFragment gets from
            // this screen.
            bundle.putInt("type", 0);
            bundle.putString("date", currentLoan.created_at);
            alertFragment.setArguments(bundle);
            alertFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
            alertFragment.show(getActivity().getSupportFragmentManager(), alertFragment.getTag());
        }
    }
}
