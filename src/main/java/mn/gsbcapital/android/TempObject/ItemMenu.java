/*
 * Holds one menu entry with an icon, a title and a position, all ints passed in by the caller.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

public class ItemMenu implements Serializable {

    public int icon, title;
    public int position;

    /**
     * Not parsed from JSON: the caller supplies all three values directly, unlike most models
     * here.
     */
    public ItemMenu(int icon, int title, int position) {
        this.icon = icon;
        this.title = title;
        this.position = position;
    }
}
