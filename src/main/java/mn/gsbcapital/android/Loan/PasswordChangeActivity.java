package mn.gsbcapital.android.Loan;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    TextView title, btcValutValue, up_down_percent, updated_at;
    ImageView up_down_image, btc_icon;
    EditText old_password, new_password, re_new_password;
    Button password_change_btn;
    boolean isShift;
    CountDownTimer shiftTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.change_password_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title = (TextView) findViewById(R.id.change_password_title);
        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);
        old_password = (EditText) findViewById(R.id.old_password_edit);
        new_password = (EditText) findViewById(R.id.new_password_edit);
        re_new_password = (EditText) findViewById(R.id.re_password_edit);
        password_change_btn = (Button) findViewById(R.id.password_change_btn);

        new_password.setOnFocusChangeListener(this);
        re_new_password.setOnFocusChangeListener(this);
        old_password.setOnFocusChangeListener(this);

        title.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));

        password_change_btn.setOnClickListener(this);

        ShiftFunction();
    }

    public Boolean formValidation() {
        if (old_password.getText().length() < 6) {
            old_password.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Хуучин нууц үг буруу байна!!!");
            return false;
        } else {
            old_password.setBackgroundResource(R.drawable.edittext_border);
        }
        if (new_password.getText().length() < 6) {
            new_password.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Нууц үг 6 тэмдэгтээс их байна!!!");
            return false;
        } else {
            new_password.setBackgroundResource(R.drawable.edittext_border);
        }
        if (!re_new_password.getText().toString().equals(new_password.getText().toString())) {
            re_new_password.setBackgroundResource(R.drawable.btn_red_border);
            showToast("Давтаж оруулсан нууц үг тохирохгүй байна!!");
            return false;
        } else {
            re_new_password.setBackgroundResource(R.drawable.edittext_border);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shiftTimer.cancel();
    }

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
                isShift = !isShift;
                start();
            }
        }.start();
    }

    public void passChange(String pass, String c_pass) {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String apiURL = Utils.MAIN_HOST + "/api/userInfoUpdatePassword";
            RequestParams params = new RequestParams();
            JSONObject data = new JSONObject();
            try {
                data.put("password", pass);
                data.put("c_password", c_pass);
                data.put("old_password", old_password.getText().toString());
                params.put("data", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Utils.client.post(apiURL, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE", response.toString());
                        if (response.getInt("status") == 1) {
                            finish();
                        } else if (response.getInt("status") == 0) {
                            if (response.getString("message").equals("Unauthenticated")) {
                                Toast.makeText(PasswordChangeActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent mainIntent = new Intent(PasswordChangeActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            } else {
                                showToast(response.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", PasswordChangeActivity.this);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_change_btn:
                if (formValidation()) {
                    passChange(new_password.getText().toString(), re_new_password.getText().toString());
                }

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.btn_blue_border);
        } else {
            v.setBackgroundResource(R.drawable.edittext_border);
        }
    }
}
