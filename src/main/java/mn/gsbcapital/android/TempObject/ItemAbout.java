/*
 * Holds one text article parsed from JSON: title, body text, photo, a numeric type, an admin id
 * and timestamps.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAbout implements Serializable {

    public int id, type, admin_id;
    public String title, text, photo, created_at, updated_at;

    /**
     * optInt returns 0 and optString returns an empty string for a missing key, so this never
     * fails on absent fields; a type of 0 may therefore mean the key was missing.
     */
    public ItemAbout(JSONObject object) throws JSONException {
        this.id = object.optInt("id");
        this.title = object.optString("title");
        this.text = object.optString("text");
        this.type = object.optInt("type");
        this.admin_id = object.optInt("admin_id");
        this.photo = object.optString("photo");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
    }
}
