/*
 * Edits the signed-in user's profile: the form is filled from MainActivity.currentUser, and Save
 * runs formValidation and then updateUserInfo, which posts all fields as one JSON object. A status
 * of 1 leads to getUserInfo, which reloads the user from the server, replaces
 * MainActivity.currentUser and returns to ProfileActivity. An Unauthenticated answer from either
 * call goes to goHomeAsGuest, which clears the session and restarts MainActivity. The progress
 * dialog in Utils stays up from the save until the reload answers, so both requests share one
 * dialog.
 */
package mn.gsbcapital.android.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.User;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Each of the seven text inputs is also held in editArray, so a new input must be added there
     * as well to get the font, the focus borders and the empty check.
     */
    EditText lastname, firstname, register, bank_name, account_number, phone_number, wallet_id;
    RadioButton gender_male, gender_female;
    Button profile_save_btn;
    ArrayList<EditText> editArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_edit_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lastname = (EditText) findViewById(R.id.lastname_edit);
        firstname = (EditText) findViewById(R.id.firstname_edit);
        register = (EditText) findViewById(R.id.register_edit);
        bank_name = (EditText) findViewById(R.id.bank_name_edit);
        account_number = (EditText) findViewById(R.id.account_number_edit);
        phone_number = (EditText) findViewById(R.id.phone_number_edit);
        wallet_id = (EditText) findViewById(R.id.wallet_id_edit);
        gender_male = (RadioButton) findViewById(R.id.gender_male);
        gender_female = (RadioButton) findViewById(R.id.gender_female);
        profile_save_btn = (Button) findViewById(R.id.profile_save_btn);

        editArray = new ArrayList<>();
        editArray.add(lastname);
        editArray.add(firstname);
        editArray.add(register);
        editArray.add(bank_name);
        editArray.add(account_number);
        editArray.add(phone_number);
        editArray.add(wallet_id);
        for (EditText item : editArray) {
            item.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
            item.setOnFocusChangeListener(this);
        }
        profile_save_btn.setOnClickListener(this);

        // MainActivity.currentUser must be set before this screen opens, because a null user
        // throws here.
        User user = MainActivity.currentUser;
        lastname.setText(user.lastname);
        firstname.setText(user.firstname);
        register.setText(user.registration_no);
        bank_name.setText(user.bank_name);
        account_number.setText(user.bank_account_no);
        phone_number.setText(user.phone);
        wallet_id.setText(user.wallet_id);
        // Only gender 1 selects male; 0 or any other value selects female, which matches getData
        // sending 0 for female.
        if (user.gender == 1) {
            gender_male.setChecked(true);
        } else {
            gender_female.setChecked(true);
        }
    }

    /**
     * Checks every input without stopping at the first empty one, so all empty inputs turn red
     * together and filled ones get their normal border back. The phone check runs only when no
     * input is empty, and it looks at length alone: "991100" has 6 characters and fails, while any
     * 8 characters pass.
     */
    public boolean formValidation() {
        boolean isValid = true;
        for (EditText item : editArray) {
            if (item.getText().length() <= 0) {
                item.setBackgroundResource(R.drawable.btn_red_border);
                isValid = false;
            } else {
                item.setBackgroundResource(R.drawable.edittext_border);
            }
        }
        if (!isValid) {
            showToast("Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
            return false;
        }
        if (phone_number.getText().length() != 8) {
            phone_number.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Утасны дугаар буруу байна");
            return false;
        }
        return true;
    }

    /**
     * Builds the body of the save request from the current input values; the keys match the names
     * of the User fields the form was filled from.
     */
    public JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("lastname", lastname.getText().toString());
        data.put("firstname", firstname.getText().toString());
        data.put("registration_no", register.getText().toString());
        data.put("gender", gender_male.isChecked() ? 1 : 0);
        data.put("bank_name", bank_name.getText().toString());
        data.put("bank_account_no", account_number.getText().toString());
        data.put("phone", phone_number.getText().toString());
        data.put("wallet_id", wallet_id.getText().toString());
        return data;
    }

    /**
     * Sends the form to /api/userInfoUpdate when a network is available; otherwise it shows an
     * alert and sends nothing. If building the JSON fails, the trace is printed and the request
     * still goes out without the "data" parameter.
     */
    public void updateUserInfo() {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/userInfoUpdate";
            RequestParams params = new RequestParams();
            try {
                params.put("data", getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getUserInfo adds no Authorization header of its own and is only called after this
            // line has run.
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Utils.client.post(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("RESPONSE", response.toString());
                    // On status 1 the dialog is left showing, and getUserInfo dismisses it. optInt
                    // reads a missing status as 0, so such an answer counts as a refusal.
                    if (response.optInt("status") == 1) {
                        getUserInfo();
                    } else {
                        // Every other answer closes the dialog first; an Unauthenticated message
                        // ends the session, and any other message is shown as a toast.
                        Utils.mProgressDialog.dismiss();
                        if (response.optString("message").equals("Unauthenticated")) {
                            goHomeAsGuest();
                        } else {
                            showToast(response.optString("message"));
                        }
                    }
                }

                // Network errors and HTTP error codes only close the dialog; JsonHandler sends
                // non-JSON error bodies here too, so an HTML error page also closes it.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", this);
        }
    }

    public void getUserInfo() {
        String url = Utils.MAIN_HOST + "/api/userInfo";
        Utils.client.get(url, new RequestParams(), new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Utils.mProgressDialog.dismiss();
                try {
                    if (response.getInt("status") == 1) {
                        // The server's copy replaces the in-memory user, so ProfileActivity shows
                        // what was stored, not what was typed.
                        MainActivity.currentUser = new User(response.getJSONObject("data"));
                        Intent intent = new Intent(ProfileEditActivity.this, ProfileActivity.class);
                        // CLEAR_TOP closes any activities above an existing ProfileActivity in
                        // this task, and finish() ends this form, so Back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (response.getString("message").equals("Unauthenticated")) {
                        goHomeAsGuest();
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

    public void goHomeAsGuest() {
        Toast.makeText(this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
        MainActivity.currentUser = null;
        MainActivity.access_token = null;
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the whole task, so MainActivity becomes its only screen
        // and Back cannot reach a screen that needs the cleared token.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // && stops at a failed validation, so no request goes out until formValidation passes.
        if (v.getId() == R.id.profile_save_btn && formValidation()) {
            updateUserInfo();
        }
    }

    /**
     * Leaving a red-marked input resets it to the normal border, so an error mark lasts only until
     * the input loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.btn_blue_border);
        } else {
            v.setBackgroundResource(R.drawable.edittext_border);
        }
    }
}
