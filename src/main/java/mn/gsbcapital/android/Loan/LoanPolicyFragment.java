/*
 * Bottom sheet that shows the loan policy and, once the user agrees, submits the loan request.
 * onCreateView fetches the policy HTML for the loan terms passed in the arguments and puts the
 * agree toggle in its starting state. The OK button posts the request only while the toggle is in
 * its agreed state and BTC info is present. On success it opens a LoanDescriptionFragment holding
 * the created loan and closes itself. Both server calls treat status 1 as success; on status 0
 * with the message "Unauthenticated", they clear the session and restart MainActivity as a new
 * task.
 */
package mn.gsbcapital.android.Loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoanPolicyFragment extends BottomSheetDialogFragment implements View.OnClickListener{

    Button okButton;
    WebView loan_policy_description;
    ImageView agreeButton;
    TextView loan_policy_title, accept_text2;
    /**
     * syncCheck flips this value after picking the image, so the image always reflects the value
     * before the flip. As a result, false here means the agreed image is showing.
     */
    boolean isCheck = false;
    public LoanPolicyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_loan_policy, container, false);
        okButton = (Button)v.findViewById(R.id.okButton);
        loan_policy_description = (WebView) v.findViewById(R.id.loan_policy_description);
        loan_policy_title = (TextView) v.findViewById(R.id.loan_policy_title);
        accept_text2 = (TextView) v.findViewById(R.id.accept_text2);
        loan_policy_title.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        accept_text2.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        agreeButton = (ImageView)v.findViewById(R.id.agree_btn);

        agreeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        getLoanPolicy();
        // Called once here to show the not-agreed image. Afterwards isCheck is true, which means
        // the user has not agreed yet.
        syncCheck();
        return v;
    }

    /**
     * Posts the loan terms from the arguments as one JSON "data" parameter and loads the returned
     * HTML into the WebView. Without a network it does nothing, so the WebView stays empty.
     * Responses other than the two handled statuses only close the progress dialog.
     */
    public void getLoanPolicy(){
        if (Utils.isNetworkConnected(getActivity())){
            Utils.showProgressDialog(getActivity());
            String url = Utils.MAIN_HOST + "/api/loanPolicy";
            RequestParams requestParams = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                // The argument keys baritsaa and shimtgel carry the deposit in BTC and the fee.
                // Any missing key reads as 0.
                jsonObject.put("loan_amount",getArguments().getFloat("loan_amount"));
                jsonObject.put("payback_period",getArguments().getInt("payback_period"));
                jsonObject.put("deposit_btc",getArguments().getFloat("baritsaa"));
                jsonObject.put("loan_fee",getArguments().getFloat("shimtgel"));
                requestParams.put("data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("PARAMS:",requestParams.toString());


            // The bearer token is set on the shared Utils.client right before each post, so the
            // request uses whatever token MainActivity holds at that moment.
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Utils.client.post(url, requestParams, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The progress dialog is dismissed first in both callbacks, so it closes
                    // whatever the response contains.
                    Utils.mProgressDialog.dismiss();

                    Log.e("Response:",response.toString());
                    try {
                        if (response.getInt("status") == 1){
                            loan_policy_description.loadDataWithBaseURL(null,response.getJSONObject("data").getString("text"),"text/html", "utf-8", null);
                        }else if (response.getInt("status") == 0 && response.getString("message").equals("Unauthenticated")){
                            Toast.makeText(getActivity(), R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                            MainActivity.currentUser = null;
                            MainActivity.access_token = null;
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // These flags clear the existing task, so the user lands on a fresh
                            // MainActivity and cannot go back to this screen.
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
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agree_btn:
                syncCheck();
                break;

            case R.id.okButton:
                // !isCheck is the agreed state (see isCheck). For example, one tap on the agree
                // image changes isCheck from true to false and makes OK active. When infoBTC is
                // null the tap does nothing.
                if (!isCheck){
                    if (MainActivity.infoBTC != null){
                        loanRequest(getArguments().getInt("payback_period"),
                                getArguments().getFloat("baritsaa"),
                                getArguments().getFloat("shimtgel"),
                                getArguments().getFloat("loan_fee_percent"),
                                getArguments().getFloat("loan_amount"),
                                getArguments().getString("btc_to_usd_rate"),
                                getArguments().getString("usd_to_mnt_rate"));
                    }
                }

                break;
        }
    }

    /**
     * Sends the loan request using the terms and rates that were passed in when the sheet was
     * opened. Unlike getLoanPolicy, it shows an alert when there is no network.
     */
    public void loanRequest(int pay_back, float baritsaa, float shimtgel, float loan_fee_percent, float loan_amount,
                            String btc_to_usd_rate, String usd_to_mnt_rate){
        if (Utils.isNetworkConnected(getActivity())){
            Utils.showProgressDialog(getActivity());
            String url = Utils.MAIN_HOST + "/api/insertLoanRequest";
            RequestParams requestParams = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("payback_period", pay_back);
                // Locale.US keeps a dot as the decimal separator in the seven-decimal deposit
                // string whatever the device language, so 0.05 becomes "0.0500000".
                jsonObject.put("deposit_btc", String.format(Locale.US, "%.07f",baritsaa));
                jsonObject.put("loan_fee", shimtgel);
                jsonObject.put("loan_fee_percent", loan_fee_percent);
                jsonObject.put("loan_amount", loan_amount);
                jsonObject.put("btc_to_usd_rate", btc_to_usd_rate);
                jsonObject.put("usd_to_mnt_rate", usd_to_mnt_rate);
                requestParams.put("data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Log.e("DATA", requestParams.toString());
            Utils.client.post(url, requestParams, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    // The sheet may have been detached while the request was running. Without an
                    // activity there is no fragment manager to show the next sheet on.
                    if (getActivity() == null)
                        return;
                    try {
                        Log.e("RESPONSE",response.toString());
                        if (response.getInt("status") == 1){
                            ItemLoan itemLoan = new ItemLoan(response.getJSONObject("data"));
                            LoanDescriptionFragment loanDescriptionFragment = new LoanDescriptionFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("currentLoan",itemLoan);
                            loanDescriptionFragment.setArguments(bundle);
                            loanDescriptionFragment.setStyle(LoanDescriptionFragment.STYLE_NORMAL,
                                    R.style.SheetDialog);
                            // The description sheet is shown on the activity's manager before this
                            // sheet is dismissed.
                            loanDescriptionFragment.show(getActivity().getSupportFragmentManager(), loanDescriptionFragment.getTag());
                            getDialog().dismiss();
                        }else if (response.getInt("status") == 0 && response.getString("message").equals("Unauthenticated")){
                            Toast.makeText(getActivity(), R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                            MainActivity.currentUser = null;
                            MainActivity.access_token = null;
                            Intent intent = new Intent(getActivity(), MainActivity.class);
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
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE",String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", getActivity());
        }
    }

    /**
     * Shows the image for the current isCheck value, then flips the value. Starting from false,
     * the call in onCreateView shows btn_agree and leaves isCheck true. The first tap then shows
     * btn_agreed and leaves it false.
     */
    private void syncCheck(){
        if (isCheck == true){
            agreeButton.setImageResource(R.drawable.btn_agreed);
        }else{
            agreeButton.setImageResource(R.drawable.btn_agree);
        }
        isCheck = !isCheck;
    }

}
