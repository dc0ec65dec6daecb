/*
 * Shows payment options as rows of a rounded icon and a name, taken from parallel arrays passed in
 * at construction. Row count follows payList, so icons must have at least as many entries or
 * getView throws ArrayIndexOutOfBoundsException.
 */
package mn.gsbcapital.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.Utils;

public class PayAdapter extends BaseAdapter {

    private Context context;
    private String[] payList;
    int[] icons;

    public PayAdapter(Context context, String[] payList, int[] icons) {
        this.context = context;
        this.payList = payList;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return payList.length;
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh loan_pay_cell row is inflated on each call, ignoring the recycled view.
        view = LayoutInflater.from(context).inflate(R.layout.loan_pay_cell, null);
        RoundedImageView bank_icon = (RoundedImageView) view.findViewById(R.id.pay_icon_id);
        TextView bank_name = (TextView) view.findViewById(R.id.pay_name);

        bank_name.setTypeface(Utils.getIBMPlexSans_SemiBold(context));
        // icons[i] and payList[i] are paired by index, e.g. row 2 uses the third icon and the
        // third name.
        bank_icon.setImageResource(icons[i]);
        bank_name.setText(payList[i]);

        return view;
    }
}
