/*
 * Holds one contact record parsed from a JSON object: web address, email, phone, opening and
 * closing times, photo and map coordinates, all kept as strings.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem implements Serializable {

    public String id;
    public String web;
    public String email;
    public String phone_number;
    public String open_at;
    public String close_at;
    public String photo;
    /**
     * The JSON key is read as "longitute", so it must match the key the server sends; the
     * coordinates stay as text and need parsing before any map use.
     */
    public String longitute;
    public String latitude;
    public String created_at;
    public String updated_at;

    /**
     * Every field uses optString, so a missing key yields an empty string instead of an exception.
     */
    public ContactItem(JSONObject object) throws JSONException {
        this.id = object.optString("id");
        this.web = object.optString("web");
        this.email = object.optString("email");
        this.phone_number = object.optString("phone_number");
        this.open_at = object.optString("open_at");
        this.close_at = object.optString("close_at");
        this.photo = object.optString("photo");
        this.longitute = object.optString("longitute");
        this.latitude = object.optString("latitude");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
    }
}
