/*
 * Shows a bottom sheet offering password recovery by phone or by email. Each choice dismisses the
 * sheet and opens RecoverActivity with an intentType extra naming the route, while cancel only
 * dismisses.
 */
package mn.gsbcapital.android.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import mn.gsbcapital.android.R;

public class PassRecoverTypeFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    LinearLayout phone_layout, mail_layout;
    Button cancel;

    public PassRecoverTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The click targets exist only once this view has been inflated, so onClick depends on
     * onCreateView having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pass_recover_type, container, false);
        phone_layout = (LinearLayout) view.findViewById(R.id.phone_number_layout);
        mail_layout = (LinearLayout) view.findViewById(R.id.email_layout);
        cancel = (Button) view.findViewById(R.id.cancel_recover);
        phone_layout.setOnClickListener(this);
        mail_layout.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.phone_number_layout:
                // The sheet is dismissed before the next screen starts, so it does not remain over
                // LoginActivity on return.
                getDialog().dismiss();
                Intent intentPhone = new Intent(getActivity(), RecoverActivity.class);
                // intentType 1 selects phone recovery; the email branch below sends 2.
                intentPhone.putExtra("intentType", 1);
                startActivity(intentPhone);
                break;

            case R.id.cancel_recover:
                getDialog().dismiss();
            break;

            case R.id.email_layout:
                getDialog().dismiss();
                Intent intentMail = new Intent(getActivity(), RecoverActivity.class);
                intentMail.putExtra("intentType", 2);
                startActivity(intentMail);
                break;

        }
    }
}
