/*
 * Holds one loan rate option from JSON: a payback period with its interest and penalty interest.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoanRate implements Serializable {

    /**
     * id and payback_period come from optInt and default to 0 when missing.
     */
    public int id, payback_period;
    /**
     * The interest values stay as strings and must be parsed before they are used in calculations.
     */
    public String admin_id, created_at, updated_at, loan_interest, loan_interest_penalty;

    public ItemLoanRate(JSONObject object) throws JSONException {

        this.id = object.optInt("id");
        this.payback_period = object.optInt("payback_period");
        this.admin_id = object.optString("admin_id");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
        this.loan_interest = object.optString("loan_interest");
        this.loan_interest_penalty = object.optString("loan_interest_penalty");
    }
}
