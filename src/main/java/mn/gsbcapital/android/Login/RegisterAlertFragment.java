/*
 * Bottom sheet that only inflates the register alert layout and closes itself when its OK button
 * is tapped. It holds no data and reports nothing back to its caller.
 */
package mn.gsbcapital.android.Login;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mn.gsbcapital.android.R;

public class RegisterAlertFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_alert, container, false);
        okButton = (Button) view.findViewById(R.id.register_alert_ok);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_alert_ok) {
            // Closing is the only action on OK, and any other view id is ignored.
            getDialog().dismiss();
        }
    }
}
