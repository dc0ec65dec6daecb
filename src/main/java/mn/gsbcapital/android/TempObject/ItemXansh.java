/*
 * Holds one exchange rate entry from JSON: code, name, last date and the rate in two string forms.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemXansh implements Serializable {

    public String last_date, code, rate, rate_float, name;

    /**
     * rate and rate_float are both read as strings with empty fallbacks, so neither is parsed
     * here.
     */
    public ItemXansh(JSONObject jsonObject) throws JSONException {
        this.last_date = jsonObject.optString("last_date");
        this.code = jsonObject.optString("code");
        this.rate = jsonObject.optString("rate");
        this.rate_float = jsonObject.optString("rate_float");
        this.name = jsonObject.optString("name");
    }
}
