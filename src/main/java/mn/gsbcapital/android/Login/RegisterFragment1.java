/*
 * Collects the first registration step: fourteen text fields, a gender radio button, and a bank
 * chosen through a picker dialog. Tapping the bank label opens BankListFragment. Tapping confirm
 * runs formValidation, and only when it passes is a User built from the field texts and handed to
 * the host activity through onRegisterForm. The host must implement OnFragmentInteractionListener
 * or onAttach throws. Field borders carry the visible state: focus turns a field blue, leaving it
 * restores the default, and validation paints empty or malformed fields red.
 */
package mn.gsbcapital.android.Login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.User;

public class RegisterFragment1 extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    EditText phone, lastname, firstname, family_name, birthday, registration_no, ic_expiry_date, home_address,
            bank_account_no, bank_account_name, email, wallet_id, password, c_password;
    RadioButton gender_male;
    /**
     * Static so that other classes can reach the bank label without a reference to this fragment.
     * It is rebound on every onCreateView.
     */
    public static TextView bank_name;
    /**
     * Sent as the bank in the User built on confirm. It stays 0 unless some other class assigns
     * it.
     */
    public static int bank_id;
    Button confirm_btn_1;
    /**
     * Holds every text field so that formValidation and the focus listener cover each one. A new
     * text field must be added here too, or it will be neither checked nor highlighted.
     */
    ArrayList<EditText> editArray;

    public RegisterFragment1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_fragment1, container, false);
        phone = (EditText) view.findViewById(R.id.phone_edit);
        lastname = (EditText) view.findViewById(R.id.lastname_edit);
        firstname = (EditText) view.findViewById(R.id.firstname_edit);
        family_name = (EditText) view.findViewById(R.id.family_name_edit);
        birthday = (EditText) view.findViewById(R.id.birthday_edit);
        registration_no = (EditText) view.findViewById(R.id.registration_no_edit);
        ic_expiry_date = (EditText) view.findViewById(R.id.ic_expiry_date_edit);
        home_address = (EditText) view.findViewById(R.id.home_address_edit);
        bank_account_no = (EditText) view.findViewById(R.id.bank_account_no_edit);
        bank_account_name = (EditText) view.findViewById(R.id.bank_account_name_edit);
        email = (EditText) view.findViewById(R.id.email_edit);
        wallet_id = (EditText) view.findViewById(R.id.wallet_id_edit);
        password = (EditText) view.findViewById(R.id.password_edit);
        c_password = (EditText) view.findViewById(R.id.c_password_edit);
        gender_male = (RadioButton) view.findViewById(R.id.gender_male);
        bank_name = (TextView) view.findViewById(R.id.bank_name);
        confirm_btn_1 = (Button) view.findViewById(R.id.confirm_btn_1);

        editArray = new ArrayList<>();
        editArray.add(phone);
        editArray.add(lastname);
        editArray.add(firstname);
        editArray.add(family_name);
        editArray.add(birthday);
        editArray.add(registration_no);
        editArray.add(ic_expiry_date);
        editArray.add(home_address);
        editArray.add(bank_account_no);
        editArray.add(bank_account_name);
        editArray.add(email);
        editArray.add(wallet_id);
        editArray.add(password);
        editArray.add(c_password);
        for (EditText item : editArray) {
            item.setOnFocusChangeListener(this);
        }

        // The bank label is a TextView outside editArray, so it gets a click listener rather than
        // a focus listener.
        bank_name.setOnClickListener(this);
        confirm_btn_1.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_name:
                BankListFragment bankListFragment = new BankListFragment();
                Bundle args = new Bundle();
                // Type 1 is the only setting passed to the picker from this screen.
                args.putInt("type", 1);
                bankListFragment.setArguments(args);
                bankListFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                bankListFragment.show(getActivity().getSupportFragmentManager(), bankListFragment.getTag());
                break;
            case R.id.confirm_btn_1:
                if (formValidation()) {
                    // The gender sent is "1" when the male radio button is checked and "0"
                    // otherwise. bank_id is taken from the static field, not from any text.
                    mListener.onRegisterForm(new User(phone.getText().toString(), firstname.getText().toString(),
                            lastname.getText().toString(), birthday.getText().toString(), gender_male.isChecked() ? "1" : "0",
                            family_name.getText().toString(), registration_no.getText().toString(),
                            ic_expiry_date.getText().toString(), home_address.getText().toString(), bank_id,
                            bank_account_no.getText().toString(), bank_account_name.getText().toString(),
                            email.getText().toString(), password.getText().toString(), c_password.getText().toString(),
                            wallet_id.getText().toString()));
                }
                break;
        }
    }

    public boolean formValidation() {
        boolean isValid = true;
        // Checks every field rather than stopping at the first empty one, so all missing fields
        // turn red at once. A filled field is reset to the default border, which clears red marks
        // from an earlier attempt.
        for (EditText item : editArray) {
            if (item.getText().length() <= 0) {
                item.setBackgroundResource(R.drawable.btn_red_border);
                isValid = false;
            } else {
                item.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        // The bank label is checked on its own because it is not in editArray and is filled by the
        // picker, not by typing.
        if (bank_name.getText().length() <= 0) {
            bank_name.setBackgroundResource(R.drawable.btn_red_border);
            isValid = false;
        } else {
            bank_name.setBackgroundResource(R.drawable.edittext_border);
        }
        // The emptiness failure gives one toast and returns, so the format checks below only run
        // when every field has text.
        if (!isValid) {
            showToast("Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
            return false;
        }
        // The format checks run in order and stop at the first failure, so only one toast shows.
        // E.g. a 7-digit phone turns red and returns false before the password is looked at.
        if (phone.getText().length() != 8) {
            phone.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Утасны дугаар буруу байна");
            return false;
        }
        if (password.getText().length() < 6) {
            password.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Нууц үг 6 тэмдэгтээс их байна!!!");
            return false;
        }
        // Compares the String contents. With "secret1" typed against "secret2", this returns false
        // and marks only the confirmation field.
        if (!c_password.getText().toString().equals(password.getText().toString())) {
            c_password.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Давтаж оруулсан нууц үг тохирохгүй байна!!");
            return false;
        }
        return true;
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving a field resets it to the default border, even if validation had painted it red.
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.btn_blue_border);
        } else {
            v.setBackgroundResource(R.drawable.edittext_border);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast during attachment, so a host that does not implement the interface crashes on
        // attach rather than later on confirm.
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
        // Dropped so the fragment does not keep a reference to a detached activity.
        mListener = null;
    }
}
