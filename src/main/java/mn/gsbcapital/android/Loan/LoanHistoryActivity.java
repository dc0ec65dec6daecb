/*
 * Shows the signed-in user's loan history: getLoanHistory fetches /api/loanHistory with the bearer
 * token and fills the list with one ItemLoan per JSON entry. Tapping an entry opens
 * LoanHistoryDetailActivity with that loan. Without a network a no-internet panel is shown, and
 * its retry button repeats the fetch. An Unauthenticated answer clears the session in MainActivity
 * and restarts it as the only screen.
 */
package mn.gsbcapital.android.Loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.Adapters.ZeelHistoryAdapter;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanHistoryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView zeelHistoryLV;
    /**
     * Filled only by a successful load, in the adapter's order, so a list position indexes it
     * directly in onItemClick.
     */
    ArrayList<ItemLoan> loanArrayList;
    public FrameLayout no_internet_layout;
    Button no_internet_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.loan_history_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zeelHistoryLV = (ListView) findViewById(R.id.zeelHistoryLV);
        zeelHistoryLV.setOnItemClickListener(this);
        no_internet_layout = (FrameLayout) findViewById(R.id.no_internet_layout);
        no_internet_retry = (Button) findViewById(R.id.no_internet_retry);
        no_internet_retry.setOnClickListener(this);

        getLoanHistory();
    }

    public void getLoanHistory() {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/loanHistory";
            RequestParams params = new RequestParams();
            // Both headers are added to the shared Utils.client before each request.
            Utils.client.addHeader("Authorization", "Bearer " + MainActivity.access_token);
            Utils.client.addHeader("Accept", "application/json");
            Utils.client.get(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Any successful answer hides the no-internet panel left by an earlier offline
                    // attempt.
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE", response.toString());
                        if (response.getInt("status") == 1) {
                            JSONArray datas = response.getJSONArray("data");
                            // A fresh list replaces the old one on each load, so a retry does not
                            // duplicate entries.
                            loanArrayList = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {
                                loanArrayList.add(new ItemLoan(datas.getJSONObject(i)));
                            }
                            zeelHistoryLV.setAdapter(new ZeelHistoryAdapter(getApplicationContext(), loanArrayList));
                        } else if (response.getString("message").equals("Unauthenticated")) {
                            Toast.makeText(LoanHistoryActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                            MainActivity.currentUser = null;
                            MainActivity.access_token = null;
                            Intent intent = new Intent(LoanHistoryActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        // A missing status, data or message key throws JSONException; it is only
                        // printed, and the dialog has already been closed above.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            // While offline no request is sent and no dialog is shown; the panel waits for the
            // retry button.
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LoanHistoryDetailActivity.class);
        // Every loan opened from this screen goes with history_type 1. The loan object travels as
        // an extra, so ItemLoan has to be Serializable or Parcelable for this putExtra call to
        // compile.
        intent.putExtra("history_type", 1);
        intent.putExtra("itemLoan", loanArrayList.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_internet_retry) {
            getLoanHistory();
        }
    }
}
