/*
 * Holds a snapshot of six text values read from one JSON object, with names pointing to a BTC
 * price and an exchange rate.
 */
package mn.gsbcapital.android.TempObject;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoBTC {

    public String last, action, monXansh, percent, date, monXanshDate;

    /**
     * getString throws JSONException if any of the six keys is absent, so one missing value aborts
     * the whole object; unlike most sibling models, this class is not Serializable.
     */
    public InfoBTC(JSONObject jsonObject) throws JSONException {
        this.last = jsonObject.getString("last");
        this.action = jsonObject.getString("action");
        this.monXansh = jsonObject.getString("monXansh");
        this.percent = jsonObject.getString("percent");
        this.date = jsonObject.getString("date");
        this.monXanshDate = jsonObject.getString("monXanshDate");
    }
}
