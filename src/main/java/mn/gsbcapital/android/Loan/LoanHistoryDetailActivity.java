/*
 * Shows one loan's details together with a header that alternates between two currency rates.
 * onCreate takes the loan either from the launching intent or from the signed-in user. It fills
 * the text views from that loan, sizes the process list so every row is visible, and shows or
 * hides the penalty, total and pay-date rows according to the loan status. ShiftFunction then
 * starts a repeating ten-second timer that switches the header between the USD-to-tugrik rate and
 * the BTC price, reading the static MainActivity.infoBTC on each tick. onDestroy cancels that
 * timer.
 */
package mn.gsbcapital.android.Loan;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import mn.gsbcapital.android.Adapters.HistoryDetailAdapter;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.TempObject.ItemLoanProcess;
import mn.gsbcapital.android.Utils.Utils;

public class LoanHistoryDetailActivity extends AppCompatActivity {

    TextView btcValutValue, up_down_percent, updated_at;
    ImageView up_down_image, btc_icon;
    TextView history_detail_title_bar, loan_id, loan_status, deposit_btc, loan_amount, created_at, loan_fee, loan_penalty, total_amount, pay_date, sub_loan_title;
    /**
     * Chooses what the header shows: false means the USD-to-tugrik rate and true means the BTC
     * price. The value is flipped each time the timer finishes a ten-second run, so the first ten
     * seconds always show the rate.
     */
    boolean isShift = false;
    /**
     * Created by ShiftFunction at the end of onCreate and cancelled in onDestroy, so the
     * self-restarting timer stops writing to the views of a destroyed activity.
     */
    CountDownTimer shiftTimer;
    LinearLayout.LayoutParams layoutParams;
    FrameLayout sub_loan_title_layout,loan_id_layout,loan_status_layout,deposit_btc_layout,loan_amount_layout,created_at_layout,
            loan_fee_layout,loan_penalty_layout,total_amount_layout,pay_date_layout;
    ListView zeelHistoryDetailLV;
    HistoryDetailAdapter historyDetailAdapter;
    Utils utils;
    ItemLoan loan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_history_detail);
        utils = new Utils(this);
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.history_detail_bar);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A history_type extra of 1 means the caller passed a serialized ItemLoan. Any other
        // value, including a missing extra (which reads as 0), shows the current user's own loan
        // instead.
        if (getIntent().getIntExtra("history_type", 0) == 1){
            loan = (ItemLoan) getIntent().getSerializableExtra("itemLoan");
        } else {
            loan = MainActivity.currentUser.itemLoan;
        }

        zeelHistoryDetailLV = (ListView) findViewById(R.id.zeelHistoryDetailLV);
        history_detail_title_bar = (TextView) findViewById(R.id.history_detail_title_bar);
        sub_loan_title_layout = (FrameLayout)findViewById(R.id.sub_loan_title_layout);
        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);

        loan_id = (TextView)findViewById(R.id.loan_id_value);
        loan_status = (TextView) findViewById(R.id.loan_status_value);
        deposit_btc = (TextView) findViewById(R.id.deposit_btc_value);
        loan_amount = (TextView) findViewById(R.id.loan_amount_value);
        created_at = (TextView) findViewById(R.id.loan_create_at);
        loan_fee = (TextView) findViewById(R.id.loan_fee_value);
        loan_penalty = (TextView) findViewById(R.id.loan_penalty);
        total_amount = (TextView) findViewById(R.id.total_amount_value);
        pay_date = (TextView) findViewById(R.id.loan_pay_date);
        sub_loan_title = (TextView) findViewById(R.id.sub_loan_title);

        loan_id_layout = (FrameLayout)findViewById(R.id.loan_id_value_layout);
        loan_status_layout = (FrameLayout) findViewById(R.id.loan_status_value_layout);
        deposit_btc_layout = (FrameLayout) findViewById(R.id.deposit_btc_value_layout);
        loan_amount_layout = (FrameLayout) findViewById(R.id.loan_amount_value_layout);
        created_at_layout = (FrameLayout) findViewById(R.id.loan_create_at_layout);
        loan_fee_layout = (FrameLayout) findViewById(R.id.loan_fee_value_layout);
        loan_penalty_layout = (FrameLayout) findViewById(R.id.loan_penalty_layout);
        total_amount_layout = (FrameLayout) findViewById(R.id.total_amount_value_layout);
        pay_date_layout = (FrameLayout) findViewById(R.id.loan_pay_date_layout);

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));
        history_detail_title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_id.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_status.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        deposit_btc.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_amount.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        created_at.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_fee.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_penalty.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        total_amount.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        pay_date.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        sub_loan_title.setTypeface(Utils.getIBMPlexSans_SemiBold(this));

        // With no loan, every field keeps its layout default and only the ticker started below
        // still runs.
        if (loan != null){
            if (loan.processArrayList.size() > 0) {
                sub_loan_title_layout.setVisibility(View.VISIBLE);
                // The ListView gets a fixed height of one 70 dp row per process, so all rows show
                // at once inside the page instead of scrolling. For example, at density 2.0 with
                // three processes the height is (int)(70 * 2.0) * 3 = 420 px.
                ViewGroup.LayoutParams layoutParams = zeelHistoryDetailLV.getLayoutParams();
                layoutParams.height  = (int)(70 * Utils.density) * (loan.processArrayList.size());
                zeelHistoryDetailLV.setLayoutParams(layoutParams);

                historyDetailAdapter = new HistoryDetailAdapter(getApplicationContext(), loan.processArrayList);
                zeelHistoryDetailLV.setAdapter(historyDetailAdapter);
            } else {
                sub_loan_title_layout.setVisibility(View.GONE);
            }

            // Statuses 0, 4 and 5 show the penalty, total and pay-date rows, while 1 and 2 hide
            // them. Any other status leaves those rows at the visibility set in the layout.
            if (loan.loan_status == 0){
                loan_penalty_layout.setVisibility(View.VISIBLE);
                total_amount_layout.setVisibility(View.VISIBLE);
                pay_date_layout.setVisibility(View.VISIBLE);

            }else if (loan.loan_status == 1){
                loan_penalty_layout.setVisibility(View.GONE);
                total_amount_layout.setVisibility(View.GONE);
                pay_date_layout.setVisibility(View.GONE);

            }else if (loan.loan_status == 2){
                loan_penalty_layout.setVisibility(View.GONE);
                total_amount_layout.setVisibility(View.GONE);
                pay_date_layout.setVisibility(View.GONE);

            }else if (loan.loan_status == 4){
                loan_penalty_layout.setVisibility(View.VISIBLE);
                total_amount_layout.setVisibility(View.VISIBLE);
                pay_date_layout.setVisibility(View.VISIBLE);

            }else if (loan.loan_status == 5){
                loan_penalty_layout.setVisibility(View.VISIBLE);
                total_amount_layout.setVisibility(View.VISIBLE);
                pay_date_layout.setVisibility(View.VISIBLE);

            }

            loan_id.setText(loan.loan_invoice_no);

            // The status text comes from the first process whose loan_request_id equals this
            // loan's id. If none matches, the view keeps its layout text.
            for (ItemLoanProcess process: loan.processArrayList){
                if (process.loan_request_id.equals(loan.id)){
                    loan_status.setText(process.status_name);
                    break;
                }
            }

            // The numeric fields arrive as strings and are parsed with Float.valueOf, which throws
            // NumberFormatException on non-numeric text. The deposit is printed with seven
            // decimals in the device locale, so 0.05 becomes 0.0500000 BTC.
            deposit_btc.setText(String.format("%.07f", Float.valueOf(loan.deposit_btc)) + " BTC");
            loan_amount.setText(Utils.currencyFormat(Float.valueOf(loan.loan_amount)) + " ₮");
            created_at.setText(loan.created_at);
            loan_fee.setText(Utils.currencyFormat(Float.valueOf(loan.loan_fee)) + " ₮");
            loan_penalty.setText(loan.loan_fee_percent);
            // The total is the loan amount plus the fee, added as floats before formatting. For
            // example, 1000000 + 20000 is shown as the formatted value of 1020000.
            total_amount.setText(Utils.currencyFormat(Float.valueOf(loan.loan_amount) + Float.valueOf(loan.loan_fee)) + " ₮");
            pay_date.setText(loan.payback_date);
        }

        // The ticker starts last, after every view it writes to has been looked up.
        ShiftFunction();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shiftTimer.cancel();
    }

    /**
     * Builds and starts a ten-second CountDownTimer that ticks every second. Each tick redraws the
     * header for the current isShift value, so a new infoBTC shows up within a second. When a run
     * ends, onFinish flips isShift and restarts the same timer, which gives an endless cycle of
     * ten seconds per view until onDestroy cancels it.
     */
    public void ShiftFunction(){
        shiftTimer = new CountDownTimer(10 * 1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // BTC view: shows the price, the change percent, the arrow and the update time.
                // The arrow and text are green only when action equals "up"; any other value is
                // drawn in red.
                if (isShift){
                    // While infoBTC is null the tick changes nothing, and the previous text stays
                    // on screen.
                    if (MainActivity.infoBTC != null){
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                        up_down_percent.setText(MainActivity.infoBTC.percent + "%");
                        if (MainActivity.infoBTC.action.equals("up")){
                            up_down_image.setImageResource(R.drawable.ic_green_up);
                            up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                        } else {
                            up_down_image.setImageResource(R.drawable.ic_red_down);
                            up_down_percent.setTextColor(getResources().getColor(R.color.red_color));
                        }
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + MainActivity.infoBTC.date);
                    }
                }else{
                    // Rate view: hides the BTC icon, arrow and percent, so only the USD-to-tugrik
                    // rate and its own update date remain.
                    if (MainActivity.infoBTC != null){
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
                isShift = !isShift;
                start();
            }
        }.start();
    }
}
