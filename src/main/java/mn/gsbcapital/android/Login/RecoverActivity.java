/*
 * Sends a password-recovery request for one phone number or e-mail address. onCreate reads
 * intentType from the intent, defaulting to 1, and sets the input's hint and keyboard to match.
 * The button runs formValidation and then passwordRecover, which posts the value under a key
 * chosen by the same intentType. On status 1 an AlertFragment is shown as a sheet; other answers
 * show the server's message.
 */
package mn.gsbcapital.android.Login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.Notification.AlertFragment;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONObject;

// Password recovery by phone (intentType 1) or by e-mail (intentType 2)
public class RecoverActivity extends AppCompatActivity implements View.OnClickListener {

    TextView recover_title;
    EditText recover_edit;
    Button recover_btn;
    /**
     * Set once in onCreate and read by formValidation and passwordRecover, so all three agree on
     * the mode; any value other than 1 is treated as e-mail.
     */
    int intentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);

        Toolbar toolbar = (Toolbar) findViewById(R.id.recover_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recover_title = (TextView) findViewById(R.id.recover_title);
        recover_edit = (EditText) findViewById(R.id.recover_edit);
        recover_btn = (Button) findViewById(R.id.recover_btn);
        recover_title.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        recover_btn.setOnClickListener(this);

        intentType = getIntent().getIntExtra("intentType", 1);
        if (intentType == 1) {
            recover_edit.setHint("Утасны дугаар");
            recover_edit.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            recover_edit.setHint("И-мэйл хаяг");
            recover_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Phone mode accepts exactly 8 characters and checks length only; e-mail mode needs a full
     * match with Patterns.EMAIL_ADDRESS. In either mode an empty value gets its own toast before
     * the format check.
     */
    public boolean formValidation() {
        String value = recover_edit.getText().toString();
        if (intentType == 1) {
            if (value.length() <= 0) {
                showToast("Утасны дугаар оруулна уу");
                return false;
            } else if (value.length() != 8) {
                showToast("Утасны дугаар буруу байна");
                return false;
            }
        } else if (value.length() <= 0) {
            showToast("И-мэйл хаяг оруулна уу");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            showToast("И-мэйл хаяг буруу байна");
            return false;
        }
        return true;
    }

    public void passwordRecover(String value) {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/passwordRecover";
            RequestParams params = new RequestParams();
            // Exactly one parameter is sent, "phone" or "email", never both.
            params.put(intentType == 1 ? "phone" : "email", value);
            Utils.client.post(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    if (response.optInt("status") == 1) {
                        AlertFragment alertFragment = new AlertFragment();
                        Bundle args = new Bundle();
                        // The alert type passed to AlertFragment also follows the mode, and this
                        // screen stays open under the sheet.
                        args.putInt("type", intentType == 1 ? 6 : 7);
                        alertFragment.setArguments(args);
                        alertFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                        alertFragment.show(getSupportFragmentManager(), alertFragment.getTag());
                    } else {
                        // optInt reads a missing status as 0, so such an answer also lands here.
                        showToast(response.optString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            // While offline no request is sent and no dialog is shown.
            Utils.showAlert("Интернэт холболтоо шалгана уу!", this);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recover_btn && formValidation()) {
            passwordRecover(recover_edit.getText().toString());
        }
    }
}
