/*
 * Lists loan requests, each row showing the invoice number, the formatted amount with a ₮ sign,
 * and the status and date of the first process entry linked to that loan. Fonts are applied to
 * labels and values here too.
 */
package mn.gsbcapital.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoan;
import mn.gsbcapital.android.TempObject.ItemLoanProcess;
import mn.gsbcapital.android.Utils.Utils;

public class ZeelHistoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<ItemLoan> loanArrayList;
    LayoutInflater inflter;

    public ZeelHistoryAdapter(Context context, ArrayList<ItemLoan> loanArrayList) {
        this.context = context;
        this.loanArrayList = loanArrayList;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return loanArrayList.size();
    }

    @Override
    public Object getItem(int i) { return null; }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflated anew per row; the recycled view is ignored.
        view = inflter.inflate(R.layout.zeel_history_list_cell, null);

        TextView loan_id = view.findViewById(R.id.loan_id_value);
        TextView loan_value = view.findViewById(R.id.loan_value);
        TextView loan_status_date = view.findViewById(R.id.loan_date);
        TextView loan_status = view.findViewById(R.id.loan_status);
        TextView date_text = view.findViewById(R.id.date_text);
        TextView status_text = view.findViewById(R.id.status_text);

        ItemLoan itemLoan = loanArrayList.get(i);
        loan_id.setText(itemLoan.loan_invoice_no);
        loan_id.setTypeface(Utils.getIBMPlexSans_Light(context));
        loan_value.setTypeface(Utils.getIBMPlexSans_SemiBold(context));
        loan_status.setTypeface(Utils.getIBMPlexSans_Light(context));
        loan_status_date.setTypeface(Utils.getIBMPlexSans_Light(context));
        date_text.setTypeface(Utils.getIBMPlexSans_Light(context));
        status_text.setTypeface(Utils.getIBMPlexSans_Light(context));

        // loan_amount is parsed as a float before formatting; text that is not a number makes
        // Float.valueOf throw NumberFormatException.
        loan_value.setText(Utils.currencyFormat(Float.valueOf(itemLoan.loan_amount)) + " ₮");

        // Parsing and formatting with the same pattern keeps only the year-month-day prefix of
        // created_at, since parse reads from the start and ignores trailing text such as a time of
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The first process whose loan_request_id equals this loan's id wins; if none matches, the
        // status and date views keep their layout text.
        for (ItemLoanProcess itemLoanProcess : itemLoan.processArrayList){
            if (itemLoanProcess.loan_request_id.equals(itemLoan.id)){
                loan_status.setText(itemLoanProcess.status_name);
                try {
                    loan_status_date.setText(sdf.format(sdf.parse(itemLoanProcess.created_at)));
                } catch (ParseException e) {
                    // On a ParseException the status is already set but the date view keeps its
                    // layout text.
                    e.getMessage();
                }
                break;
            }
        }

        return view;
    }
}
