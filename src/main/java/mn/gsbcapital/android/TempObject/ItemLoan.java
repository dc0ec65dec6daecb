/*
 * Holds a loan parsed from JSON with its full list of process entries, each turned into an
 * ItemLoanProcess. The numbers stay as strings, and only loan_status is an int.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoan implements Serializable {

    public String id, user_id, loan_invoice_no, payback_period, deposit_btc, loan_fee,
            loan_fee_percent, loan_amount, btc_to_usd_rate, usd_to_mnt_rate, created_at, updated_at, pay_date, payback_date;
    /**
     * optInt gives 0 when loan_status is missing, so 0 cannot be told apart from an absent value.
     */
    public int loan_status;
    public ArrayList<ItemLoanProcess> processArrayList;

    public ItemLoan(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optString("id");
        this.user_id = jsonObject.optString("user_id");
        this.loan_invoice_no = jsonObject.optString("loan_invoice_no");
        this.payback_period = jsonObject.optString("payback_period");
        this.deposit_btc = jsonObject.optString("deposit_btc");
        this.loan_fee = jsonObject.optString("loan_fee");
        this.loan_fee_percent = jsonObject.optString("loan_fee_percent");
        this.loan_amount = jsonObject.optString("loan_amount");
        this.btc_to_usd_rate = jsonObject.optString("btc_to_usd_rate");
        this.usd_to_mnt_rate = jsonObject.optString("usd_to_mnt_rate");
        this.created_at = jsonObject.optString("created_at");
        this.updated_at = jsonObject.optString("updated_at");
        this.pay_date = jsonObject.optString("pay_date");
        this.payback_date = jsonObject.optString("payback_date");
        this.loan_status = jsonObject.optInt("loan_status");

        // optJSONArray returns null when "process" is missing or is not an array; the list is
        // still created, so processArrayList is never null and is simply empty in that case.
        JSONArray process_json = jsonObject.optJSONArray("process");
        processArrayList = new ArrayList<>();
        if (process_json != null) {
            for (int i = 0; i < process_json.length(); i++) {
                // Entries keep the array order; for example, a "process" of two objects yields two
                // ItemLoanProcess items at index 0 and 1. If any element is not an object,
                // getJSONObject throws and the whole loan fails to build.
                processArrayList.add(new ItemLoanProcess(process_json.getJSONObject(i)));
            }
        }
    }
}
