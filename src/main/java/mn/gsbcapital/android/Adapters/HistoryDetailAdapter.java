/*
 * Shows a loan's process steps as a list, one row per ItemLoanProcess with its status name and
 * creation time. getCount follows the list size and getView builds each row from the entry at that
 * position.
 */
package mn.gsbcapital.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemLoanProcess;
import mn.gsbcapital.android.Utils.Utils;

public class HistoryDetailAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflter;
    ArrayList<ItemLoanProcess> loanProcesses;

    public HistoryDetailAdapter(Context context, ArrayList<ItemLoanProcess> loanProcesses) {
        this.context = context;
        this.loanProcesses = loanProcesses;
        // The inflater is taken once here and reused for every row.
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() { return loanProcesses.size(); }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call regardless of the recycled view, and the ViewHolder
        // lint warning for this is suppressed.
        view = inflter.inflate(R.layout.history_detail_list_cell, null);
        ItemLoanProcess itemLoanProcess = loanProcesses.get(i);

        TextView title = view.findViewById(R.id.title);
        TextView date = view.findViewById(R.id.date);

        title.setTypeface(Utils.getIBMPlexSans_SemiBold(context));
        date.setTypeface(Utils.getIBMPlexSans_Light(context));

        title.setText(itemLoanProcess.status_name);
        // created_at is shown as stored, with no parsing or formatting.
        date.setText(itemLoanProcess.created_at);
        return view;
    }
}
