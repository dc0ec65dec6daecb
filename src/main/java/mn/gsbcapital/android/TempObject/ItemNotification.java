/*
 * Holds one user notification parsed from JSON, with its title, content, read time and timestamps.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemNotification implements Serializable {

    /**
     * Ids come from optInt and become 0 when absent.
     */
    public int id, admin_notification_id, user_id;
    public String title, content, read_at, created_at, updated_at;

    public ItemNotification(JSONObject object) throws JSONException {
        this.id = object.optInt("id");
        this.admin_notification_id = object.optInt("admin_notification_id");
        this.user_id = object.optInt("user_id");
        this.title = object.optString("title");
        this.content = object.optString("content");
        // read_at stays a string and is empty when the key is missing, which callers may need to
        // check when deciding read state.
        this.read_at = object.optString("read_at");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
    }
}
