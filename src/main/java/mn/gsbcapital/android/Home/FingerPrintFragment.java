/*
 * Bottom-sheet dialog that runs a fingerprint prompt and reports the outcome to its host activity
 * through OnFragmentInteractionListener.onFinger. onCreateView builds the UI and stores a helper,
 * with this fragment as its callback, in the static LoginActivity.mFingerPrintAuthHelper. onResume
 * starts scanning through that field and onPause stops it. A successful scan reports true, and the
 * cancel button dismisses the sheet and reports false.
 */
package mn.gsbcapital.android.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;

import mn.gsbcapital.android.Login.LoginActivity;
import mn.gsbcapital.android.Login.OnFragmentInteractionListener;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.Utils;

public class FingerPrintFragment extends BottomSheetDialogFragment implements View.OnClickListener, FingerPrintAuthCallback {

    Button cancel_finger_print;
    ImageView finger_image;
    TextView title, description;

    /**
     * Set in onAttach and cleared in onDetach; the callbacks that call onFinger rely on the
     * fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    public FingerPrintFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finger_print, container, false);

        cancel_finger_print = (Button) view.findViewById(R.id.finger_print_cancel);
        finger_image = (ImageView) view.findViewById(R.id.finger_image);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.descrtiption);

        description.setVisibility(View.VISIBLE);
        cancel_finger_print.setVisibility(View.VISIBLE);

        title.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        description.setTypeface(Utils.getIBMPlexSans_Light(getActivity()));

        title.setText("Нэвтрэх");
        description.setText("Хурууны хээгээ уншуулна уу");
        finger_image.setImageResource(R.drawable.ic_fingerprint_settings);

        cancel_finger_print.setOnClickListener(this);

        // Must run before onResume, which calls startAuth on this static field; the fragment
        // lifecycle runs onCreateView first.
        LoginActivity.mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(getActivity(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginActivity.mFingerPrintAuthHelper.startAuth();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with startAuth in onResume, so the sensor is released whenever the
        // sheet leaves the foreground and started again when it returns.
        LoginActivity.mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        title.setText("Нэвтрэх");
        description.setText("Хурууны хээгээ уншуулна уу");
        finger_image.setImageResource(R.drawable.ic_fingerprint_settings);
        cancel_finger_print.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // Opens the system security settings so the user can enrol a fingerprint.
        FingerPrintUtils.openSecuritySettings(getActivity());

    }

    @Override
    public void onBelowMarshmallow() {

    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        finger_image.setImageResource(R.drawable.ic_fingerprint_success);
        title.setText("Амжилттай");
        description.setText("Хурууны хээгээр амжилттай нэвтэрлээ");
        // Cancel is hidden on success so false cannot be reported after true has been sent.
        cancel_finger_print.setVisibility(View.GONE);

        mListener.onFinger(true);

    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.finger_print_cancel) {
            // The sheet is dismissed first, and then the host receives false.
            getDialog().dismiss();
            mListener.onFinger(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException, not
        // later when onFinger is called.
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
}
