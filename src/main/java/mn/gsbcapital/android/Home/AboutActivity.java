/*
 * Shows an about screen whose text and image come from the server's aboutUs endpoint, above a
 * header line that swaps every ten seconds between a BTC price view and a USD rate view read from
 * MainActivity.infoBTC. onCreate binds views and fonts, calls MainActivity.getInfoBTC and
 * getLoanRate, then starts the about request and the swapping timer. getAbout shows a no-internet
 * overlay when offline, and that overlay's retry button runs getAbout again through onClick. The
 * timer restarts itself until onDestroy cancels it.
 */
package mn.gsbcapital.android.Home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemAbout;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    public FrameLayout no_internet_layout;
    Button no_internet_retry;
    /**
     * Instance kept for its density field, which scales the about image; all other Utils calls are
     * static.
     */
    Utils utils;
    TextView btcValutValue, up_down_percent, updated_at;
    ImageView up_down_image, btc_icon, about_image;
    TextView about_text;
    /**
     * Starts false, so the first ten-second window shows the USD rate view, not the BTC price.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The timer reads MainActivity.infoBTC, which may still be null when it starts; ticks skip
        // all updates until it is set.
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);
        utils = new Utils(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.about_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);
        no_internet_layout = (FrameLayout) findViewById(R.id.no_internet_layout);
        no_internet_retry = (Button) findViewById(R.id.no_internet_retry);
        // Only the retry button uses this activity as its listener; the toolbar back arrow has its
        // own listener.
        no_internet_retry.setOnClickListener(this);

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));


        getAbout();

        ShiftFunction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, onFinish would keep restarting the timer after the activity is gone
        // and keep writing to its views. shiftTimer is always set by onCreate before this runs.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {
        // Alternates every 10 seconds between the BTC price and the USD rate
        shiftTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);

                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);

                        up_down_percent.setText("" + MainActivity.infoBTC.percent + "%");
                        // Any action other than "up", including "down" or an unexpected value,
                        // gets the red down arrow and colour.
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
                        // The USD view hides the arrow, percent and icon, which the BTC branch
                        // makes visible again.
                        btc_icon.setVisibility(View.GONE);
                        up_down_image.setVisibility(View.GONE);
                        up_down_percent.setVisibility(View.GONE);
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + MainActivity.infoBTC.monXanshDate);
                    }
                }
            }

            @Override
            public void onFinish() {
                isShift = !isShift;
                start();
            }
        }.start();
    }


    public void getAbout() {
        if (Utils.isNetworkConnected(this)) {
            // The dialog is dismissed in every callback, including after a JSON parse error, so it
            // does not stay on screen.
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/aboutUs";
            RequestParams params = new RequestParams();
            Utils.client.get(url, params, new JsonHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // On success the overlay is hidden, so a retry that succeeds clears it.
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE ABOUT", response.toString());
                        // These views are looked up here, on each response, rather than in
                        // onCreate.
                        about_text = (TextView) findViewById(R.id.about_text);
                        about_image = (ImageView) findViewById(R.id.about_image);
                        // With any status other than 1 nothing is shown; the screen keeps its
                        // layout defaults.
                        if (response.getInt("status") == 1) {
                            ItemAbout itemAbout = new ItemAbout(response.getJSONObject("data"));
                            about_text.setText(Html.fromHtml(itemAbout.text));

                            // The resize target is display width times density by 200 times
                            // density; for a display width of 360 and density 2.0 that is 720 by
                            // 400, and centerInside keeps the aspect ratio within it.
                            if (!"".equals(itemAbout.photo)) {
                                Picasso.with(AboutActivity.this).load(itemAbout.photo).placeholder(R.drawable.img_placeholder).resize((int) (Utils.getDisplayWidth(AboutActivity.this) * utils.density), (int) (200 * utils.density)).centerInside().into(about_image);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                    // A server or network failure hides the overlay instead of showing it, so no
                    // retry button appears in this case.
                    no_internet_layout.setVisibility(View.GONE);
                }

            });
        } else {
            // Offline, no request is made and no dialog is shown; only the overlay and its retry
            // button appear.
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_internet_retry) {
            getAbout();
        }
    }
}
