/*
 * Feeds a list view with expandable question rows: each row shows an ItemFAQ's title and, when
 * expanded, its HTML answer text. The expanded state lives on the ItemFAQ itself, so getView reads
 * it to draw the row and the row's click handler flips it on tap.
 */
package mn.gsbcapital.android.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemFAQ;
import mn.gsbcapital.android.Utils.Utils;

public class FAQListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ItemFAQ> faqArrayList;

    public FAQListAdapter(Context context, ArrayList<ItemFAQ> faqArrayList) {
        this.context = context;
        this.faqArrayList = faqArrayList;
    }

    @Override
    public int getCount() {
        return faqArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; rows read their data straight from faqArrayList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ItemFAQ itemFAQ = faqArrayList.get(position);

        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // its own listener bound to the current item.
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        FrameLayout group = (FrameLayout) convertView.findViewById(R.id.group_item_id);
        TextView title = (TextView) convertView.findViewById(R.id.listTitle);
        final TextView description = (TextView) convertView.findViewById(R.id.listDescription);
        final ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);

        title.setText(itemFAQ.title);
        title.setTypeface(Utils.getIBMPlexSans_SemiBold(context));
        description.setTypeface(Utils.getIBMPlexSans_Light(context));
        description.setText(Html.fromHtml(itemFAQ.text));
        // Starting visibility and icon come from isExpand, so a row rebuilt after scrolling keeps
        // the state the user left it in.
        description.setVisibility(itemFAQ.isExpand ? View.VISIBLE : View.GONE);
        group_image.setImageResource(itemFAQ.isExpand ? R.drawable.ic_collapse : R.drawable.ic_expand);

        group.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the header toggles the flag on the item and updates this row's views
                // directly, without notifying the adapter.
                if (itemFAQ.isExpand){
                    description.setVisibility(View.GONE);
                    group_image.setImageResource(R.drawable.ic_expand);
                    itemFAQ.isExpand = false;
                }else{
                    itemFAQ.isExpand = true;
                    group_image.setImageResource(R.drawable.ic_collapse);
                    description.setVisibility(View.VISIBLE);
                }
            }
        });

        return convertView;
    }
}
