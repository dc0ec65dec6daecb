/*
 * Holds one process or status entry of a loan. It is built from a single object by ItemCurrentLoan
 * and from each array element by ItemLoan.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoanProcess implements Serializable {

    /**
     * All ids are kept as strings; a missing key leaves an empty string rather than null.
     */
    public String id, loan_request_id, admin_id, status, payback_id, sell_id, return_id, created_at, updated_at, deposit_account_no, status_name;

    public ItemLoanProcess(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optString("id");
        this.loan_request_id = jsonObject.optString("loan_request_id");
        this.admin_id = jsonObject.optString("admin_id");
        this.status = jsonObject.optString("status");
        this.payback_id = jsonObject.optString("payback_id");
        this.sell_id = jsonObject.optString("sell_id");
        this.return_id = jsonObject.optString("return_id");
        this.created_at = jsonObject.optString("created_at");
        this.updated_at = jsonObject.optString("updated_at");
        this.deposit_account_no = jsonObject.optString("deposit_account_no");
        // The field is named status_name but is filled from the JSON key "statusText"; renaming
        // either one breaks the mapping.
        this.status_name = jsonObject.optString("statusText");
    }
}
