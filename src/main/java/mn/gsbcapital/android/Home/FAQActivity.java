/*
 * Shows a list of frequently asked questions loaded from the server's /api/faq endpoint, next to a
 * strip that alternates between a Bitcoin price view and a USD exchange-rate view. onCreate binds
 * the views and then calls getFAQ and ShiftFunction. getFAQ either shows the offline layout or
 * sends an asynchronous GET whose callback builds ItemFAQ objects and installs a FAQListAdapter.
 * The strip reads the shared static MainActivity.infoBTC on every timer tick, and onDestroy must
 * cancel the timer that ShiftFunction starts.
 */
package mn.gsbcapital.android.Home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.Adapters.FAQListAdapter;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemFAQ;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity implements View.OnClickListener {

    ListView expandableListView;

    TextView faq_title_bar;

    /**
     * Strip views; ShiftFunction rewrites their text, colours and visibility on each tick.
     */
    TextView btcValutValue, up_down_percent, updated_at;

    ImageView up_down_image, btc_icon;

    /**
     * Selects which strip view the timer draws: false, the initial value, shows the exchange rate
     * and true shows the Bitcoin price; it flips once per 10-second cycle.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    /**
     * Offline overlay, shown when getFAQ finds no connection; its retry button calls getFAQ again.
     */
    public FrameLayout no_internet_layout;

    Button no_internet_retry;

    FAQListAdapter faqListAdapter;

    /**
     * Replaced with a new list on each successful load, so a retry never appends duplicates to
     * earlier results.
     */
    public ArrayList<ItemFAQ> itemFAQArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // These calls come before ShiftFunction starts; each tick checks MainActivity.infoBTC for
        // null and leaves the strip unchanged until it is set.
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.faq_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQActivity.this.onBackPressed();
            }
        });

        expandableListView=(ListView) findViewById(R.id.questionListView);

        faq_title_bar =  (TextView) findViewById(R.id.faq_title_bar);
        faq_title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(FAQActivity.this));

        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);
        no_internet_layout = (FrameLayout) findViewById(R.id.no_internet_layout);
        no_internet_retry = (Button) findViewById(R.id.no_internet_retry);
        no_internet_retry.setOnClickListener(this);



        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(FAQActivity.this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(FAQActivity.this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(FAQActivity.this));
        getFAQ();
        ShiftFunction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-restarting countdown; without this, onFinish would keep restarting it and
        // ticks would keep writing to views of a destroyed activity.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {

        // Runs 10,000 ms with a tick every 1,000 ms, so the strip is redrawn about once a second
        // for ten seconds; onFinish then flips isShift and restarts, making the strip alternate
        // every 10 seconds for as long as the timer lives.
        shiftTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " +MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                        up_down_percent.setText(MainActivity.infoBTC.percent+"%");

                        // Any action value other than exactly "up" is drawn as a fall, in red.
                        if(MainActivity.infoBTC.action.equals("up")) {
                            up_down_image.setImageResource(R.drawable.ic_green_up);
                            up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                        } else {
                            up_down_image.setImageResource(R.drawable.ic_red_down);
                            up_down_percent.setTextColor(getResources().getColor(R.color.red_color));
                        }

                        updated_at.setText("Сүүлд шинэчлэгдсэн: "+MainActivity.infoBTC.date);
                    }

                } else {

                    if (MainActivity.infoBTC != null) {
                        // Renders, for example, as "1 USD = 3450 ₮" when monXansh is 3450; the
                        // price-change icons are hidden in this mode.
                        btcValutValue.setText("1 USD = "+MainActivity.infoBTC.monXansh+" ₮");
                        btc_icon.setVisibility(View.GONE);
                        up_down_image.setVisibility(View.GONE);
                        up_down_percent.setVisibility(View.GONE);
                        updated_at.setText("Сүүлд шинэчлэгдсэн: "+MainActivity.infoBTC.monXanshDate);

                    }
                }

            }

            @Override
            public void onFinish()
            {
                // Flipping before the restart means the next 10-second run draws the other view;
                // start() reuses the same timer and callbacks.
                isShift = !isShift;
                this.start();
            }
        }.start();
    }

    public void getFAQ(){

        // Without a connection no request is sent and only the offline overlay is shown.
        if(Utils.isNetworkConnected(FAQActivity.this)) {

            Utils.showProgressDialog(FAQActivity.this);
            String url = Utils.MAIN_HOST+"/api/faq";

            RequestParams requestParams = new RequestParams();
            Log.e("URL:", url);

            Utils.client.get(url, requestParams, new JsonHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    no_internet_layout.setVisibility(View.GONE);

                    // The dialog is dismissed before parsing, so a JSONException below cannot
                    // leave it on screen.
                    Utils.mProgressDialog.dismiss();

                    try {
                        int status = response.getInt("status");

                        // Only status 1 rebuilds the list; any other status leaves the previous
                        // adapter and items in place.
                        if (status == 1) {
                            JSONArray array = response.optJSONArray("data");
                            itemFAQArrayList = new ArrayList<ItemFAQ>();

                            // Each element of the "data" array becomes one ItemFAQ in array order,
                            // so the adapter shows the questions in server order.
                            for (int i = 0; i < array.length(); i++) {

                               ItemFAQ itemFAQ = new ItemFAQ(array.getJSONObject(i));
                                itemFAQArrayList.add(itemFAQ);

                            }

                            // A new adapter is built for each load to match the newly created
                            // itemFAQArrayList, rather than updating the old one.
                            faqListAdapter = new FAQListAdapter(FAQActivity.this, itemFAQArrayList);
                            expandableListView.setAdapter(faqListAdapter);

                            Log.e("LGO", String.valueOf(itemFAQArrayList.size()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // On an HTTP or network failure the dialog is dismissed so the screen is not
                    // left blocked.
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // The retry button is the only view registered with this listener, so it is the only case
        // handled.
        if(v.getId() ==  R.id.no_internet_retry) {
            getFAQ();
        }

    }
}
