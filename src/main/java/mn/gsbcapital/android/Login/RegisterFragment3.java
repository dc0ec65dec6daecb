/*
 * Shows a privacy policy fetched from the server, plus a toggle image the user taps before
 * confirming registration. Confirming reports to the host activity through
 * OnFragmentInteractionListener. onCreateView wires the views, starts the policy request and calls
 * syncCheck once, so isCheck begins as true with the btn_agree image. Each tap on the toggle calls
 * syncCheck again. The confirm button reads isCheck to choose between showing an alert and calling
 * the listener.
 */
package mn.gsbcapital.android.Login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemPrivacyPolicy;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment3 extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so onAccept can only be
     * reached between those two calls.
     */
    private OnFragmentInteractionListener mListener;

    ImageView agree_btn;
    public Button confirm_btn_3;

    TextView privacy_description;
    TextView accept_text2;

    /**
     * Flipped by syncCheck after it picks the image. Because onCreateView already calls syncCheck
     * once, true goes with the btn_agree image and false with btn_agreed.
     */
    boolean isCheck ;
    public RegisterFragment3() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_fragment3, container, false);

        agree_btn = (ImageView) view.findViewById(R.id.agree_btn);
        confirm_btn_3 = (Button) view.findViewById(R.id.confirm_btn_3);

        privacy_description = (TextView) view.findViewById(R.id.privacy_description);
        accept_text2 = (TextView) view.findViewById(R.id.accept_text2);

        accept_text2.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        agree_btn.setOnClickListener(this);
        confirm_btn_3.setOnClickListener(this);

        getPrivacyPolicy();

        // Trace: isCheck starts false, so this call shows btn_agree and leaves isCheck true.
        syncCheck();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.agree_btn:{
                syncCheck();

                break;
            }
            case R.id.confirm_btn_3:{
                // Trace: while isCheck is true the alert is shown. The listener is reached only
                // when isCheck is false, so onAccept always receives false.
                if (isCheck){
                    Utils.showAlert("Үйлчилгээг зөвшөөрөөгүй байна.", getActivity());
                }else {
                    mListener.onAccept(isCheck);
                }

                break;
            }
        }
    }

    /**
     * Picks the image from the current value before negating it, so the image always corresponds
     * to the state before the flip.
     */
    private void syncCheck() {

        if (isCheck){
            agree_btn.setImageResource(R.drawable.btn_agreed);
        }else {
            agree_btn.setImageResource(R.drawable.btn_agree);
        }

        isCheck = !isCheck;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; otherwise attaching throws
        // RuntimeException straight away.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void getPrivacyPolicy() {

        // With no network nothing is requested, no message is shown and the description keeps its
        // layout text.
        if (Utils.isNetworkConnected(getActivity())){

            Utils.showProgressDialog(getActivity());

            String url = Utils.MAIN_HOST + "/api/privacyPolicy";
            RequestParams params = new RequestParams();

            Utils.client.get(url, params, new JsonHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);


                    // The progress dialog opened above is dismissed in both the success and the
                    // failure callback.
                    Utils.mProgressDialog.dismiss();
                    try {
                        // Only status 1 fills the text, and the policy text from the "data" object
                        // is rendered as HTML. A missing status throws JSONException, which is
                        // only printed.
                        if (response.getInt("status") == 1){

                            ItemPrivacyPolicy itemPrivacyPolicy = new ItemPrivacyPolicy(response.optJSONObject("data"));
                            privacy_description.setText(Html.fromHtml(itemPrivacyPolicy.text));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    Utils.mProgressDialog.dismiss();
                }
            });

        }
    }

}
