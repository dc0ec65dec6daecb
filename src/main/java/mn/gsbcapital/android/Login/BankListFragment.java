/*
 * A bottom sheet loads a list from the server, shows one name per entry, and on a tap writes the
 * picked entry into a field of another screen. getPath and getName fix where the list comes from
 * and which key gives the visible name. onPick uses the "type" argument to decide whether
 * RegisterFragment1's or BankFragment's static fields are filled. The raw JSON array is kept in
 * items so that a tapped position maps back to the full entry.
 */
package mn.gsbcapital.android.Login;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mn.gsbcapital.android.Loan.BankFragment;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemBank;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lists the banks (type 1: the registration form's bank, type 2: BankFragment's sender bank)
public class BankListFragment extends BottomSheetDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView bankListView;
    ImageView closeButton;
    JSONArray items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_list, container, false);
        bankListView = (ListView) view.findViewById(R.id.bankListView);
        closeButton = (ImageView) view.findViewById(R.id.bank_list_close);
        closeButton.setOnClickListener(this);
        bankListView.setOnItemClickListener(this);
        getList();
        return view;
    }

    public String getPath() {
        return "/api/banks";
    }

    public String getName(JSONObject item) {
        return item.optString("bank_name");
    }

    /**
     * The arguments Bundle must be set: type 1 fills RegisterFragment1's bank name and bank_id,
     * while a missing type reads as 0 and, like any other value, fills only
     * BankFragment.send_bank's text. An exception from the ItemBank constructor is caught in
     * onItemClick.
     */
    public void onPick(JSONObject item) throws JSONException {
        ItemBank bank = new ItemBank(item);
        if (getArguments().getInt("type") == 1) {
            RegisterFragment1.bank_name.setText(bank.bank_name);
            RegisterFragment1.bank_id = bank.id;
        } else {
            BankFragment.send_bank.setText(bank.bank_name);
        }
    }

    public void getList() {
        if (Utils.isNetworkConnected(getActivity())) {
            Utils.showProgressDialog(getActivity());
            String url = Utils.MAIN_HOST + getPath();
            Utils.client.get(url, new RequestParams(), new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    // The activity check skips the adapter when the sheet was detached before the
                    // answer came. Names are added in array order, so row i shows items[i].
                    if (response.optInt("status") == 1 && getActivity() != null) {
                        items = response.optJSONArray("data");
                        ArrayList<String> names = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            names.add(getName(items.optJSONObject(i)));
                        }
                        bankListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            Utils.showAlert("Интернэт холболтоо шалгана уу!", getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            onPick(items.getJSONObject(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sheet closes after a tap even if reading the entry failed, leaving the target field
        // unchanged.
        getDialog().dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bank_list_close) {
            getDialog().dismiss();
        }
    }
}
