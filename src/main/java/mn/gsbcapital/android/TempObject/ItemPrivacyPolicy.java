/*
 * Holds one policy text entry from JSON with the same keys as ItemAbout, but every value, type and
 * ids included, is kept as a string.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPrivacyPolicy implements Serializable {

    public String id, title, text, type, admin_id, photo, created_at, updated_at;

    public ItemPrivacyPolicy(JSONObject object) throws JSONException {
        this.id = object.optString("id");
        this.title = object.optString("title");
        this.text = object.optString("text");
        this.type = object.optString("type");
        this.admin_id = object.optString("admin_id");
        this.photo = object.optString("photo");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
    }
}
