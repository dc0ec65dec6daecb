/*
 * Lists the signed-in user's notifications under a header that switches every ten seconds between
 * a BTC price view and a USD to ₮ rate view. onCreate binds the views, starts the repeating
 * CountDownTimer and calls getNotification. That call fetches /api/notifications and fills
 * itemNotifications, the list behind both the adapter and onItemClick. Tapping a row opens
 * AlertFragment as type 4 with that item, and the toolbar back arrow calls
 * /api/NotificationstoRead and then goes back. State is shared through MainActivity's statics:
 * access_token for requests, infoBTC for the header and notify_count, which is hidden after the
 * read call. currentUser and access_token are cleared on an Unauthenticated reply.
 */
package mn.gsbcapital.android.Notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.Adapters.NotificationAdapter;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemNotification;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled by getNotification and read by position in onItemClick. Row positions match indices
     * because the adapter is given this same list.
     */
    ArrayList<ItemNotification> itemNotifications ;

    ListView notifyListView;

    TextView btcValutValue, up_down_percent;
    TextView updated_at;
    ImageView up_down_image, btc_icon;

    /**
     * Starts false, so the first ten-second phase shows the USD rate. onFinish flips it at the end
     * of each phase.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The header reads MainActivity.infoBTC on every timer tick and skips the update while it
        // is null, so the header keeps its layout defaults until that object exists.
        MainActivity.getInfoBTC(NotificationActivity.this);
        MainActivity.getLoanRate(NotificationActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.notify_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The read-marking request is asynchronous and onBackPressed runs immediately, so
                // its callback may arrive while this activity is already closing.
                getNotificationstoRead(MainActivity.access_token);
                onBackPressed();
            }
        });

        itemNotifications = new ArrayList<>();

        notifyListView = (ListView) findViewById(R.id.notificationListView);
        notifyListView.setOnItemClickListener(this);

        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);

        updated_at = (TextView) findViewById(R.id.updated_at);

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));

        ShiftFunction();

        getNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onFinish restarts the timer each round, so this cancel is what stops the ticks once the
        // activity is destroyed.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {
        // A 10000 ms run with 1000 ms ticks gives about ten onTick calls per round. onFinish then
        // flips isShift and calls start() on the same timer, which produces alternating ten-second
        // phases.
        shiftTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {


                if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);

                        up_down_percent.setText(MainActivity.infoBTC.percent + "%");
                        // Only the exact value "up" shows the green arrow; any other action value
                        // shows the red one.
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

                    // The USD view hides the BTC icon, arrow and percent, and the BTC branch makes
                    // them visible again on the next phase.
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // i is the clicked row position, and it is a valid index because the adapter wraps
        // itemNotifications.
        ItemNotification itemNotification = itemNotifications.get(i);


        AlertFragment bottomSheetFragment = new AlertFragment();
        bottomSheetFragment.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);

        Bundle bundle = new Bundle();

        // Type 4 tells AlertFragment to take its title, content and created_at from the serialized
        // item.
        bundle.putInt("type", 4);
        bundle.putSerializable("itemNotification", itemNotification);

        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

    }


    public void getNotification() {

        if (Utils.isNetworkConnected(this)) {

            Utils.showProgressDialog(this);

            String url = Utils.MAIN_HOST + "/api/notifications";
            RequestParams params = new RequestParams();

            // The headers go onto the shared Utils.client before the request is sent.
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Utils.client.addHeader("Accept", "application/json");

            Log.e("URL", url);

            Utils.client.get(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();

                    try {
                        Log.e("RESPONSE", response.toString());

                        // optInt yields 0 when status is absent. The else branch then calls
                        // getInt, which throws JSONException in that case, and the exception is
                        // caught below.
                        if (response.optInt("status") == 1) {

                            // The notifications sit in a nested array at response.data.data.
                            JSONArray jsonArray = response.getJSONObject("data").optJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++){
                                ItemNotification itemNotification = new ItemNotification(jsonArray.getJSONObject(i));

                                // Parsed items are appended to the existing list rather than
                                // replacing its contents.
                                itemNotifications.add(itemNotification);
                            }

                            // With an empty result no adapter is set, so the list view stays
                            // blank.
                            if (itemNotifications.size() > 0){
                                NotificationAdapter adapter = new NotificationAdapter(getApplicationContext(), itemNotifications);

                                notifyListView.setAdapter(adapter);
                            }

                        } else if (response.getInt("status") == 0) {
                            if (response.getString("message").equals("Unauthenticated")) {

                                Toast.makeText(NotificationActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();

                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;

                                Intent intent = new Intent(NotificationActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    Log.e("RESPONSE", String.valueOf(response));
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", this);
        }
    }

    public void getNotificationstoRead(final String access_token) {

        if (Utils.isNetworkConnected(this)) {

            String url = Utils.MAIN_HOST + "/api/NotificationstoRead";
            RequestParams params = new RequestParams();

            Utils.client.addHeader("Authorization", "Bearer " + access_token);
            Utils.client.addHeader("Accept", "application/json");

            Log.e("URL", url);

            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.e("RESPONSE", response.toString());

                    // The badge is hidden on any successful HTTP response, before status is
                    // checked, even for an Unauthenticated reply.
                    MainActivity.notify_count.setVisibility(View.GONE);

                    try {

                        if (response.getInt("status") == 0) {
                            // On Unauthenticated the static session is cleared and MainActivity
                            // restarts in a new task, the same way getNotification handles it.
                            if (response.getString("message").equals("Unauthenticated")) {

                                Toast.makeText(NotificationActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();

                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;

                            Intent intent = new Intent(NotificationActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    // Failure is only logged. No dialog needs dismissing, because this request
                    // never opens one.
                    Log.e("RESPONSE", String.valueOf(response));
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", this);
        }
    }

}
