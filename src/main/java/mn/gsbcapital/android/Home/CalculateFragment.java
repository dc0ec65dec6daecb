/*
 * Runs a loan calculator screen with two modes, chosen by tapping segment1 or segment2. In
 * loan-amount mode the price bar sets the loan in tugrik and the needed collateral is shown in
 * BTC. In deposit mode the labels swap, and the BTC figure appears in the top field instead. Both
 * seek bars report to onProgressChanged, which snaps their values and calls calcalate. calcalate
 * recomputes interest from MainActivity.rateArrayList and the BTC figure from
 * MainActivity.infoBTC. The mode flag isDeposit is shared state that every callback reads, so a
 * sync method must run before any seek bar fires.
 */
package mn.gsbcapital.android.Home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoanRate;
import mn.gsbcapital.android.Utils.Utils;

public class CalculateFragment extends Fragment implements View.OnClickListener, AppCompatSeekBar.OnSeekBarChangeListener {
    LinearLayout segment1;
    LinearLayout segment2;
    /**
     * Lower bound for the price bar, copied from MainActivity.minValue when the fragment is
     * created; onProgressChanged resets any snapped value that is not above it back to this
     * minimum.
     */
    int minimumAmount = MainActivity.minValue;
    /**
     * Lower bound for the term bar in months; together with setMax(3) it keeps the selected term
     * between 1 and 3.
     */
    int minimumMonth = 1;
    AppCompatSeekBar seekBar_price;
    AppCompatSeekBar seekBar_time;
    /**
     * Boxed mode flag, null until syncSegmentLoanAmount or syncSegmentDeposit runs;
     * onProgressChanged and calcalate unbox it, so it must be assigned before any seek bar
     * callback.
     */
    Boolean isDeposit;
    TextView price_text_real;
    TextView time_text_real;
    TextView loan_comm_real;
    TextView loan_deposit_real;
    TextView segment1_text;
    TextView segment2_text;
    TextView loan_amount_deposit_text;
    TextView loan_amount_title_text;
    TextView max_amount;
    TextView min_amount;
    ImageView loan_amount_tooltip;
    ImageView loan_time_tooltip;
    ImageView loan_fee_tooltip;
    ImageView loan_deposit_tooltip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate, container, false);
        // calcalate and getBTC read MainActivity.infoBTC and rateArrayList; until those are set
        // the interest stays 0 and no BTC figure is produced.
        MainActivity.getInfoBTC(getActivity());
        MainActivity.getLoanRate(getActivity());
        segment1 = (LinearLayout) view.findViewById(R.id.segment1);
        segment2 = (LinearLayout) view.findViewById(R.id.segment2);
        seekBar_price = (AppCompatSeekBar) view.findViewById(R.id.seekBar_price);
        // Sets only the keyboard step; values from dragging are rounded down to multiples of
        // 10,000 in onProgressChanged.
        seekBar_price.incrementProgressBy(10000);
        seekBar_time = (AppCompatSeekBar) view.findViewById(R.id.seekBar_time);
        price_text_real = (TextView) view.findViewById(R.id.price_text_real);
        time_text_real = (TextView) view.findViewById(R.id.time_text_real);
        loan_comm_real = (TextView) view.findViewById(R.id.loan_commission_value);
        loan_deposit_real = (TextView) view.findViewById(R.id.loan_deposit_value);
        loan_amount_deposit_text = (TextView) view.findViewById(R.id.deposit_loan_text);
        loan_amount_title_text = (TextView) view.findViewById(R.id.loan_amount_title_text);
        min_amount = (TextView) view.findViewById(R.id.min_amount_value);
        max_amount = (TextView) view.findViewById(R.id.max_amount_title);
        loan_amount_tooltip = (ImageView) view.findViewById(R.id.loan_amount_tooltip);
        loan_time_tooltip = (ImageView) view.findViewById(R.id.loan_time_tooltip);
        loan_fee_tooltip = (ImageView) view.findViewById(R.id.loan_fee_tooltip);
        loan_deposit_tooltip = (ImageView) view.findViewById(R.id.deposit_tooltip);
        segment1_text = (TextView) view.findViewById(R.id.segment1_text);
        segment2_text = (TextView) view.findViewById(R.id.segment2_text);

        price_text_real.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        time_text_real.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        loan_comm_real.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        loan_deposit_real.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        segment1_text.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
        segment2_text.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        segment1.setOnClickListener(this);
        segment2.setOnClickListener(this);
        loan_amount_tooltip.setOnClickListener(this);
        loan_time_tooltip.setOnClickListener(this);
        loan_fee_tooltip.setOnClickListener(this);
        loan_deposit_tooltip.setOnClickListener(this);
        // Listeners are attached before syncSegmentLoanAmount so that its setProgress calls
        // already pass through onProgressChanged.
        seekBar_price.setOnSeekBarChangeListener(this);
        seekBar_time.setOnSeekBarChangeListener(this);

        syncSegmentLoanAmount();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.segment1: {
                syncSegmentLoanAmount();
                break;
            }
            case R.id.segment2: {
                syncSegmentDeposit();
                break;
            }
        }

    }

    /**
     * Switches to loan-amount mode and resets both bars to their minimums, so the display restarts
     * from the smallest loan.
     */
    public void syncSegmentLoanAmount() {

        // Assigned before the setProgress calls below, because they fire onProgressChanged
        // synchronously and that method reads this flag.
        isDeposit = false;
        segment1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_left_border_blue));
        segment2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_rigth_border_white));
        segment1_text.setTextColor(getResources().getColor(android.R.color.white));
        segment2_text.setTextColor(getResources().getColor(android.R.color.black));
        loan_amount_title_text.setText("Зээлийн эрх");
        loan_amount_deposit_text.setText("Зээлийн барьцаа");
        seekBar_price.setMax(MainActivity.maxValue);
        seekBar_price.setProgress(MainActivity.minValue);
        // The bar itself allows 0, but onProgressChanged lifts 0 to 1 month.
        seekBar_time.setMax(3);
        seekBar_time.setProgress(1);
        price_text_real.setText(currencyFormat(Float.valueOf(MainActivity.minValue)) + " ₮");
        time_text_real.setText(String.valueOf(1) + " сар");
        min_amount.setText(currencyFormat(Float.valueOf(MainActivity.minValue)) + " ₮");
        max_amount.setText(currencyFormat(Float.valueOf(MainActivity.maxValue)) + " ₮");
        // Collateral for the minimum amount at the current term; getBTC returns null while no BTC
        // data is loaded.
        loan_deposit_real.setText(getBTC(MainActivity.minValue));

        calcalate();
    }

    /**
     * Keeps the current bar positions and only swaps the labels. The price bar value is shown as
     * the deposit in tugrik, and min/max show the BTC collateral for the bar's limits.
     */
    public void syncSegmentDeposit() {

        isDeposit = true;
        segment2.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_right_border_blue));
        segment1.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_left_border_white));
        segment1_text.setTextColor(getResources().getColor(android.R.color.black));
        segment2_text.setTextColor(getResources().getColor(android.R.color.white));
        loan_amount_deposit_text.setText("Зээлийн эрх");
        loan_amount_title_text.setText("Зээлийн барьцаа");
        loan_deposit_real.setText(currencyFormat(Float.valueOf(seekBar_price.getProgress())) + " ₮");
        min_amount.setText(getBTC(MainActivity.minValue));
        max_amount.setText(getBTC(MainActivity.maxValue));
        calcalate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar.equals(seekBar_price)) {
            // Integer division rounds down to a multiple of 10,000, e.g. 1,234,567 becomes
            // 1,230,000.
            int pro = progress / 10000 * 10000;
            if (pro > minimumAmount) {
                // This re-enters onProgressChanged with the snapped value; that value is already a
                // multiple, so it passes once more and stops.
                seekBar.setProgress(pro);
                if (isDeposit) {
                    loan_deposit_real.setText(currencyFormat(Float.valueOf(pro)) + " ₮");
                } else {
                    price_text_real.setText(currencyFormat(Float.valueOf(pro)) + " ₮");
                }
            } else {
                // Reached for any value at or below the minimum, including the minimum itself; the
                // minimum is shown as raw minValue without digit grouping.
                minimumAmount = MainActivity.minValue;
                seekBar.setProgress(minimumAmount);
                price_text_real.setText(MainActivity.minValue + " ₮");
                if (isDeposit) {
                    loan_deposit_real.setText(MainActivity.minValue+" ₮");
                }
                else{
                price_text_real.setText(MainActivity.minValue + " ₮");
                }
            }

        } else if (seekBar.equals(seekBar_time)) {
            // The term bar is not snapped; a progress of 0 or 1 is forced to 1 month.
            if (progress > minimumMonth) {
                time_text_real.setText(String.valueOf(progress) + " сар");
            } else {
                minimumMonth = 1;
                seekBar.setProgress(minimumMonth);
                time_text_real.setText(minimumMonth + " сар");
            }

        }
        calcalate();

    }

    /**
     * Simple interest: amount × months × rate / 100, using the first rate entry whose
     * payback_period equals the selected months; with no match it stays 0. E.g. 1,000,000 ₮ over 2
     * months at rate 3 gives 60,000 ₮.
     */
    public void calcalate() {
        float interesst = 0.0f;
        if (MainActivity.rateArrayList != null && MainActivity.rateArrayList.size() > 0) {
            for (int i = 0; i < MainActivity.rateArrayList.size(); i++) {
                ItemLoanRate item = MainActivity.rateArrayList.get(i);
                if (seekBar_time.getProgress() == item.payback_period) {
                    interesst = (float) seekBar_price.getProgress() * seekBar_time.getProgress() * Float.valueOf(item.loan_interest) / 100;
                    if (isDeposit) {
                        min_amount.setText(getBTC(MainActivity.minValue));
                        max_amount.setText(getBTC(MainActivity.maxValue));
                    }
                    break;
                }
            }
        }

        if (MainActivity.infoBTC != null) {
            Float amount = 0.0f;
            // BTC needed = (amount + interest) / (monXansh × last) × 2. E.g. (1,000,000 + 60,000)
            // / (2,500 × 10,000) × 2 = 0.0848, shown as "0.0848000 BTC".
            amount = ((seekBar_price.getProgress() + interesst) / (Float.valueOf(MainActivity.infoBTC.monXansh) * Float.valueOf(MainActivity.infoBTC.last))) * 2;
            loan_comm_real.setText(currencyFormat(Float.valueOf(interesst)) + " ₮");

            if (isDeposit) {
                // In deposit mode the BTC figure goes into the top field; in loan mode it goes
                // into the collateral field.
                price_text_real.setText(String.format("%.07f", (amount)) + " BTC");

            } else {
                loan_deposit_real.setText(String.format("%.07f", (amount)) + " BTC");
            }

        }

    }

    /**
     * Formats with the default locale's digit grouping, e.g. 1230000 becomes "1,230,000" in an
     * English locale.
     */
    public String currencyFormat(Float n) {
        return NumberFormat.getInstance().format(n);
    }

    /**
     * Uses the same interest and BTC formula as calcalate, but for the given amount at the current
     * term; returns null when infoBTC is not loaded.
     */
    public String getBTC(int amount) {
        float interesst = 0.0f;
        if (MainActivity.rateArrayList != null && MainActivity.rateArrayList.size() > 0) {
            for (int i = 0; i < MainActivity.rateArrayList.size(); i++) {
                ItemLoanRate item = MainActivity.rateArrayList.get(i);
                if (seekBar_time.getProgress() == item.payback_period) {
                    interesst = (float) amount * seekBar_time.getProgress() * Float.valueOf(item.loan_interest) / 100;
                    break;
                }
            }
        }

        if (MainActivity.infoBTC != null) {
            Float amo = ((amount + interesst) / (Float.valueOf(MainActivity.infoBTC.monXansh) * Float.valueOf(MainActivity.infoBTC.last))) * 2;
            return String.format("%.07f", amo) + " BTC";
        }
        return null;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
