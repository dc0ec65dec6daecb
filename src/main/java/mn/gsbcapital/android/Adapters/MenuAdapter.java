/*
 * Backs a menu list where each row pairs an ItemMenu's title with its icon resource, built fresh
 * from the list entry at each position.
 */
package mn.gsbcapital.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemMenu;

public class MenuAdapter extends BaseAdapter {

    Context context;
    int[] icons;
    LayoutInflater inflter;
    ArrayList<ItemMenu> menuList;

    public MenuAdapter(Context context, ArrayList<ItemMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() { return menuList.size(); }

    @Override
    public Object getItem(int i) {
        // Returns no item; code that needs the entry reads menuList by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflated anew per row with no parent, so the recycled view passed in is not reused.
        view = inflter.inflate(R.layout.menu_list_cell, null);

        ItemMenu itemMenu = menuList.get(i);

        TextView itemName = view.findViewById(R.id.menuItemName);
        ImageView icon = view.findViewById(R.id.menu_icon);

        itemName.setText(itemMenu.title);
        // itemMenu.icon is passed as a drawable resource id.
        icon.setImageResource(itemMenu.icon);

        return view;
    }
}
