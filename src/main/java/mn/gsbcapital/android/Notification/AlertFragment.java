/*
 * Bottom-sheet dialog that shows one message chosen by the integer "type" argument, from 0 to 7.
 * onCreateView fills the title, date and description for that type. The text comes from string
 * resources, literal text, the current user's register_text or a serialized ItemNotification.
 * dismissFunction uses the same type to decide what the OK button does: types 0 and 2 reload the
 * user from /api/userInfo and, on success, restart MainActivity, while the other types just close
 * the sheet. MainActivity's static currentUser and access_token are read and written here, so they
 * must be set before types 0, 1 and 2 are shown.
 */
package mn.gsbcapital.android.Notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemNotification;
import mn.gsbcapital.android.TempObject.User;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView date;
    TextView title;
    TextView description;

    ImageView sheet_close_btn;
    Button sheet_ok_btn;

    public AlertFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_alert, container, false);

            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            description = (TextView) v.findViewById(R.id.descrtiption);
            sheet_close_btn = (ImageView) v.findViewById(R.id.notify_sheet_close);
            sheet_ok_btn = (Button) v.findViewById(R.id.notify_sheet_ok);

            title.setTypeface(Utils.getIBMPlexSans_SemiBold(getActivity()));
            date.setTypeface(Utils.getIBMPlexSans_Light(getActivity()));
            description.setTypeface(Utils.getIBMPlexSans_Light(getActivity()));

            sheet_ok_btn.setOnClickListener(this);
            sheet_close_btn.setOnClickListener(this);

            // Bundle.getInt returns 0 when "type" is missing, so a bundle without it shows this
            // loan-request success sheet. A type outside 0 to 7 leaves the texts and visibilities
            // as the layout defines them.
            if (getArguments().getInt("type") == 0) {

                title.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                description.setText(R.string.loan_request_success_text);
                title.setText(R.string.loan_request_success_title);
                // Only type 0 takes its date from the arguments, and it hides the date row when
                // "date" is absent. The other numbered types stamp the current time through
                // getDateTime.
                if (getArguments().getString("date") != null) {
                    date.setVisibility(View.VISIBLE);
                    date.setText(getArguments().getString("date"));
                } else {
                    date.setVisibility(View.GONE);
                }

            }else if (getArguments().getInt("type") == 1) {

                title.setText(R.string.user_no_accept_title);
                // Reads MainActivity.currentUser, so a user object must be loaded before a type 1
                // sheet is shown.
                description.setText(MainActivity.currentUser.register_text);

                date.setText(getDateTime());
                description.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 2) {

                title.setText(R.string.loan_pay_success_title);
                description.setText(R.string.loan_pay_success_text);

                date.setText(getDateTime());

                date.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);

                description.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 3) {

                title.setText(R.string.loan_request_title);

                description.setText(R.string.loan_request_text);
                date.setText(getDateTime());

                date.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 4) {

                // Expects an ItemNotification stored under "itemNotification" with
                // putSerializable, as NotificationActivity.onItemClick does. Its created_at string
                // is shown unchanged rather than reformatted.
                ItemNotification itemNotification = (ItemNotification) getArguments().getSerializable("itemNotification");

                title.setText(itemNotification.title);
                description.setText(itemNotification.content);
                date.setText(itemNotification.created_at);

                date.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 5) {

                // Unlike the other types, type 5 sets literal text instead of string resources.
                title.setText("Хүсэлт");
                description.setText("Таны барьцаагаа буцаан авах хүсэлт илгээгдлээ. Ажилтан шалгаж, барьцааг шилжүүлэх хүртэл түр хүлээнэ үү.");

                date.setText(getDateTime());

                date.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 6) {

                title.setText(R.string.pass_recover_phone_title);
                description.setText(R.string.pass_recover_phone_text);

                date.setText(getDateTime());

                date.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }else if (getArguments().getInt("type") == 7) {

                // Types 6 and 7 share the same title resource and differ only in the description.
                title.setText(R.string.pass_recover_phone_title);
                description.setText(R.string.pass_recover_email_text);

                date.setText(getDateTime());

                date.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);

                title.setVisibility(View.VISIBLE);

            }

        return v;
    }

    /**
     * The close icon always dismisses at once. The OK button goes through dismissFunction, so for
     * some types it starts a network call instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notify_sheet_close:
                getDialog().dismiss();
                break;
            case R.id.notify_sheet_ok:
                dismissFunction();
                break;
        }
    }

    /**
     * Types 0 and 2 do not close the sheet here; it closes only after getUserInfo gets status 1.
     * For any type outside 0 to 7 the OK button does nothing.
     */
    public void dismissFunction() {
        if (getArguments().getInt("type") == 0) {
            getUserInfo(MainActivity.access_token);
        }else if (getArguments().getInt("type") == 1) {
            getDialog().dismiss();
        }else if (getArguments().getInt("type") == 2) {
            getUserInfo(MainActivity.access_token);
        }else if (getArguments().getInt("type") == 3) {
            getDialog().dismiss();
        }else if (getArguments().getInt("type") == 4) {
            getDialog().dismiss();
        }else if (getArguments().getInt("type") == 5) {
            getDialog().dismiss();
        }else if (getArguments().getInt("type") == 6) {
            getDialog().dismiss();
        }else if (getArguments().getInt("type") == 7) {
            getDialog().dismiss();
        }
    }

    /**
     * Loads the signed-in user with a bearer token. The headers are added to the shared
     * Utils.client before the GET. This method opens no progress dialog itself, yet both callbacks
     * dismiss whichever dialog Utils.mProgressDialog refers to.
     */
    public void getUserInfo(final String access_token) {

        if (Utils.isNetworkConnected(getActivity())) {

            String url = Utils.MAIN_HOST + "/api/userInfo";
            RequestParams params = new RequestParams();

            Utils.client.addHeader("Authorization", "Bearer " + access_token);
            Utils.client.addHeader("Accept", "application/json");

            Log.e("URL", url);

            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();

                    try {
                        Log.e("RESPONSE", response.toString());

                        if (response.getInt("status") == 1) {

                            //current user object
                            MainActivity.currentUser = new User(response.getJSONObject("data"));
                            // The token is stored only after the User object has been built. If
                            // getJSONObject("data") throws, neither static is changed.
                            MainActivity.access_token = access_token;
                            // If the fragment is no longer attached, the refreshed user and token
                            // are kept, but no navigation or dismissal happens.
                            if (getActivity() == null)
                                return;

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity forward and removes
                            // activities above it. The current host is then finished before the
                            // sheet is dismissed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();

                            getDialog().dismiss();

                        }  else if (response.getInt("status") == 0) {
                            // Only the "Unauthenticated" message is handled. Any other status 0
                            // message leaves the sheet open with no feedback.
                            if (response.getString("message").equals("Unauthenticated") && getActivity() != null) {

                                Toast.makeText(getActivity(), R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();

                                // The static session is cleared before the restart. CLEAR_TASK
                                // together with NEW_TASK starts MainActivity in a fresh task, so
                                // Back cannot return to the old screens.
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;

                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    Log.e("RESPONSE", String.valueOf(response));
                    Utils.mProgressDialog.dismiss();
                }
            });
        } else {
            // When offline, an alert is shown and the sheet stays open.
            Utils.showAlert("Интернэт холболтоо шалгана уу!", getActivity());
        }
    }


    /**
     * Formats the current device time with the default locale, using the fixed 19-character
     * pattern of four-digit year, month, day, then 24-hour hours, minutes and seconds. A new
     * formatter is built on each call.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }

}
