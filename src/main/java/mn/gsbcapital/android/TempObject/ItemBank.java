/*
 * Holds one bank as an integer id and a name, read from JSON.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBank implements Serializable {

    public int id;
    public String bank_name;

    /**
     * Both keys are required: getInt or getString throws JSONException when either one is missing.
     */
    public ItemBank(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.bank_name = jsonObject.getString("bank_name");
    }
}
