/*
 * Holds one loan record from JSON, like ItemLoan but with int ids and status and without any
 * process entries.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemNowLoan implements Serializable {

    public int id, user_id, status;

    public String loan_invoice_no, payback_period, deposit_btc,
            loan_fee, loan_fee_percent, loan_amount, btc_to_usd_rate, usd_to_mnt_rate,
            created_at, updated_at, pay_date;

    /**
     * Ids and status use optInt, so a missing or non-numeric value gives 0; every other field uses
     * optString and falls back to an empty string.
     */
    public ItemNowLoan(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optInt("id");
        this.user_id = jsonObject.optInt("user_id");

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
        this.status = jsonObject.optInt("status");
        this.pay_date = jsonObject.optString("pay_date");
    }
}
