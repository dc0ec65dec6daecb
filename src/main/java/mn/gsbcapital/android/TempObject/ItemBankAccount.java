/*
 * Holds one bank account from JSON: account number, account name and the bank's id and name.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBankAccount implements Serializable {

    public String id, bank_name, bank_id, account_no, account_name;

    /**
     * All five values, the ids included, are kept as strings; a missing key becomes an empty
     * string.
     */
    public ItemBankAccount(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optString("id");
        this.bank_name = jsonObject.optString("bank_name");
        this.bank_id = jsonObject.optString("bank_id");
        this.account_no = jsonObject.optString("account_no");
        this.account_name = jsonObject.optString("account_name");
    }
}
