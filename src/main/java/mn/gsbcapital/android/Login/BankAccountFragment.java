/*
 * Fills in the three BankListFragment hooks: the endpoint path to load, a display label for each
 * JSON item, and a handler for the picked item. The pick is written straight into BankFragment's
 * static views and fields.
 */
package mn.gsbcapital.android.Login;

import mn.gsbcapital.android.Loan.BankFragment;
import mn.gsbcapital.android.TempObject.ItemBankAccount;

import org.json.JSONException;
import org.json.JSONObject;

// Lists the company's accounts; the pick becomes BankFragment's receiver
public class BankAccountFragment extends BankListFragment {

    @Override
    public String getPath() {
        return "/api/bankAccounts";
    }

    @Override
    public String getName(JSONObject item) {
        // The label is the bank name and the account number joined by one space.
        return item.optString("bank_name") + " " + item.optString("account_no");
    }

    @Override
    public void onPick(JSONObject item) throws JSONException {
        ItemBankAccount account = new ItemBankAccount(item);
        BankFragment.receiver_bank.setText(account.bank_name);
        // account_name has no view in BankFragment, so it is kept in a static field instead of
        // being shown.
        BankFragment.receiver_account_name = account.account_name;
        BankFragment.reciever_account_no.setText(account.account_no);
    }
}
