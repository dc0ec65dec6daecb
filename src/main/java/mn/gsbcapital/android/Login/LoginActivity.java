/*
 * Runs the login screen: it checks the phone and password, posts them to the login endpoint, then
 * fetches the user profile with the returned token and puts the user and token into MainActivity's
 * static fields before opening it. A remember checkbox, stored in default SharedPreferences,
 * decides whether the phone and token are saved. While the box is ticked, logging in goes through
 * FingerPrintFragment, whose result arrives in onFinger and can reuse the stored token instead of
 * the password. A preference value equal to its own key name marks "nothing stored". A repeating
 * timer switches a header between a BTC quote and an exchange rate, both read from
 * MainActivity.infoBTC.
 */
package mn.gsbcapital.android.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import mn.gsbcapital.android.Home.FingerPrintFragment;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.User;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, focus, touch and text changes, so one instance
 * handles both fields and every button. The three text-watcher methods are empty.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        View.OnFocusChangeListener, OnFragmentInteractionListener, View.OnTouchListener {

    Button login_btn, registerButton, no_internet_retry;
    EditText login_phone_edit, login_password_edit;
    TextView login_title_text, updated_at, btcValutValue, up_down_percent;
    /**
     * isShift picks which header the timer draws. After each syncCheckFinger, isFinger is the
     * opposite of what the checkbox shows: false means ticked and true means unticked.
     */
    boolean isShift, isFinger;
    CountDownTimer shiftTimer;
    ImageView btc_icon, up_down_image, finger_print_check, fingerprint_scan_btn;
    TextView finger_print_text;
    LinearLayout finger_print_layout;
    public FrameLayout no_internet_layout;
    /**
     * These are static, so every instance shares them, and each onCreate reassigns them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    /**
     * Each key name is also the default passed to getString, so reading back the key itself means
     * the value was never saved or was reset.
     */
    public static String user_name = "user_name";
    public static String remember_me = "remember_me";
    public static String session_token = "pass_word"; // stored key of the remembered session token, never the password
    public static FingerPrintAuthHelper mFingerPrintAuthHelper;
    LinearLayout passRecoverLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This must come before syncCheckFinger below, because the unticked branch of
        // syncCheckFinger writes through editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        Toolbar toolbar = (Toolbar)findViewById(R.id.login_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        login_phone_edit = (EditText) findViewById(R.id.login_phone_edit);
        login_password_edit = (EditText) findViewById(R.id.login_password_edit);
        login_btn = (Button) findViewById(R.id.login_btn);
        registerButton = (Button) findViewById(R.id.registerButton);
        login_title_text = (TextView) findViewById(R.id.login_title_text);
        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);
        finger_print_check = (ImageView) findViewById(R.id.finger_print_check);
        finger_print_text = (TextView) findViewById(R.id.finger_print_text);
        finger_print_layout = (LinearLayout) findViewById(R.id.finger_print_layout);
        passRecoverLayout = (LinearLayout) findViewById(R.id.pass_recover_layout);
        no_internet_layout = (FrameLayout) findViewById(R.id.no_internet_layout);
        no_internet_retry = (Button)findViewById(R.id.no_internet_retry);
        fingerprint_scan_btn = (ImageView)findViewById(R.id.fingerprint_scan);
        fingerprint_scan_btn.setOnClickListener(this);
        no_internet_retry.setOnClickListener(this);
        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));
        login_btn.setTypeface(Utils.getIBMPlexSans_Bold(this));
        login_title_text.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        login_btn.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        login_phone_edit.addTextChangedListener(this);
        login_phone_edit.setOnFocusChangeListener(this);
        login_phone_edit.setOnTouchListener(this);
        login_password_edit.setOnTouchListener(this);
        login_password_edit.addTextChangedListener(this);
        login_password_edit.setOnFocusChangeListener(this);
        finger_print_check.setOnClickListener(this);
        passRecoverLayout.setOnClickListener(this);
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);
        // Starts the endless header timer. Until MainActivity.infoBTC is non-null, each tick
        // changes nothing.
        ShiftFunction();
        // On devices without fingerprint hardware, the checkbox row and the scan button are
        // hidden. The stored remember state is still restored below.
        if (FingerPrintUtils.isSupportedHardware(this)) {
            finger_print_layout.setVisibility(View.VISIBLE);
            fingerprint_scan_btn.setVisibility(View.VISIBLE);
        } else {
            finger_print_layout.setVisibility(View.GONE);
            fingerprint_scan_btn.setVisibility(View.GONE);
        }
        // Setting isFinger before syncing makes syncCheckFinger draw the matching image and then
        // flip the flag. For example, "checked" sets isFinger true, which shows the ticked image
        // and ends with isFinger false. Any other value ends with isFinger true and resets the
        // stored values.
        if (prefs.getString(remember_me, "remember_me").equals("checked")) {
            isFinger = true;
            syncCheckFinger();
        } else {
            isFinger = false;
            syncCheckFinger();
        }
        // If the stored name equals its key, no phone is remembered, so the field is cleared.
        // Otherwise the saved phone is prefilled.
        if (prefs.getString(user_name, "user_name").equals("user_name")){
            login_phone_edit.setText("");
        }else {
            login_phone_edit.setText(prefs.getString(user_name, "user_name"));
        }
    }

    /**
     * Draws the checkbox from isFinger and then inverts the flag. Drawing it unticked also resets
     * all three preferences to their marker values, so unticking forgets the saved phone and token
     * at once.
     */
    private void syncCheckFinger() {
        if (isFinger) {
            finger_print_check.setImageResource(R.drawable.btn_agreed);
        } else {
            finger_print_check.setImageResource(R.drawable.btn_agree);
            editor.putString(user_name, "user_name");
            editor.putString(session_token, "password");
            editor.putString(remember_me, "remember_me");
            editor.commit();
        }
        // Flipping at the end is what lets each tap toggle the box. Reading isFinger elsewhere
        // therefore means the opposite of the drawn state.
        isFinger = !isFinger;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finger_print_check:
                syncCheckFinger();
                break;

            case R.id.fingerprint_scan:
                // isFinger true means the box is unticked, so a toast is shown and no fingerprint
                // dialog opens.
                if (isFinger) {
                    Toast.makeText(LoginActivity.this, "Хурууны хээгээ холбоогүй байна!!!", Toast.LENGTH_LONG).show();
                }else {
                    FingerPrintFragment fingerPrintFragment = new FingerPrintFragment();
                    fingerPrintFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                    fingerPrintFragment.show(getSupportFragmentManager(), fingerPrintFragment.getTag());
                }
                break;

            case R.id.login_btn:
                if (formValidation()) {
                    // With the box ticked, no request is sent here. The fingerprint dialog opens,
                    // and the actual login happens when it reports true through onFinger.
                    if (!isFinger) {
                        FingerPrintFragment fingerPrintFragment = new FingerPrintFragment();
                        fingerPrintFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                        fingerPrintFragment.show(getSupportFragmentManager(), fingerPrintFragment.getTag());
                    } else {
                        LoginToServer(login_phone_edit.getText().toString(), login_password_edit.getText().toString());
                    }
                }
                break;

            case R.id.registerButton:
                Intent regIntent = new Intent(this, RegisterActivity.class);
                startActivity(regIntent);
                break;

            // Retry always re-runs validation and LoginToServer with the current fields, even when
            // the offline state came from getUserInfo.
            case R.id.no_internet_retry:
                if (formValidation()){
                    LoginToServer(login_phone_edit.getText().toString(), login_password_edit.getText().toString());
                }
                break;

            case R.id.pass_recover_layout:

                PassRecoverTypeFragment passRecoverTypeFragment = new PassRecoverTypeFragment();
                passRecoverTypeFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                passRecoverTypeFragment.show(getSupportFragmentManager(), passRecoverTypeFragment.getTag());
                break;
        }
    }

    @Override
    public void onFragmentInteraction(int status) {
    }

    @Override
    public void onUploadFile(File front, File backFile) {
    }

    @Override
    public void onRegisterForm(User user) {
    }

    /**
     * A true result with no remembered phone logs in with the typed fields. When arriving from the
     * scan button, those fields have not been validated. A true result with a remembered phone
     * skips the password and loads the profile with the stored token. A false result clears the
     * stored values and forces the box to unticked, leaving isFinger true.
     */
    @Override
    public void onFinger(Boolean aBoolean) {
        if (aBoolean) {
            if (prefs.getString(user_name, "user_name").equals("user_name")){
                LoginToServer(login_phone_edit.getText().toString(), login_password_edit.getText().toString());
            }else {
                getUserInfo(prefs.getString(session_token, "pass_word"));
            }
        } else {
            editor.putString(user_name, "user_name");
            editor.putString(session_token, "password");
            editor.putString(remember_me, "remember_me");
            editor.commit();
            isFinger = aBoolean;
            syncCheckFinger();
        }
    }

    @Override
    public void onAccept(Boolean aBoolean) {
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. For example,
     * phone "9911" passes the empty check but fails the length-8 check, so the password is never
     * looked at.
     */
    public boolean formValidation() {
        if (login_phone_edit.getText().length() <= 0) {
            showToast("Утасны дугаар оруулна уу");
            return false;
        }else if (login_phone_edit.getText().length() != 8) {
            showToast("Утасны дугаар буруу байна");
            return false;
        } else if (login_password_edit.getText().length() <= 0) {
            showToast("Нууц үг оруулна уу");
            return false;
        }
        return true;
    }

    /**
     * When offline, the request is not sent and the no-internet overlay is shown instead.
     * Otherwise a progress dialog opens, and each of the three response callbacks dismisses it.
     */
    public void LoginToServer(final String phone, final String password) {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String mUrl = Utils.MAIN_HOST + "/api/login";
            RequestParams mRequestParams = new RequestParams();
            Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            mRequestParams.put("phone", phone);
            mRequestParams.put("password", password);
            mRequestParams.put("device_token", FirebaseInstanceId.getInstance().getToken());
            mRequestParams.put("device_type", 2);
            Utils.client.post(mUrl, mRequestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        if (response.getInt("status") == 1) {

                            // isFinger is read when the response arrives, not when the request was
                            // sent. Toggling the box while the request is in flight changes what
                            // gets saved. Ticked saves the phone, token and "checked"; unticked
                            // resets all three.
                            if (!isFinger) {
                                editor.putString(user_name, phone);
                                editor.putString(session_token, response.optString("token"));
                                editor.putString(remember_me, "checked");
                                editor.commit();
                            } else {
                                editor.putString(user_name, "user_name");
                                editor.putString(session_token, "password");
                                editor.putString(remember_me, "remember_me");
                                editor.commit();
                            }
                            // The token is passed straight from the response, so the profile loads
                            // whether or not it was remembered.
                            getUserInfo(response.optString("token"));
                        } else if (response.getInt("status") == 0) {
                            // On "Unauthenticated", MainActivity's session fields are cleared and
                            // MainActivity is restarted in a fresh task. Any other status-0
                            // message is shown as a toast.
                            if (response.getString("message").equals("Unauthenticated")) {
                                Toast.makeText(LoginActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (final Exception e) {
                        no_internet_layout.setVisibility(View.GONE);
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                    Log.e("ERROR", responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {

            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No progress dialog is shown here. The headers are added to the shared Utils.client, so later
     * requests made through that client also carry this bearer token.
     */
    public void getUserInfo(final String token) {
        if (Utils.isNetworkConnected(this)) {
            String mUrl = Utils.MAIN_HOST + "/api/userInfo";
            RequestParams mRequestParams = new RequestParams();
            Utils.client.addHeader("Authorization", "Bearer " + token);
            Utils.client.addHeader("Accept", "application/json");
            Log.e("URL", mUrl);
            Utils.client.get(mUrl, mRequestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    try {
                        Log.e("RESPONSE", response.toString());
                        if (response.getInt("status") == 1) {
                            // The User is built from the "data" object, and the token is kept
                            // alongside it in MainActivity. This intent uses only CLEAR_TOP,
                            // unlike the logout path, which clears the whole task.
                            MainActivity.currentUser = new User(response.getJSONObject("data"));
                            MainActivity.access_token = token;
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else if (response.getInt("status") == 0) {
                            // Only "Unauthenticated" is handled. Other status-0 messages are
                            // dropped silently, and the user stays on this screen.
                            if (response.getString("message").equals("Unauthenticated")) {
                                Toast.makeText(LoginActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Swaps the field border on focus. On losing focus, the cursor is hidden on both fields, and
     * onTouch shows it again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.btn_blue_border);
        } else {
            v.setBackgroundResource(R.drawable.edittext_border);
            login_phone_edit.setCursorVisible(false);
            login_password_edit.setCursorVisible(false);
        }
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's self-restart loop. Without it, the timer would keep
        // updating views of a destroyed activity.
        shiftTimer.cancel();
    }

    /**
     * The timer lasts 10000 ms and ticks about every 1000 ms, so each header redraws once a second
     * from the latest infoBTC. isShift starts false, so the first 10 seconds show the rate line
     * and the next 10 show the BTC quote.
     */
    public void ShiftFunction() {
        shiftTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                        up_down_percent.setText(MainActivity.infoBTC.percent + "%");
                        // Any action other than "up" gets the red down arrow and colour.
                        if (MainActivity.infoBTC.action.equals("up")) {
                            up_down_image.setImageResource(R.drawable.ic_green_up);
                            up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                        } else {
                            up_down_image.setImageResource(R.drawable.ic_red_down);
                            up_down_percent.setTextColor(getResources().getColor(R.color.red_color));
                        }
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + MainActivity.infoBTC.date);
                    }
                } else {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("1 USD = " + MainActivity.infoBTC.monXansh + " ₮");
                        btc_icon.setVisibility(View.GONE);
                        up_down_image.setVisibility(View.GONE);
                        up_down_percent.setVisibility(View.GONE);
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + MainActivity.infoBTC.monXanshDate);
                    }
                }
            }

            public void onFinish() {
                // Flipping and restarting the same timer makes an endless 10-second alternation,
                // which runs until onDestroy cancels it.
                isShift = !isShift;
                start();
            }
        }.start();
    }

    /**
     * Moves the cursor to the end of the touched field, focuses it and shows the cursor. Returning
     * false lets the touch continue to the field's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(login_phone_edit)) {
            login_phone_edit.setSelection(login_phone_edit.getText().toString().length());
            login_phone_edit.requestFocus();
            login_phone_edit.requestFocusFromTouch();
            login_phone_edit.setCursorVisible(true);
        } else if (v.equals(login_password_edit)) {
            login_password_edit.setSelection(login_password_edit.getText().toString().length());
            login_password_edit.requestFocus();
            login_password_edit.requestFocusFromTouch();
            login_password_edit.setCursorVisible(true);
        }
        return false;
    }
}
