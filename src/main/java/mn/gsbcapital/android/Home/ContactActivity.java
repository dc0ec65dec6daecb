/*
 * Shows the contact screen. It fetches contact details from MAIN_HOST + "/api/contact" and fills
 * the web, email, phone, opening hours and photo. A CountDownTimer restarts itself every 10
 * seconds and switches the header between the BTC price and the USD rate, both read from
 * MainActivity.infoBTC. A PhoneStateListener is registered in onCreate and removed in onDestroy.
 * It relaunches the app's entry activity when a call that went off-hook returns to idle. The web,
 * email and phone views are looked up only after a successful response, so onClick skips those
 * rows until then.
 */
package mn.gsbcapital.android.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ContactItem;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These stay null until a successful contact response looks them up; onClick checks for null
     * before using them.
     */
    TextView web_value, email_value, phonenumber, time_value;
    TextView btcValutValue, up_down_percent, updated_at;
    ImageView up_down_image, btc_icon, contact_image;
    LinearLayout phone_layout;
    Utils utils;
    public FrameLayout no_internet_layout;
    Button no_internet_retry;
    /**
     * onDestroy passes this same instance with LISTEN_NONE to stop its updates.
     */
    PhoneCallListener phoneListener;
    TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        phoneListener = new PhoneCallListener();
        telephonyManager = (TelephonyManager) this.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Starts call-state callbacks into phoneListener; these drive the relaunch after a call.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        utils = new Utils(this);
        // The header timer reads MainActivity.infoBTC; while it is null, each tick leaves the
        // header unchanged.
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);
        contact_image = (ImageView) findViewById(R.id.contact_image);
        no_internet_layout = (FrameLayout)findViewById(R.id.no_internet_layout);
        no_internet_retry = (Button) findViewById(R.id.no_internet_retry);
        no_internet_retry.setOnClickListener(this);
        phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(this);

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));
        getContact();
        ShiftFunction();
    }

    /**
     * Selects which figure the timer shows; it starts false, so the USD rate appears first.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-restarting timer so it no longer updates views of the destroyed activity.
        shiftTimer.cancel();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    // Alternates the header every 10 seconds between the BTC price and the USD exchange rate
    public void ShiftFunction() {
        // Each 10-second countdown ticks once a second and redraws the current figure, so newly
        // loaded infoBTC data shows up within a second. onFinish flips isShift and restarts, so
        // each figure holds for 10 seconds.
        shiftTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {

               if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                        up_down_percent.setText(MainActivity.infoBTC.percent + "%");
                        // Any action other than "up" is shown as a fall.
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
                // start() reuses the same timer object, so shiftTimer keeps pointing at the
                // running timer that onDestroy cancels.
                isShift = !isShift;
                start();
            }
        }.start();

    }

    /**
     * Shows the no-internet overlay when offline; its retry button calls this method again.
     */
    public void getContact() {
        if (Utils.isNetworkConnected(this)) {


            // Dismissed in both onSuccess and onFailure through the shared Utils.mProgressDialog.
            Utils.showProgressDialog(ContactActivity.this);

            String API_URL = Utils.MAIN_HOST + "/api/contact";
            RequestParams requestParam = new RequestParams();
            Utils.client.get(API_URL, requestParam, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Hides any overlay left from an earlier offline attempt once a response
                    // arrives.
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE CONTACT", response.toString());
                        web_value = (TextView) findViewById(R.id.web_vlaue_id);
                        email_value = (TextView) findViewById(R.id.email_value_id);
                        phonenumber = (TextView) findViewById(R.id.phone_value_id);
                        time_value = (TextView) findViewById(R.id.time_value_id);

                        web_value.setTypeface(Utils.getIBMPlexSans_SemiBold(ContactActivity.this));
                        email_value.setTypeface(Utils.getIBMPlexSans_SemiBold(ContactActivity.this));
                        phonenumber.setTypeface(Utils.getIBMPlexSans_SemiBold(ContactActivity.this));
                        time_value.setTypeface(Utils.getIBMPlexSans_SemiBold(ContactActivity.this));

                        int status = response.getInt("status");
                        // Only a status of 1 fills the fields; any other status leaves them as
                        // laid out.
                        if (status == 1) {
                            ContactItem contactItem = new ContactItem(response.getJSONObject("data"));
                            web_value.setText(contactItem.web);
                            email_value.setText(contactItem.email);
                            phonenumber.setText(contactItem.phone_number);
                            time_value.setText(contactItem.open_at + "-" + contactItem.close_at);

                            // The photo is loaded only when a photo value is given. It is resized
                            // to display width × density by 200 × density, and centerInside keeps
                            // the whole image visible.
                            if (!"".equals(contactItem.photo)) {
                                Picasso.with(ContactActivity.this).load(contactItem.photo)
                                        .placeholder(R.drawable.img_placeholder).resize((int) (Utils.getDisplayWidth(ContactActivity.this) * utils.density), (int) (200 * Utils.density)).centerInside().into(contact_image);
                            }

                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged and the overlay hidden; fields set
                        // before the failing key keep their values.
                        e.printStackTrace();
                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }

            });
        }
        else{

            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches by view id; the web, email and phone cases act only after a successful response
     * has looked up their value views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_layout: {
                if (web_value == null)
                    break;
                String click_url = web_value.getText().toString();
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(!click_url.startsWith("http://") && !click_url.startsWith("https://") ? "http://" + click_url : click_url));
                startActivity(intent2);
                break;
            }
            case R.id.email_layout: {
                if (email_value == null)
                    break;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + email_value.getText().toString())); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // Without a matching app, startActivity would throw ActivityNotFoundException, so
                // the intent is started only if one resolves.
                if (intent.resolveActivity(getPackageManager()) != null) {

                    startActivity(intent);
                }
                break;
            }
            case R.id.phone_layout: {
                if (phonenumber == null)
                    break;
                String number = phonenumber.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in instead of placing the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + number));
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(callIntent);
                }
                break;
            }
            case R.id.maps: {
                // Fixed place link, opened by whatever app handles ACTION_VIEW for it; unlike the
                // email and phone cases, there is no resolveActivity check here.
                String map_url = "https://www.google.com/maps/place/%D0%A1%D2%AF%D1%85%D0%B1%D0%B0%D0%B0%D1%82%D0%B0%D1%80+%D0%B4%D2%AF%D2%AF%D1%80%D1%8D%D0%B3/@47.9267611,106.9280436,17z/data=!3m1!4b1!4m5!3m4!1s0x5d96926b33059751:0xc813c285438e871e!8m2!3d47.9267611!4d106.9302376";
                Intent map_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map_url));
                startActivity(map_intent);
                break;
            }
            case R.id.no_internet_retry:
            {
                // Repeats the whole fetch, including the offline check and the progress dialog.
                getContact();
                break;
            }
        }

    }

    // Relaunches the app once a call started from this screen has ended
    private class PhoneCallListener extends PhoneStateListener {

        /**
         * Set when a call goes off-hook, so that only an IDLE that follows an active call triggers
         * the relaunch.
         */
        private boolean isPhoneCalling = false;
        String LOG_TAG = "LOGGING 123";

        @Override public void onCallStateChanged(int state, String incomingNumber) {


            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(LOG_TAG, "OFFHOOK");

                isPhoneCalling = true;
            }

            // IDLE can also arrive without a preceding call; the flag check makes those do
            // nothing.
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i(LOG_TAG, "IDLE");

                if (isPhoneCalling) {

                    Log.i(LOG_TAG, "restart app");

                    // Launch intent of this app's own package, which starts its entry activity.
                    Intent i = getBaseContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage(
                                    getBaseContext().getPackageName());

                    // With CLEAR_TOP, if that activity is already in the task, the activities
                    // above it are finished and it is brought forward.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    // Reset so that later IDLE states do not relaunch again until another call
                    // goes off-hook.
                    isPhoneCalling = false;
                }

            }
        }
    }

}
