package mn.gsbcapital.android.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import mn.gsbcapital.android.Loan.LoanHistoryDetailActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.Utils.Utils;

/**
 * Card for the user's current loan, drawn from the "NowLoan" item and the "status" int in the
 * arguments bundle. The fragment must be created with that bundle, since getArguments() is used
 * without a null check.
 */
public class ActiveFragment extends Fragment implements View.OnClickListener {
    TextView stateButton, total_text, total_value, deposit_text, deposit_value, loan_date_text, loan_date_value;
    LinearLayout card_background;
    CardView card;
    ItemLoan itemLoan;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active, container, false);
        card_background = (LinearLayout) view.findViewById(R.id.card_background);
        stateButton = (TextView) view.findViewById(R.id.stateButton);
        total_text = (TextView) view.findViewById(R.id.total_price_text);
        total_value = (TextView) view.findViewById(R.id.total_price_value);

        card = (CardView) view.findViewById(R.id.card);

        total_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        deposit_text = (TextView) view.findViewById(R.id.deposit_text);
        deposit_value = (TextView) view.findViewById(R.id.deposit_value);
        deposit_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        loan_date_text = (TextView) view.findViewById(R.id.load_date_text);
        loan_date_value = (TextView) view.findViewById(R.id.loan_date_value);
        loan_date_value.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));

        card.setOnClickListener(this);

        // Without a loan item the card shows the same zero placeholders as an inactive loan.
        if (getArguments().getSerializable("NowLoan") != null) {
            itemLoan = (ItemLoan) getArguments().getSerializable("NowLoan");
            if (getArguments().getInt("status") == 1) {
                //Хянагдаж буй зээл
                stateButton.setText("Хянагдаж буй");
                // Amounts arrive as strings and must parse as numbers. Float.valueOf throws
                // NumberFormatException on anything else. The total is amount plus fee, e.g.
                // 1,000,000 + 30,000 = 1,030,000.
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount) + Float.valueOf(itemLoan.loan_fee)) + "₮");
                // This always prints 7 decimals, e.g. 0.0125 becomes "0.0125000". The decimal
                // separator follows the default locale.
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                loan_date_value.setText("-");
                card_background.setBackgroundResource(R.drawable.orange_card_background);
                stateButton.setBackgroundResource(R.drawable.orange_back_white_border);


            } else if (getArguments().getInt("status") == 2) {
                //Хэвийн зээл
                stateButton.setText("Хэвийн");
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount) + Float.valueOf(itemLoan.loan_fee)) + "₮");
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                if (itemLoan.pay_date != null) {
                    loan_date_value.setText(itemLoan.pay_date);
                } else {
                    loan_date_value.setText("-");
                }
                card_background.setBackgroundResource(R.drawable.orange_card_background);
                stateButton.setBackgroundResource(R.drawable.orange_back_white_border);

            }else if (getArguments().getInt("status") == 4) {
                //Хугацаа хэтэрсэн зээл
                stateButton.setText("Хугацаа хэтэрсэн");
                // Overdue interest is the fee percent raised by 20%. For fee percent 3, amount
                // 1,000,000 and period 2, interest is 3.6, loan_fee is 36,000, and the total is
                // 1,000,000 + 36,000 × 2 = 1,072,000.
                float interest =  Float.valueOf(itemLoan.loan_fee_percent) + Float.valueOf(itemLoan.loan_fee_percent)*20/100;
                float loan_fee = Float.valueOf(itemLoan.loan_amount) * interest / 100;
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount)  + (loan_fee)*Float.valueOf(itemLoan.payback_period))+ "₮");
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                if (itemLoan.pay_date != null) {
                    loan_date_value.setText(itemLoan.pay_date);
                } else {
                    loan_date_value.setText("-");
                }
                card_background.setBackgroundResource(R.drawable.orange_card_background);
                stateButton.setBackgroundResource(R.drawable.orange_back_white_border);

            } else if (getArguments().getInt("status") == 3) {
                //Хаагдсан зээл
                stateButton.setText("Хаагдсан");
                // Only statuses 3, 6 and 9 change this label. All other states keep the layout's
                // label.
                total_text.setText("Эргэн төлсөн дүн");
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount) + Float.valueOf(itemLoan.loan_fee)) + "₮");
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                loan_date_value.setText("-");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            } else if (getArguments().getInt("status") == 5) {
                //Идэвхгүй бол
                stateButton.setText("Идэвхигүй");
                // Statuses 5, 0 and any unlisted value show the zero placeholders and ignore the
                // loan item's fields.
                total_value.setText("0 ₮");
                deposit_value.setText("0 BTC");
                loan_date_value.setText("0 хоног");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            } else if (getArguments().getInt("status") == 0) {
                //Идэвхигүй бол
                stateButton.setText("Идэвхигүй");
                total_value.setText("0 ₮");
                deposit_value.setText("0 BTC");
                loan_date_value.setText("0 хоног");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            } else if (getArguments().getInt("status") == 6) {
                //Цуцлагдсан бол
                stateButton.setText("Цуцлагдсан");
                total_text.setText("Эргэн төлсөн дүн");
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount) + Float.valueOf(itemLoan.loan_fee)) + "₮");
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                loan_date_value.setText("-");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            } else if (getArguments().getInt("status") == 9) {
                //Идэвхгүй бол
                stateButton.setText("Идэвхигүй");
                total_text.setText("Эргэн төлсөн дүн");
                total_value.setText(currencyFormat(Float.valueOf(itemLoan.loan_amount) + Float.valueOf(itemLoan.loan_fee)) + "₮");
                deposit_value.setText(String.format("%.07f",Float.valueOf(itemLoan.deposit_btc))+" BTC");
                loan_date_value.setText("-");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            } else {
                //Бусад төлөв
                stateButton.setText("Идэвхигүй");
                total_value.setText("0 ₮");
                deposit_value.setText("0 BTC");
                loan_date_value.setText("0 хоног");
                card_background.setBackgroundResource(R.drawable.blue_card_background);
                stateButton.setBackgroundResource(R.drawable.btn_white_border);
            }
        } else {
            stateButton.setText("Идэвхигүй");
            total_value.setText("0 ₮");
            deposit_value.setText("0 BTC");
            loan_date_value.setText("0 хоног");
            card_background.setBackgroundResource(R.drawable.blue_card_background);
            stateButton.setBackgroundResource(R.drawable.btn_white_border);
        }


        return view;
    }

    /**
     * Uses the default locale's grouping and at most three fraction digits, e.g. 1030000 becomes
     * "1,030,000" under a US locale.
     */
    public String currencyFormat(Float value) {
        return NumberFormat.getInstance().format(value);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.card){
            // Only statuses 1, 2 and 4 open the detail screen. The intent carries no extras, so
            // the loan item is not passed along.
            if(getArguments().getInt("status")==1 || getArguments().getInt("status")==2 || getArguments().getInt("status")==4) {
                Intent intent = new Intent(getActivity(), LoanHistoryDetailActivity.class);
                startActivity(intent);
            }
        }
    }
}
