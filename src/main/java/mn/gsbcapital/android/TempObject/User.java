/*
 * Holds a user profile that is either gathered from a registration form or parsed from a server
 * JSON object, optionally with the user's current loan. The two constructors fill different
 * subsets of the fields, and any field a constructor skips stays null or 0.
 */
package mn.gsbcapital.android.TempObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    /**
     * password and c_password are set only by the form constructor; the JSON constructor leaves
     * them null.
     */
    public String id, phone_prefix, phone, firstname, lastname, email, birthday, family_name, registration_no, ic_expiry_date, home_address, bank_account_no,
            bank_account_name, bank_name, profile_pic, approval_date, admin_id, created_at, updated_at, image_1, image_2, user_agreement_no,
            wallet_id, gsb_wallet_id, loan_deposit_btc_diff, password, c_password, register_text;
    public int bank_id, status, gender, admin_approval, loan_status;
    public ItemLoan itemLoan;

    /**
     * Builds a user from form input before it is sent; id, phone_prefix, status and the server-set
     * fields are left null or 0.
     */
    public User(String phone, String firstname, String lastname, String birthday, String gender, String family_name, String registration_no,
                String ic_expiry_date, String home_address, int bank_id, String bank_account_no, String bank_account_name,
                String email, String password, String c_password, String wallet_id) {
        this.phone = phone;
        this.firstname = firstname;
        this.lastname = lastname;
        this.birthday = birthday;
        // Integer.valueOf throws NumberFormatException for non-numeric text: "1" gives 1, while an
        // empty string or null throws before the object exists.
        this.gender = Integer.valueOf(gender);
        this.family_name = family_name;
        this.registration_no = registration_no;
        this.ic_expiry_date = ic_expiry_date;
        this.home_address = home_address;
        this.bank_id = bank_id;
        this.bank_account_no = bank_account_no;
        this.bank_account_name = bank_account_name;
        this.email = email;
        this.password = password;
        this.c_password = c_password;
        this.wallet_id = wallet_id;
    }

    /**
     * Missing keys become empty strings or 0 instead of throwing, so a partial profile still
     * builds.
     */
    public User(JSONObject object) throws JSONException {
        this.id = object.optString("id");
        this.firstname = object.optString("firstname");
        this.lastname = object.optString("lastname");
        this.phone_prefix = object.optString("phone_prefix");
        this.phone = object.optString("phone");
        this.email = object.optString("email");
        this.gender = object.optInt("gender");
        // The field is birthday but the JSON key is "birth_date".
        this.birthday = object.optString("birth_date");
        this.family_name = object.optString("family_name");
        this.registration_no = object.optString("registration_no");
        this.ic_expiry_date = object.optString("ic_expiry_date");
        this.home_address = object.optString("home_address");
        this.bank_id = object.optInt("bank_id");
        this.bank_name = object.optString("bank_name");
        this.bank_account_no = object.optString("bank_account_no");
        this.bank_account_name = object.optString("bank_account_name");
        this.profile_pic = object.optString("profile_pic");
        this.status = object.optInt("status");
        this.admin_approval = object.optInt("admin_approval");
        this.approval_date = object.optString("approval_date");
        this.admin_id = object.optString("admin_id");
        this.created_at = object.optString("created_at");
        this.updated_at = object.optString("updated_at");
        this.image_1 = object.optString("image_1");
        this.image_2 = object.optString("image_2");
        this.user_agreement_no = object.optString("user_agreement_no");
        this.loan_status = object.optInt("loan_status");
        this.wallet_id = object.optString("wallet_id");
        this.gsb_wallet_id = object.optString("gsb_wallet_id");
        this.register_text = object.optString("register_text");
        this.loan_deposit_btc_diff = object.optString("loan_deposit_btc_diff");
        // itemLoan is filled only when "loan" is a JSON object and stays null otherwise, so
        // callers must check it for null; ItemLoan itself can still throw if a process element is
        // not an object.
        if (object.optJSONObject("loan") != null)
            this.itemLoan = new ItemLoan(object.getJSONObject("loan"));
    }

}
