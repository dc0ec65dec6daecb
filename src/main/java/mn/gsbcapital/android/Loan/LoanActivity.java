/*
 * Loan calculator screen. Two seek bars pick an amount in ₮ and a period of 1–3 months. Each
 * change runs calcalate, which finds the rate for that period in MainActivity.rateArrayList and
 * derives shimtgel and a BTC figure, baritsaa, from MainActivity.infoBTC. Two segments swap which
 * label shows the ₮ amount and which shows the BTC result. The deposit segment can also preset the
 * amount from the user's existing deposit_btc through getAmount, the inverse of getBTC. getBTC,
 * getAmount and calcalate all write the shared fields backPay, mnt and baritsaa, and a
 * self-restarting timer alternates the header between two quotes.
 */
package mn.gsbcapital.android.Loan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoanRate;
import mn.gsbcapital.android.Utils.Utils;

public class LoanActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    TextView loan_title_bar, btcValutValue, updated_at, price_text_real, time_text_real, loan_deposit_real, loan_comm_real,
    loan_amount_deposit_text, loan_amount_title_text,
    min_amount, max_amount, segment1_text, segment2_text, up_down_percent;
    SeekBar seekBar_price, seekBar_time;
    /**
     * True after syncSegmentDeposit and false after syncSegmentLoanAmount. When true, the price
     * bar's ₮ value is written to loan_deposit_real and the BTC result to price_text_real; when
     * false, the two labels are swapped.
     */
    boolean isDeposit;
    /**
     * Flipped each time shiftTimer finishes. It starts false, so for the first 10 seconds the
     * header shows the USD rate view.
     */
    boolean isShift;
    CountDownTimer shiftTimer;
    ImageView btc_icon, up_down_image;
    LinearLayout segment1, segment2;

    public String amount_real_value, deposit_real_value;
    /**
     * Results of the last calculation; showLoanPolicy forwards payback_period, baritsaa, shimtgel
     * and loan_fee_percent. backPay, mnt and baritsaa are also overwritten by getBTC and
     * getAmount, so the most recent of those calls decides their values.
     */
    public int payback_period;
    public float shimtgel, loan_fee_percent,baritsaa, mnt, backPay;
    Button zeelRequestBtn;
    /**
     * Lower bound for the price bar. It is copied from MainActivity.minValue when the activity is
     * constructed and reset to it whenever the bar is snapped back.
     */
    int minimumAmount = MainActivity.minValue;
    /**
     * Lower bound for the months bar; any progress at or below it is forced back to 1.
     */
    int minimumMonth = 1;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        // The calculations below read MainActivity.infoBTC and rateArrayList. While rateArrayList
        // is null or has no matching period, shimtgel stays 0; while infoBTC is null, no BTC
        // figure is computed.
        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);
        Toolbar loanToolbar = (Toolbar) findViewById(R.id.loan_bar);
        loanToolbar.setNavigationIcon(R.drawable.ic_nav_back);

        loanToolbar.setTitle("");
        setSupportActionBar(loanToolbar);
        loanToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        zeelRequestBtn = (Button) findViewById(R.id.zeelRequestBtn);
        loan_title_bar = (TextView) findViewById(R.id.loan_title_bar);
        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);

        seekBar_price = (SeekBar)findViewById(R.id.seekBar_price);
        seekBar_time = (SeekBar)findViewById(R.id.seekBar_time);

        price_text_real = (TextView)findViewById(R.id.price_text_real);
        time_text_real = (TextView)findViewById(R.id.time_text_real);
        loan_comm_real = (TextView)findViewById(R.id.loan_commission_value);
        loan_deposit_real = (TextView)findViewById(R.id.loan_deposit_value);

        segment1 = (LinearLayout) findViewById(R.id.segment1);
        segment2 = (LinearLayout) findViewById(R.id.segment2);

        seekBar_price = (SeekBar)findViewById(R.id.seekBar_price);
        seekBar_price.incrementProgressBy(10000);

        seekBar_time = (SeekBar)findViewById(R.id.seekBar_time);

        price_text_real = (TextView)findViewById(R.id.price_text_real);
        time_text_real = (TextView)findViewById(R.id.time_text_real);
        loan_comm_real = (TextView)findViewById(R.id.loan_commission_value);
        loan_deposit_real = (TextView)findViewById(R.id.loan_deposit_value);

        loan_amount_deposit_text = (TextView)findViewById(R.id.deposit_loan_text);
        loan_amount_title_text = (TextView)findViewById(R.id.loan_amount_title_text);

        min_amount = (TextView)findViewById(R.id.min_amount_value);
        max_amount = (TextView)findViewById(R.id.max_amount_title);

        segment1_text = (TextView)findViewById(R.id.segment1_text);
        segment2_text = (TextView)findViewById(R.id.segment2_text);

        price_text_real.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        time_text_real.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_comm_real.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        loan_deposit_real.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        segment1_text.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        segment2_text.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));
        loan_title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(this));

        segment1.setOnClickListener(this);
        segment2.setOnClickListener(this);

        seekBar_price.setOnSeekBarChangeListener(this);
        seekBar_time.setOnSeekBarChangeListener(this);

        zeelRequestBtn.setOnClickListener(this);

        // The timer is started here and cancelled in onDestroy.
        ShiftFunction();
        // A user whose loan_status is 3 and who has a deposit_btc opens in deposit mode, preset
        // from that deposit. Any other status opens in loan-amount mode.
        if (MainActivity.currentUser.loan_status == 3){
            if (MainActivity.currentUser.itemLoan.deposit_btc != null)
                syncSegmentDeposit();
        }else {
            syncSegmentLoanAmount();
        }

    }

    /**
     * A segment tap re-runs the full sync, which resets both bars to their minimums. The request
     * button opens the policy sheet.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.segment1:
                syncSegmentLoanAmount();
                break;
            case R.id.segment2:
                syncSegmentDeposit();
                break;
            case R.id.zeelRequestBtn:
                showLoanPolicy();
                break;
        }
    }
    /**
     * Loan-amount mode resets the price bar to the range minValue..maxValue and the months bar to
     * 1 of 3. It shows the ₮ amount and ₮ bounds, and the closing calcalate writes the BTC figure
     * into loan_deposit_real. isDeposit is cleared first so that the onProgressChanged calls fired
     * by these setProgress calls already write to the loan-amount labels.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void syncSegmentLoanAmount(){
        isDeposit = false;
        seekBar_price.setMax(MainActivity.maxValue);
        seekBar_price.setProgress(MainActivity.minValue);
        seekBar_time.setMax(3);
        seekBar_time.setProgress(1);
        segment1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_left_border_blue));
        segment2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_rigth_border_white));
        segment1_text.setTextColor(getResources().getColor(android.R.color.white));
        segment2_text.setTextColor(getResources().getColor(android.R.color.black));
        loan_amount_title_text.setText("Зээлийн эрх");
        loan_amount_deposit_text.setText("Шаардагдах барьцаа");
        price_text_real.setText(currencyFormat(Float.valueOf(MainActivity.minValue)) + " ₮");
        time_text_real.setText(String.valueOf(1) + " сар");
        min_amount.setText(currencyFormat(Float.valueOf(MainActivity.minValue)) + " ₮");
        max_amount.setText(currencyFormat(Float.valueOf(MainActivity.maxValue)) + " ₮");
        // getBTC reads the months bar, which was just set to 1. calcalate below overwrites this
        // label when infoBTC is present.
        loan_deposit_real.setText(getBTC(MainActivity.minValue));

        calcalate();
    }
    /**
     * Deposit mode uses the same reset as loan-amount mode, but the ₮ amount goes to
     * loan_deposit_real and the bounds are shown in BTC. calcalate then writes the BTC figure into
     * price_text_real.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void syncSegmentDeposit(){
        isDeposit = true;

        seekBar_price.setMax(MainActivity.maxValue);
        seekBar_price.setProgress(MainActivity.minValue);
        seekBar_time.setMax(3);
        // The months bar must be at 1 before the getAmount calls below, because getAmount looks up
        // the rate for the bar's current value.
        seekBar_time.setProgress(1);

        segment2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_right_border_blue));
        segment1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_left_border_white));
        segment1_text.setTextColor(getResources().getColor(android.R.color.black));
        segment2_text.setTextColor(getResources().getColor(android.R.color.white));
        loan_amount_deposit_text.setText("Зээлийн эрх");
        loan_amount_title_text.setText("Шаардагдах барьцаа");


        loan_deposit_real.setText(currencyFormat(Float.valueOf(seekBar_price.getProgress())) + " ₮");
        min_amount.setText(getBTC(MainActivity.minValue));
        max_amount.setText(getBTC(MainActivity.maxValue));

        // For status 3, this converts the existing deposit_btc back to the ₮ amount it covers over
        // 1 month and moves the price bar there. onProgressChanged then rounds that value down to
        // a multiple of 10000, and SeekBar caps it at maxValue.
        if (MainActivity.currentUser.loan_status == 3 && MainActivity.currentUser.itemLoan.deposit_btc != null
                && getAmount(Float.valueOf(MainActivity.currentUser.itemLoan.deposit_btc)) != null){
            Log.e("AMOUNT:",getAmount(Float.valueOf(MainActivity.currentUser.itemLoan.deposit_btc)));
            int amount = Integer.parseInt(getAmount(Float.valueOf(MainActivity.currentUser.itemLoan.deposit_btc)));
            seekBar_price.setProgress(amount);
            loan_deposit_real.setText(currencyFormat(Float.valueOf(seekBar_price.getProgress())) + " ₮");
        }
        calcalate();
    }
    /**
     * Uses the default locale's number grouping; for example, 1500000 becomes 1,500,000 under an
     * English locale.
     */
    public String currencyFormat(Float value){
        return NumberFormat.getInstance().format(value);
    }
    /**
     * Returns the BTC figure for a ₮ amount: it adds interest for the months bar's period, divides
     * by the product of infoBTC.monXansh and infoBTC.last, and doubles the result. For example,
     * 1,000,000 at 2 months with loan_interest 3 gives 60,000 interest and 1,060,000 in total;
     * with a product of 100,000,000 the result is 0.0212 BTC. Returns null without infoBTC.
     */
    public String getBTC(int mntValue){
        float shimtgel_ = 0;
        if (MainActivity.rateArrayList != null && MainActivity.rateArrayList.size() > 0){
            for (int i = 0; i < MainActivity.rateArrayList.size(); i++){
                ItemLoanRate temp = MainActivity.rateArrayList.get(i);
                // Rates are matched by exact payback_period, and the first match wins. If nothing
                // matches, interest stays 0.
                if (seekBar_time.getProgress() == temp.payback_period){
                    shimtgel_ = (float) mntValue * seekBar_time.getProgress() * Float.valueOf(temp.loan_interest)/100;
                    break;
                }
            }
        }
        if (MainActivity.infoBTC != null){
            backPay = mntValue + shimtgel_;
            mnt = Float.valueOf(MainActivity.infoBTC.monXansh) * Float.valueOf(MainActivity.infoBTC.last);
            baritsaa = ((backPay / mnt) * 2);
            return String.valueOf(baritsaa) + " BTC";
        }
        return null;
    }
    // Loan amount in MNT that the given BTC deposit covers for the selected period
    public String getAmount(final Float btcValue){
        float mntValue = 0;
        if (MainActivity.rateArrayList != null && MainActivity.rateArrayList.size() > 0){
            for (int i = 0; i < MainActivity.rateArrayList.size(); i++){
                ItemLoanRate temp = MainActivity.rateArrayList.get(i);
                if (seekBar_time.getProgress() == temp.payback_period){
                    float shimtgel_ = (mntValue * seekBar_time.getProgress() * Float.valueOf(temp.loan_interest))/100;
                    if (MainActivity.infoBTC != null){
                        // These assignments overwrite the shared backPay, mnt and baritsaa fields;
                        // the calcalate call that follows in syncSegmentDeposit recomputes them.
                        backPay = mntValue + shimtgel_;
                        mnt = Float.valueOf(MainActivity.infoBTC.monXansh) * Float.valueOf(MainActivity.infoBTC.last);
                        baritsaa = ((backPay / mnt) * 2);
                        backPay = (btcValue / 2) * mnt;
                        // Inverse of getBTC: it halves the BTC, converts it to ₮, then divides out
                        // the interest factor (100 + months × rate) / 100. With 0.0212 BTC, a
                        // product of 100,000,000, 2 months and rate 3, this gives 1,060,000 × 100
                        // / 106 = 1,000,000. The int cast drops any fraction.
                        return String.valueOf((int) ((((btcValue / 2) * mnt) * 100)/ (100+seekBar_time.getProgress() * Float.valueOf(temp.loan_interest))));
                    }
                    break;
                }
            }
        }

        // Returns null when the rate list is empty, no rate matches the period, or infoBTC is
        // null; syncSegmentDeposit checks for null before parsing.
        return null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer; otherwise onFinish would keep restarting it after the activity is gone.
        shiftTimer.cancel();
    }

    /**
     * A 10-second timer refreshes the header every second from whatever infoBTC holds at that
     * tick. When it finishes it flips isShift and starts itself again, so the header alternates
     * every 10 seconds. One view shows the BTC price with its change percent and date; the other
     * shows the USD rate with its own date.
     */
    public void ShiftFunction(){
        shiftTimer = new CountDownTimer(10000,1000){
            public void onTick(long millisUntilFinished) {
                if (isShift) {
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " + MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                            up_down_percent.setText(MainActivity.infoBTC.percent + "%");

                            // Any action other than "up" is drawn as a fall.
                            if (MainActivity.infoBTC.action.equals("up")) {
                                up_down_image.setImageResource(R.drawable.ic_green_up);
                                up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                            }
                            else {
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

    /**
     * For the price bar, progress is rounded down to a multiple of 10000 (e.g. 1,234,567 becomes
     * 1,230,000) and written back. That setProgress fires this listener again with the rounded
     * value, which then rounds to itself. Values at or below minimumAmount snap to
     * MainActivity.minValue. For the months bar, values at or below 1 snap to 1. Every call ends
     * in calcalate, so the results track the bars.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.equals(seekBar_price)){
            int stateProgress = (progress / 10000) * 10000;
            /* If progress greater than minimumValue set progress
            'progress' variable as should.
            *If it is not that will do it like default'*/
            if (stateProgress > minimumAmount){
                seekBar.setProgress(stateProgress);
                if (isDeposit){
                    loan_deposit_real.setText(currencyFormat(Float.valueOf(stateProgress)) + " ₮");
                }else {
                    price_text_real.setText(currencyFormat(Float.valueOf(stateProgress)) + " ₮");
                }

            }else {
                minimumAmount = MainActivity.minValue;
                seekBar.setProgress(minimumAmount);
                price_text_real.setText(MainActivity.minValue + " ₮");
                if (isDeposit){
                    loan_deposit_real.setText(MainActivity.minValue + " ₮");
                }else {
                    price_text_real.setText(MainActivity.minValue + " ₮");
                }
            }
            amount_real_value = String.valueOf(stateProgress);

        }else 
        if (seekBar.equals(seekBar_time)){
            if (progress > minimumMonth) {
                time_text_real.setText(String.valueOf(progress) + " сар");
                
            }else {
                minimumMonth = 1;
                seekBar.setProgress(minimumMonth);
                time_text_real.setText(minimumMonth + " сар");
                
            }
        }

        calcalate();
    }
    /**
     * Recomputes shimtgel = amount × months × loan_interest / 100 for the rate whose
     * payback_period equals the months bar, then baritsaa = (amount + shimtgel) / (monXansh ×
     * last) × 2. In deposit mode it refreshes the BTC bounds through getBTC before computing
     * baritsaa, so its own values are the ones left in the shared fields. Without a matching rate,
     * payback_period and loan_fee_percent keep their earlier values.
     */
    public void calcalate(){
        shimtgel = 0;
        if (MainActivity.rateArrayList != null && MainActivity.rateArrayList.size() > 0){
            for (int i = 0; i < MainActivity.rateArrayList.size(); i++){
                ItemLoanRate temp = MainActivity.rateArrayList.get(i);
                if (seekBar_time.getProgress() == temp.payback_period){
                    shimtgel = (float) seekBar_price.getProgress() * seekBar_time.getProgress() * Float.valueOf(temp.loan_interest)/100;
                    payback_period = temp.payback_period;
                    loan_fee_percent = Float.valueOf(temp.loan_interest);
                    if (isDeposit){
                        min_amount.setText(getBTC(MainActivity.minValue));
                        max_amount.setText(getBTC(MainActivity.maxValue));
                    }
                    break;
                }
            }
        }

        if (MainActivity.infoBTC != null){
            backPay = seekBar_price.getProgress() + shimtgel;
            mnt = Float.valueOf(MainActivity.infoBTC.monXansh) * Float.valueOf(MainActivity.infoBTC.last);
            baritsaa = ((backPay / mnt) * 2);
            loan_comm_real.setText(currencyFormat(Float.valueOf(shimtgel)) + " ₮");
            // The BTC result goes to whichever label the ₮ amount is not using.
            if (isDeposit){
                price_text_real.setText(String.valueOf(baritsaa) + " BTC");
            }else {
                loan_deposit_real.setText(String.valueOf(baritsaa) + " BTC");
            }
            deposit_real_value = String.valueOf(baritsaa);

        }



    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Opens LoanPolicyFragment as a bottom sheet with the values from the last calculation; the
     * two rate strings are passed unparsed. Does nothing until infoBTC is loaded.
     */
    private void showLoanPolicy(){
        if (MainActivity.infoBTC == null)
            return;
        LoanPolicyFragment sheet = new LoanPolicyFragment();

        Bundle args = new Bundle();
        args.putInt("payback_period", payback_period);
        args.putFloat("baritsaa", baritsaa);
        args.putFloat("shimtgel",shimtgel);
        args.putFloat("loan_fee_percent",loan_fee_percent);
        args.putFloat("loan_amount",seekBar_price.getProgress());
        args.putString("btc_to_usd_rate",MainActivity.infoBTC.last);
        args.putString("usd_to_mnt_rate",MainActivity.infoBTC.monXansh);

        sheet.setArguments(args);
        sheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL,R.style.SheetDialog);
        sheet.show(getSupportFragmentManager(),sheet.getTag());
    }
}
