/*
 * Runs a three-step sign-up: the first fragment hands over a User through onRegisterForm, the
 * second hands over two image files through onUploadFile, and the third calls onAccept, which
 * sends everything as one multipart POST. A successful response yields a token, which getUserInfo
 * uses to load the profile into MainActivity's static currentUser and access_token before
 * returning to MainActivity. The User must be set before getData runs, because getData reads it
 * field by field. Meanwhile a self-restarting 10-second timer switches a header ticker between the
 * BTC price and the USD/MNT rate, both read from MainActivity.infoBTC.
 */
package mn.gsbcapital.android.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.User;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragments reach this activity through the OnFragmentInteractionListener callbacks, which
 * store each step's result here and swap in the next fragment.
 */
public class RegisterActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener {

    TextView register_title_bar;
    User user;
    /**
     * Starts true, and postRegister is only called from onAccept when it receives false.
     */
    Boolean accept;
    File file1, file2;

    /**
     * Flipped in the timer's onFinish; it starts false, so the USD rate shows for the first 10
     * seconds and the BTC price for the next 10.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    TextView btcValutValue, up_down_percent, updated_at;
    ImageView btc_icon, up_down_image;
    public FrameLayout no_internet_layout;
    Button no_internet_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // These calls fill MainActivity.infoBTC; each timer tick checks it for null, so the ticker
        // keeps its layout defaults until the data arrives.
        MainActivity.getInfoBTC(RegisterActivity.this);
        MainActivity.getLoanRate(RegisterActivity.this);

        accept = true;

        Toolbar toolbar = findViewById(R.id.register_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        register_title_bar = (TextView) findViewById(R.id.register_title_bar);
        register_title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(this));

        // On recreation the fragment manager restores whichever step was showing, so step 1 is
        // only added on a fresh start and the user is not sent back to the beginning.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.register_fragment_container, new RegisterFragment1(), "SOMETAG")
                    .commit();
        }

        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);

        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);

        no_internet_layout = findViewById(R.id.no_internet_layout);
        no_internet_retry = findViewById(R.id.no_internet_retry);

        no_internet_retry.setOnClickListener(this);

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));

        ShiftFunction();
    }

    /**
     * Reads the User stored by onRegisterForm, so calling this before that callback fails with a
     * NullPointerException.
     */
    public JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("phone", user.phone);
        data.put("firstname", user.firstname);
        data.put("lastname", user.lastname);
        data.put("birth_date", user.birthday);

        // Any gender value other than 1 is sent as 0, so a stored 2 goes out as 0.
        if (user.gender == 1) {
            data.put("gender", 1);
        } else {
            data.put("gender", 0);
        }
        data.put("family_name", user.family_name);
        data.put("registration_no", user.registration_no);
        data.put("ic_expiry_date", user.ic_expiry_date);
        data.put("home_address", user.home_address);
        data.put("bank_id", user.bank_id);
        data.put("bank_account_no", user.bank_account_no);
        data.put("bank_account_name", user.bank_account_name);
        data.put("email", user.email);
        data.put("wallet_id", user.wallet_id);
        data.put("password", user.password);
        data.put("c_password", user.c_password);
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer restarts itself in onFinish and never stops on its own, so it must be
        // cancelled here or it keeps writing to this destroyed activity's views.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {
        // 10000 ms total with 1000 ms ticks means the text refreshes every second and the mode
        // switches every 10 seconds.
        shiftTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);

                        up_down_percent.setText(MainActivity.infoBTC.percent + "%");

                        // Any action other than "up" is shown as a red down arrow.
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

            @Override
            public void onFinish() {
                // Flipping before restart gives an endless alternation that only cancel() in
                // onDestroy stops.
                isShift = !isShift;
                this.start();
            }
        }.start();
    }

    /**
     * When offline, this shows no_internet_layout, whose retry button calls this method again.
     * Otherwise it shows the shared progress dialog and posts the JSON data and both images.
     */
    private void postRegister() {
        if (Utils.isNetworkConnected(RegisterActivity.this)) {
            Utils.showProgressDialog(RegisterActivity.this);

            String url = Utils.MAIN_HOST + "/api/register";
            RequestParams params = new RequestParams();
            // A JSON error or a missing image file is only printed, and the POST still goes out
            // with whatever parameters were added before the failure.
            try {
                params.put("data", getData());
                try {
                    params.put("image_1", file1);
                    params.put("image_2", file2);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("URLS:", url);

            Utils.client.post(getApplicationContext(), url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        // Status 1 carries a token that is passed straight to getUserInfo. Status
                        // 0 either ends the session or shows the server message.
                        if (response.getInt("status") == 1) {

                            String access_token = response.getString("token");
                            getUserInfo(access_token);

                        } else if (response.getInt("status") == 0) {

                            // An "Unauthenticated" reply clears the static session and opens
                            // MainActivity in a fresh, cleared task, so this registration screen
                            // does not stay on the back stack.
                            if (response.getString("message").equals("Unauthenticated")){
                                Toast.makeText(RegisterActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            } else {
                                showToast(response.getString("message"));
                            }
                        }

                    } catch (Exception e) {
                        e.getMessage();

                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
     * No-op: this activity ignores the step index that the fragments report.
     */
    @Override
    public void onFragmentInteraction(int position) {

    }

    @Override
    public void onRegisterForm(User u) {
        // Keeps the step-1 form data for getData and moves on to the image step.
        user = u;
        getSupportFragmentManager().beginTransaction().replace(R.id.register_fragment_container, new RegisterFragment2(), "SOMETAG")
                .commit();
    }

    @Override
    public void onUploadFile(File f1, File f2) {
        // Keeps both image files for postRegister and moves on to the final step.
        file1 = f1;
        file2 = f2;
        getSupportFragmentManager().beginTransaction().replace(R.id.register_fragment_container, new RegisterFragment3(), "SOMETAG")
                .commit();
    }

    @Override
    public void onAccept(Boolean a) {
        accept = a;
        if (!accept) {
            postRegister();
        }

    }

    @Override
    public void onFinger(Boolean b) {

    }

    public void showToast(String msg) {
        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds the Authorization and Accept headers to the shared Utils.client rather than to this one
     * request. It dismisses the dialog shown earlier by postRegister.
     */
    public void getUserInfo(final String token) {
        if (Utils.isNetworkConnected(RegisterActivity.this)) {
            String url = Utils.MAIN_HOST + "/api/userInfo";
            RequestParams params = new RequestParams();

            Utils.client.addHeader("Authorization", "Bearer " + token);
            Utils.client.addHeader("Accept", "application/json");

            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE", response.toString());
                        // Status 1 stores the loaded user and the token in MainActivity's static
                        // fields, then brings MainActivity to the front with CLEAR_TOP and
                        // finishes this activity.
                        if (response.getInt("status") == 1) {
                            JSONObject userInfo = response.getJSONObject("data");
                            MainActivity.currentUser = new User(userInfo);
                            MainActivity.access_token = token;
                            Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                            finish();
                        } else if (response.getInt("status") == 0) {
                            if (response.getString("message").equals("Unauthenticated")){
                                Toast.makeText(RegisterActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            }
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                }
            });

        } else {
            // Unlike postRegister, the offline case here shows an alert and offers no retry
            // layout.
            Utils.showAlert("Интернэт холболтоо шалгана уу!", RegisterActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no_internet_retry) {
            // Retry resends the whole registration, data and images alike, using what is already
            // stored in this activity.
            postRegister();
        }
    }
}
