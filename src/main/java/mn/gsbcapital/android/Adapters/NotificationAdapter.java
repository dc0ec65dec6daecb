/*
 * Lists notifications, drawing each title in one of two colours depending on whether it has been
 * read, next to its creation time. Read state is taken from the read_at text, and each row is
 * rebuilt from the entry at its position.
 */
package mn.gsbcapital.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemNotification;
import mn.gsbcapital.android.Utils.Utils;

public class NotificationAdapter extends BaseAdapter {

    Context context;
    ArrayList<ItemNotification> itemNotifications;
    LayoutInflater inflter;

    public NotificationAdapter(Context context, ArrayList<ItemNotification> itemNotifications) {
        this.context = context;
        // The inflater is created once and reused by getView.
        inflter = (LayoutInflater.from(context));
        this.itemNotifications = itemNotifications;
    }

    @Override
    public int getCount() {
        return itemNotifications.size();
    }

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

        // A new row is inflated per call; the recycled view is not reused.
        view = inflter.inflate(R.layout.notification_list_cell, null);

        ItemNotification itemNotification = itemNotifications.get(i);

        TextView notify_title = view.findViewById(R.id.notify_title);
        TextView notify_date = view.findViewById(R.id.notify_date);

        notify_title.setTypeface(Utils.getIBMPlexSans_SemiBold(context));
        notify_date.setTypeface(Utils.getIBMPlexSans_Light(context));

        // read_at holding the literal text "null" marks an unread entry and gets the accent
        // colour; any other text, such as a timestamp, counts as read and gets the black text
        // colour.
        if (!"null".equals(itemNotification.read_at)){
            Log.e("COLOR1:", itemNotification.read_at);
            notify_title.setTextColor(context.getResources().getColor(R.color.black_text_color));
        }else{
            Log.e("COLOR2:", itemNotification.read_at);
            notify_title.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        // read_at is logged at error level on every row, in addition to the branch log above.
        Log.e("COLOR3:", itemNotification.read_at);
        notify_title.setText(itemNotification.title);
        notify_date.setText(itemNotification.created_at);
        return view;
    }
}
