/*
 * Shows a bottom sheet where the user fills in a bank transfer that pays back their loan, then
 * sends it to the server. onCreateView builds the form and, when MainActivity.currentUser is set,
 * prefills the sender details, amount and reference from that user and their loan. Tapping a bank
 * field opens another sheet to pick a bank, and the pay button runs formValidation and then
 * loanPayBack. loanPayBack posts the form as JSON with the stored bearer token, and the reply
 * either shows an alert sheet or, if the session has expired, clears the user and restarts
 * MainActivity. The bank and account views are static fields, so other classes can reach the most
 * recently created form.
 */
package mn.gsbcapital.android.Loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Login.BankAccountFragment;
import mn.gsbcapital.android.Login.BankListFragment;
import mn.gsbcapital.android.Notification.AlertFragment;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankFragment extends BottomSheetDialogFragment implements View.OnClickListener,View.OnFocusChangeListener {
    ImageView bank_back;
    ImageView bank_close;
    /**
     * Static views belong to the class, so each call to onCreateView replaces them with the views
     * of the newest sheet.
     */
    public static TextView send_bank;
    public static TextView receiver_bank;
    /**
     * Sent as recipient_accnt_name in loanPayBack and never assigned in this class; Android's
     * JSONObject.put removes the key when the value is null.
     */
    public static String receiver_account_name;
    public static TextView reciever_account_no;
    public static EditText send_person_name;
    public static EditText send_account_number;
    EditText pay_amount;
    EditText transfer_loan_value;
    Button zeelPayButton;
    /**
     * The four required text inputs, in the order formValidation checks and highlights them; the
     * list is only filled in onCreateView.
     */
    public ArrayList<EditText> editArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_bank, container, false);
        bank_back = (ImageView) view.findViewById(R.id.bank_sheet_back);
        bank_close = (ImageView) view.findViewById(R.id.bank_sheet_close);
        receiver_bank = (TextView) view.findViewById(R.id.reciever_bank_name);
        send_bank = (TextView) view.findViewById(R.id.send_bank_name);
        reciever_account_no = (TextView) view.findViewById(R.id.reciever_account_no);

        send_person_name = (EditText) view.findViewById(R.id.send_person_name);
        send_account_number = (EditText) view.findViewById(R.id.send_account_no);
        pay_amount = (EditText) view.findViewById(R.id.loan_amount);
        transfer_loan_value = (EditText) view.findViewById(R.id.loan_id_transfer_value);

        zeelPayButton = (Button) view.findViewById(R.id.zeelPayButton);
        editArray = new ArrayList<EditText>();
        editArray.add(send_person_name);
        editArray.add(send_account_number);
        editArray.add(pay_amount);
        editArray.add(transfer_loan_value);

        // Without a logged-in user every field stays empty, so formValidation will flag them all.
        // Float.valueOf throws NumberFormatException if a loan string is not numeric.
        if (MainActivity.currentUser != null){
            send_person_name.setText(MainActivity.currentUser.bank_account_name);
            send_account_number.setText(MainActivity.currentUser.bank_account_no);
            // Status 4 recomputes the total from the fee percent; any other status adds the stored
            // loan_fee to the amount.
            if (MainActivity.currentUser.loan_status == 4){
                // Fee percent raised by 20%, charged once per payback period
                float interest = Float.valueOf(MainActivity.currentUser.itemLoan.loan_fee_percent) + Float.valueOf(MainActivity.currentUser.itemLoan.loan_fee_percent)*20/100;
                // Example: fee percent "5" gives interest 6, and amount "1000" gives loan_fee
                // 1000*6/100 = 60.
                float loan_fee = Float.valueOf(MainActivity.currentUser.itemLoan.loan_amount)*interest/100;
                // Continuing the example, payback_period "3" gives 1000 + 60*3 = 1180, shown as
                // "1180.0" because String.valueOf prints a float.
                float total = Float.valueOf(MainActivity.currentUser.itemLoan.loan_amount) + loan_fee*Float.valueOf(MainActivity.currentUser.itemLoan.payback_period);
                pay_amount.setText(String.valueOf(total));
            }else {
                // Example: amount "1000" and fee "50" show "1050.0".
                pay_amount.setText(String.valueOf(Float.valueOf(MainActivity.currentUser.itemLoan.loan_amount) + Float.valueOf(MainActivity.currentUser.itemLoan.loan_fee)));
            }
            transfer_loan_value.setText(MainActivity.currentUser.itemLoan.loan_invoice_no);
            send_bank.setText(MainActivity.currentUser.bank_name);

        }

        // The fragment handles every click and focus change itself and tells the views apart by
        // id.
        receiver_bank.setOnClickListener(this);
        send_bank.setOnClickListener(this);
        bank_close.setOnClickListener(this);
        bank_back.setOnClickListener(this);
        zeelPayButton.setOnClickListener(this);

        send_person_name.setOnFocusChangeListener(this);
        send_account_number.setOnFocusChangeListener(this);
        pay_amount.setOnFocusChangeListener(this);
        transfer_loan_value.setOnFocusChangeListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Back and close behave the same: both dismiss the sheet.
        switch (view.getId()) {
            case R.id.bank_sheet_back:
                getDialog().dismiss();
                break;
            case R.id.bank_sheet_close:
                getDialog().dismiss();
                break;
            case R.id.reciever_bank_name:
                BankAccountFragment bankAccountFragment = new BankAccountFragment();
                bankAccountFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                bankAccountFragment.show(getActivity().getSupportFragmentManager(), bankAccountFragment.getTag());
                break;
            case R.id.send_bank_name:
                BankListFragment bankListFragment = new BankListFragment();
                Bundle args = new Bundle();
                // BankListFragment receives the argument type 2; what that value selects is
                // decided inside BankListFragment.
                args.putInt("type", 2);
                bankListFragment.setArguments(args);
                bankListFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                bankListFragment.show(getActivity().getSupportFragmentManager(), bankListFragment.getTag());
                break;
            case R.id.zeelPayButton:
                // No request is sent unless every field passes formValidation.
                if (formValidation()){
                    loanPayBack();
                }
                break;
        }
    }

    /**
     * Every text input is checked before returning, so all empty ones turn red at once. The two
     * bank fields are then checked one at a time and the method returns at the first empty one.
     * Only emptiness is tested: a field holding only spaces passes.
     */
    public Boolean formValidation(){
        Boolean isValid = true;
        for (EditText item : editArray){
            if (item.getText().length()<=0){
                item.setBackgroundResource(R.drawable.btn_red_border);
                isValid = false;
            }else {
                item.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        if (isValid != true){
            showToast("Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
            return false;
        }
        if (receiver_bank.getText().length()<=0){
            receiver_bank.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
            return false;
        }else{
            receiver_bank.setBackgroundResource(R.drawable.edittext_border);
        }
        if (send_bank.getText().length()<=0){
            send_bank.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
            return false;
        }else{
            send_bank.setBackgroundResource(R.drawable.edittext_border);
        }
        return true;
    }
    /**
     * A long toast, shown in the host activity.
     */
    public void showToast(String toastStr){
        Toast.makeText(getActivity(), toastStr, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus gives a blue border and losing it restores the normal one, which also
        // clears a red border left by formValidation.
        if (b){
            view.setBackgroundResource(R.drawable.btn_blue_border);
        }else{
            view.setBackgroundResource(R.drawable.edittext_border);
        }
    }

    public void loanPayBack() {
        // With no connection only an alert is shown and nothing is sent.
        if (Utils.isNetworkConnected(getActivity())) {
            Utils.showProgressDialog(getActivity());
            String url = Utils.MAIN_HOST + "/api/insertPayBack";

            RequestParams params = new RequestParams();
            JSONObject object = new JSONObject();
            try {
                object.put("payback_amount", pay_amount.getText());
                object.put("recipient_bank",receiver_bank.getText().toString());
                object.put("recipient_accnt_name",BankFragment.receiver_account_name);
                object.put("recipient_accnt_no",reciever_account_no.getText().toString());
                object.put("sender_bank",send_bank.getText().toString());
                object.put("sender_accnt_name",send_person_name.getText().toString());
                object.put("sender_accnt_no",send_account_number.getText().toString());
                object.put("payment_reference",transfer_loan_value.getText().toString());
                // The loan id comes from currentUser, not from the form, so a user must be set by
                // this point.
                object.put("loan_request_id",MainActivity.currentUser.itemLoan.id);

                // The whole JSON object goes in one "data" parameter. If a put throws, the stack
                // trace is printed and the request still goes out with whatever params already
                // hold.
                params.put("data", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The token is read at send time, so the token current at that moment is used.
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);

            Log.e("DATA", params.toString());

            Utils.client.post(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject result) {
                    super.onSuccess(i, headers, result);
                    // The progress dialog is dismissed before the activity check, so it closes
                    // even when the fragment has already been detached.
                    Utils.mProgressDialog.dismiss();
                    // getActivity returns null once the fragment is detached; the reply is then
                    // ignored, since showing a sheet or starting an activity needs it.
                    if (getActivity() == null)
                        return;
                    try {
                        Log.e("RESPONSE", result.toString());
                        // Status 1 shows the alert sheet with type 2. Status 0 with the message
                        // "Unauthenticated" logs the user out. Any other reply leaves the form
                        // open with no message.
                        if (result.getInt("status") == 1) {
                            AlertFragment alertFragment = new AlertFragment();
                            Bundle args = new Bundle();
                            args.putInt("type", 2);
                            alertFragment.setArguments(args);
                            alertFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                            alertFragment.show(getActivity().getSupportFragmentManager(), alertFragment.getTag());
                        }else if (result.getInt("status") == 0 && result.getString("message").equals("Unauthenticated")){
                            Toast.makeText(getActivity(), R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                            // Clearing the static user and token makes MainActivity start as if
                            // logged out.
                            MainActivity.currentUser = null;
                            MainActivity.access_token = null;
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // CLEAR_TASK with NEW_TASK clears the whole back stack, so Back cannot
                            // return to this screen; the current activity is finished as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request is only logged and the spinner closed; the user is not
                    // told.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            // Offline case: an alert asks the user to check their internet connection.
            Utils.showAlert("Интернэт холболтоо шалгана уу!", getActivity());
        }
    }


}
