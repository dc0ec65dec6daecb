/*
 * Home screen of the app: it fills the ticker, loan menu and action buttons and fetches the data
 * behind them. Most shared state lives in static fields: the logged-in user, bearer token, ticker
 * data, rate list and rate bounds. Each network call updates these fields and then refreshes the
 * views from them. onCreate starts the ticker and rate requests, builds the menu through syncUser
 * and then starts a repeating timer that alternates the header between a BTC quote and a USD rate.
 * syncUser branches on whether currentUser is set: it builds the full or guest menu and shows
 * either the loan home (getHome) or the calculator (getZeelCalculate). Clicks on buttons and menu
 * rows are dispatched by view id or by the row's position code.
 */
package mn.gsbcapital.android.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import mn.gsbcapital.android.Adapters.MenuAdapter;
import mn.gsbcapital.android.Loan.LoanActivity;
import mn.gsbcapital.android.Loan.LoanHistoryActivity;
import mn.gsbcapital.android.Loan.LoanHistoryDetailActivity;
import mn.gsbcapital.android.Loan.LoanPayFragment;
import mn.gsbcapital.android.Login.LoginActivity;
import mn.gsbcapital.android.Notification.AlertFragment;
import mn.gsbcapital.android.Notification.NotificationActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.InfoBTC;
import mn.gsbcapital.android.TempObject.ItemLoanRate;
import mn.gsbcapital.android.TempObject.ItemMenu;
import mn.gsbcapital.android.TempObject.ItemQPay;
import mn.gsbcapital.android.TempObject.User;
import mn.gsbcapital.android.Utils.JsonHandler;
import mn.gsbcapital.android.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item and pull-to-refresh listener, so each of the three
 * callbacks below must tell its sources apart: onClick by view id, onItemClick by the ItemMenu
 * position code, and onRefresh has a single source.
 */
public class MainActivity extends AppCompatActivity implements  View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Which of these action buttons is visible is decided by getHome (per loan status) or by
     * getZeelCalculate (all hidden except loginBtn for guests).
     */
    Button zeelButton, zeelPayButton, walletButton, baritsaaButton, moreButton, loginBtn;
    ImageView menuButton, notificationButton, menuClose, btc_icon, up_down_image;
    FrameLayout menuLayout;
    public FrameLayout no_internet_layout;
    TextView title_bar, btcValutValue, up_down_percent, updated_at, username, user_email;
    ListView menuListView;
    ArrayList<ItemMenu> menuArrayList;
    LinearLayout toolbar_layout, login_layout;
    /**
     * Chooses which half of the ticker onTick paints: true shows the BTC quote, false shows the
     * USD rate. It starts false and is flipped each time the timer finishes.
     */
    boolean isShift;
    CountDownTimer shiftTimer;
    boolean isUp;
    /**
     * Kept so syncUser can tell a fresh start (null) from a recreation and skip replacing the
     * restored fragment with a new calculator.
     */
    Bundle savedInstanceState;
    /**
     * Null until the first successful btcInfo response; the timer checks for null on every tick
     * and leaves the header untouched until then.
     */
    public static InfoBTC infoBTC;
    /**
     * currentUser and access_token together mark the session: non-null means logged in. logout and
     * the Unauthenticated branch of getDepositBack set both back to null.
     */
    public static User currentUser;
    public static String access_token;
    public static String registerToken;
    /**
     * Static so code outside this activity can reach the unread badge; it is assigned from this
     * activity's layout in onCreate and shown or hidden by getNotification.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView notify_count;



    CircleImageView profile_image;
    /**
     * Filled from the interest endpoint by both getLoanRate and getLoanRateAndSyncUser. Each
     * successful response builds a new list rather than appending, so stale rows do not survive a
     * refresh.
     */
    public static ArrayList<ItemLoanRate> rateArrayList;
    Utils utils;
    SwipeRefreshLayout swipeLayout;
    /**
     * Bounds read from range_min and range_max; optInt yields 0 when a key is missing, so both
     * stay 0 until a response carries them.
     */
    public static int minValue;
    public static int maxValue;
    Button no_internet_retry;


    /**
     * Binds every view, applies fonts and listeners, starts the data requests, builds the menu and
     * starts the ticker timer. The menu adapter must be created after syncUser, because syncUser
     * is what creates menuArrayList.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for syncUser, which only resets the calculator when this is null.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_main);
        FirebaseMessaging.getInstance().isAutoInitEnabled();
        utils = new Utils(MainActivity.this);
        isUp = false;
        title_bar = findViewById(R.id.title_bar);
        zeelButton = findViewById(R.id.zeelButton);
        zeelPayButton = findViewById(R.id.zeelPayButton);
        baritsaaButton = findViewById(R.id.baritsaaButton);
        moreButton = findViewById(R.id.moreButton);
        loginBtn = findViewById(R.id.loginBtn);
        walletButton = findViewById(R.id.walletButton);
        menuButton = findViewById(R.id.menuButton);
        menuLayout = findViewById(R.id.menuLayout);
        menuClose = findViewById(R.id.menuClose);
        notificationButton = findViewById(R.id.notificationButton);
        notify_count = findViewById(R.id.notify_count);
        btcValutValue = findViewById(R.id.btc_valut_value);
        up_down_percent = findViewById(R.id.up_down_percent);
        up_down_image = findViewById(R.id.up_down_across);
        btc_icon = findViewById(R.id.btc_icon);
        updated_at = findViewById(R.id.updated_at);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        username = findViewById(R.id.username);
        user_email = findViewById(R.id.user_mail);
        profile_image = findViewById(R.id.profile_image);
        login_layout = findViewById(R.id.login_layout);
        no_internet_layout = findViewById(R.id.no_internet_layout);
        no_internet_retry = findViewById(R.id.no_internet_retry);
        // The retry button on the offline overlay goes through onClick, which re-runs the ticker,
        // rate and user-info requests.
        no_internet_retry.setOnClickListener(this);
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner cycles between these two colors while onRefresh's requests are
        // running.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.active_color));
        notify_count.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(this));

        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(this));
        username.setTypeface(Utils.getIBMPlexSans_SemiBold(this));
        user_email.setTypeface(Utils.getIBMPlexSans_Light(this));

        loginBtn.setOnClickListener(this);
        zeelButton.setOnClickListener(this);
        zeelPayButton.setOnClickListener(this);
        baritsaaButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        menuClose.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        login_layout.setOnClickListener(this);


        // These four calls start asynchronous work in order, but only syncUser acts right away. It
        // runs with whatever currentUser holds at this moment. The rate request calls syncUser
        // again when its response arrives, so the menu and home fragment are rebuilt a second
        // time.
        getInfoBTC(this);
        getLoanRate(this);
        getLoanRateAndSyncUser(this);
        syncUser();
        menuListView = findViewById(R.id.menuListView);

        // menuArrayList was just created by syncUser; built any earlier, the adapter would receive
        // null.
        MenuAdapter adapter = new MenuAdapter(getApplicationContext(), menuArrayList);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(this);

        // Gives the list a fixed height equal to all its rows, so every menu row is laid out at
        // once instead of scrolling within the list.
        setListViewHeightBasedOnChildren(menuListView);
        // Starts the ticker loop; the timer reference is kept so onDestroy can stop it.
        ShiftFunction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, the self-restarting timer would keep calling onTick and writing to
        // this destroyed activity's views.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {
        // A 10 000 ms countdown ticking every 1 000 ms gives roughly ten repaints per phase.
        // onFinish flips isShift and restarts the same timer, so the header alternates about every
        // 10 seconds. For example, the USD rate shows for 0–10 s, the BTC quote for 10–20 s, then
        // the USD rate again.
        shiftTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Repainting on every tick, not once per phase, lets data from a late btcInfo
                // response appear within a second instead of waiting for the next flip.
                if(isShift) {
                    if (infoBTC != null) {
                        btcValutValue.setText("US$ " + infoBTC.last);

                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);

                        up_down_percent.setText(infoBTC.percent + "%");
                        // Only the exact string "up" gets the green arrow and color; any other
                        // action value is drawn as a red decline.
                        if (infoBTC.action.equals("up")) {
                            up_down_image.setImageResource(R.drawable.ic_green_up);
                            up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                        } else {
                            up_down_image.setImageResource(R.drawable.ic_red_down);
                            up_down_percent.setTextColor(getResources().getColor(R.color.red_color));
                        }

                        // The timestamp comes from the BTC data's own date field, while the USD
                        // phase below uses monXanshDate.
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + infoBTC.date);
                    }
                }else{
                    if (infoBTC != null) {
                        // The USD phase shows only the rate and its date, so the BTC icon, arrow
                        // and percent are hidden here and made visible again in the next BTC
                        // phase.
                        btcValutValue.setText("1 USD = "+infoBTC.monXansh + " ₮");

                        btc_icon.setVisibility(View.GONE);
                        up_down_image.setVisibility(View.GONE);
                        up_down_percent.setVisibility(View.GONE);
                        updated_at.setText("Сүүлд шинэчлэгдсэн: " + infoBTC.monXanshDate);
                    }
                }
            }

            // Runs once the 10 s countdown ends. start() reuses this timer object, so the loop
            // only ends when cancel is called in onDestroy.
            public void onFinish() {
                isShift = !isShift;
                start();
            }
        }.start();
    }

    /**
     * Rebuilds the menu, header and home content from currentUser. It runs from onCreate, after
     * rates load and after getUserInfo replaces the user, so it must cope with being called
     * several times. Each call creates a fresh menuArrayList.
     */
    @SuppressLint("NewApi")
    public void syncUser() {
        if (currentUser != null) {
            notificationButton.setVisibility(View.VISIBLE);
            // The third ItemMenu argument is the action code read by onItemClick, not the row
            // index. In this full menu the two happen to match, 0 through 7.
            menuArrayList = new ArrayList<>();
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_home, R.string.menu_home_string, 0));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_profile, R.string.menu_profile_string, 1));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_profile, R.string.menu_loan_history_string, 2));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_about, R.string.menu_about_string, 3));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_calculator, R.string.menu_calculator_string, 4));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_contact, R.string.menu_contact_string, 5));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_faq, R.string.menu_faq_string, 6));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_logout, R.string.menu_logout_string, 7));

            // Picks the home fragment and button set for the user's loan status; see getHome.
            if (currentUser != null)
                getHome(currentUser.loan_status);

            user_email.setVisibility(View.VISIBLE);
            username.setText(currentUser.firstname);
            user_email.setText(currentUser.email);
            username.setAllCaps(false);
            username.setLetterSpacing(0);
            login_layout.setClickable(false);
            // An empty profile_pic leaves whatever image is already set. Otherwise the picture is
            // cropped to 100 density-independent units square; on a density-2 screen that is 200
            // by 200 pixels.
            if (!currentUser.profile_pic.equals("")) {
                Picasso.with(this).load(currentUser.profile_pic).placeholder(R.drawable.ic_user).resize((int) (100 * Utils.density), (int) (100 * Utils.density)).centerCrop().into(profile_image);
            }

            // Refreshes the unread badge for the logged-in user with the stored token.
            getNotification(access_token);
        } else {
            notificationButton.setVisibility(View.GONE);
            notify_count.setVisibility(View.GONE);
            // The guest menu keeps the action codes 0, 3, 5 and 6, so row index and code differ
            // here. Tapping row 1, for example, runs code 3 (about), not code 1 (profile).
            menuArrayList = new ArrayList<>();
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_home, R.string.menu_home_string, 0));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_about, R.string.menu_about_string, 3));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_contact, R.string.menu_contact_string, 5));
            menuArrayList.add(new ItemMenu(R.drawable.ic_menu_faq, R.string.menu_faq_string, 6));

            user_email.setVisibility(View.GONE);
            // The name area becomes a login link only for guests; onClick sends login_layout taps
            // to LoginActivity.
            login_layout.setClickable(true);
            username.setText("Нэвтрэх");
            username.setAllCaps(true);
            username.setLetterSpacing(0.1f);

            // Only on a fresh start; after recreation the fragment manager restores the previous
            // fragment, and replacing it would discard that state.
            if (savedInstanceState == null)
                getZeelCalculate();
        }
    }

    /**
     * Dispatches every button registered in onCreate by its view id. Several branches read
     * currentUser and its loan without a null check, so they rely on getHome having shown those
     * buttons only for a logged-in user.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.zeelButton:
                // zeelButton is made visible only by getHome, which syncUser and onItemClick call
                // only when currentUser is set. Users without admin_approval 1 get alert type 1.
                // Approved users get alert type 3 when loan_status is 1 and LoanActivity
                // otherwise, whether or not itemLoan is set.
                if (currentUser.admin_approval == 1) {
                    if (currentUser.itemLoan != null) {
                        if (currentUser.loan_status == 1) {
                            AlertFragment fragment = new AlertFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 3);
                            fragment.setArguments(bundle);
                            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                            fragment.show(getSupportFragmentManager(), fragment.getTag());
                        } else {
                            intent = new Intent(this, LoanActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        if (currentUser.loan_status == 1) {
                            AlertFragment fragment = new AlertFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 3);
                            fragment.setArguments(bundle);
                            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                            fragment.show(getSupportFragmentManager(), fragment.getTag());
                        } else {
                            intent = new Intent(this, LoanActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    AlertFragment fragment = new AlertFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    fragment.setArguments(bundle);
                    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                }
                break;
            case R.id.notificationButton:
                intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            // This button is shown for loan status 2 or 4, where postQpay reads
            // currentUser.itemLoan.id.
            case R.id.zeelPayButton:
                postQpay();
                break;
            // Shown for loan status 3; starts the depositBack request for the current loan.
            case R.id.baritsaaButton:
                getDepositBack();
                break;
            case R.id.moreButton:
                // The detail activity receives no extras here.
                intent = new Intent(this, LoanHistoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.menuButton:
                getMenu();
                break;
            case R.id.walletButton:
                // The wallet sheet receives the current loan as a Serializable under
                // "currentLoan"; the button is shown only for loan status 1.
                WalletFragment fragment = new WalletFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentLoan", currentUser.itemLoan);
                fragment.setArguments(bundle);
                fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                fragment.show(getSupportFragmentManager(),
                        fragment.getTag());
                break;
            case R.id.menuClose:
                // Slides the menu away; the view becomes GONE only after the animation ends.
                hideView(menuLayout);
                break;
            case R.id.loginBtn:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.login_layout:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            // Re-runs the ticker, rate and user-info requests. For a guest, access_token is null,
            // so the user-info request carries a "Bearer null" header.
            case R.id.no_internet_retry:
                getInfoBTC(this);
                getLoanRate(this);
                getUserInfo(access_token);
                break;
        }
    }

    /**
     * Maps a tapped row to an action through the row's ItemMenu code, not its index, so the full
     * and guest menus can share one dispatch. Code 0 leads home for a logged-in user and to the
     * calculator for a guest.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemMenu menu = menuArrayList.get(position);
        if (menu.position == 0) {
            if (currentUser != null)
                getHome(currentUser.loan_status);
            else
                getZeelCalculate();
        } else if (menu.position == 1) {
            getProfile();
        } else if (menu.position == 2) {
            getZeelHistory();
        } else if (menu.position == 3) {
            getAbout();
        } else if (menu.position == 4) {
            getZeelCalculate();
        } else if (menu.position == 5) {
            getContact();
        } else if (menu.position == 6) {
            getFAQ();
        } else if (menu.position == 7)
            logout();
    }

    public void getMenu() {
        showView(menuLayout);
    }

    /**
     * Shows the loan-home fragment and the button set for a loan status. Each branch sets the
     * title, hides loginBtn, replaces the container and closes the menu. The status is always put
     * in the fragment's bundle; every status except 0 also carries the current loan under
     * "NowLoan".
     */
    public void getHome(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        ActiveFragment fragment = new ActiveFragment();
        // Status 0 attaches no loan and shows only zeelButton; baritsaaButton is INVISIBLE,
        // keeping its layout space.
        if (status == 0) {
            fragment.setArguments(bundle);
            title_bar.setText("Одоогийн зээл");
            loginBtn.setVisibility(View.GONE);
            zeelButton.setVisibility(View.VISIBLE);
            zeelPayButton.setVisibility(View.GONE);
            walletButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            baritsaaButton.setVisibility(View.INVISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
            menuLayout.setVisibility(View.GONE);
        } else {
            // Non-zero statuses serialize currentUser.itemLoan, so currentUser must be non-null
            // here.
            bundle.putSerializable("NowLoan", currentUser.itemLoan);
            fragment.setArguments(bundle);
            // Button sets per status: 1 shows wallet and more; 2 and 4 show pay and more; 3 shows
            // zeel and baritsaa. Status 5, 6, 9 and any unlisted value show zeel with baritsaa
            // INVISIBLE.
            if (status == 1) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                baritsaaButton.setVisibility(View.GONE);
                // Every home replacement uses the tag "SOMETAG", the same tag used by
                // getZeelCalculate, so the container holds one tagged fragment at a time.
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 2) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.GONE);
                zeelPayButton.setVisibility(View.VISIBLE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                baritsaaButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 3) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                baritsaaButton.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 4) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                zeelPayButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                baritsaaButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 5) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                baritsaaButton.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 6) {
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                baritsaaButton.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            } else if (status == 9) {
                // Sets the same bundle a second time; the arguments were already attached before
                // this branch.
                fragment.setArguments(bundle);
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                baritsaaButton.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            }else {
                fragment.setArguments(bundle);
                title_bar.setText("Одоогийн зээл");
                loginBtn.setVisibility(View.GONE);
                zeelButton.setVisibility(View.VISIBLE);
                zeelPayButton.setVisibility(View.GONE);
                walletButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                baritsaaButton.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SOMETAG").commit();
                menuLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens the profile screen and hides the menu overlay at once, without the slide animation.
     */
    public void getProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
        menuLayout.setVisibility(View.GONE);
    }

    public void getZeelHistory() {
        Intent intent = new Intent(this, LoanHistoryActivity.class);
        startActivity(intent);
        menuLayout.setVisibility(View.GONE);
    }

    public void getAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the calculator in the main container and hides every loan action button. loginBtn
     * stays visible only for guests, so the calculator doubles as the guest home screen.
     */
    public void getZeelCalculate() {
        title_bar.setText("Зээлийн тооцоолуур");
        if (currentUser != null)
            loginBtn.setVisibility(View.GONE);
        else
            loginBtn.setVisibility(View.VISIBLE);
        zeelButton.setVisibility(View.GONE);
        zeelPayButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        baritsaaButton.setVisibility(View.GONE);
        walletButton.setVisibility(View.GONE);
        // A new CalculateFragment is created on each call, so it starts fresh and does not keep a
        // previous instance's state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, new CalculateFragment(), "SOMETAG").commit();
        menuLayout.setVisibility(View.GONE);
    }

    public void getContact() {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
        menuLayout.setVisibility(View.GONE);
    }

    public void getFAQ() {
        Intent intent = new Intent(this, FAQActivity.class);
        startActivity(intent);
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the static session, then finishes and relaunches this activity with its own intent.
     * The new instance runs onCreate with currentUser null and builds the guest menu and
     * calculator.
     */
    public void logout() {
        currentUser = null;
        access_token = null;
        finish();
        startActivity(getIntent());
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Static so other classes can refresh the ticker data. It does nothing offline and touches no
     * views; the timer picks up the new infoBTC on its next tick.
     */
    public static void getInfoBTC(Context context) {
        if (Utils.isNetworkConnected(context)) {
            String url = Utils.MAIN_HOST + "/api/btcInfo";

            RequestParams params = new RequestParams();
            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // The status is compared as a string. A missing key gives an empty string,
                        // so such a response, or any status other than "1", leaves infoBTC
                        // unchanged.
                        if (response.optString("status").equals("1")) {
                            infoBTC = new InfoBTC(response.getJSONObject("data"));
                            Log.e("GGGG:", response.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Static variant of the rate fetch with no UI side effects: no progress dialog, no offline
     * overlay and no syncUser. It is used by refresh and retry.
     */
    public static void getLoanRate(Context context) {
        if (Utils.isNetworkConnected(context)) {

            String url = Utils.MAIN_HOST + "/api/interest";

            RequestParams params = new RequestParams();

            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.optString("status").equals("1")) {
                            maxValue = response.optInt("range_max");
                            minValue = response.optInt("range_min");
                            // The list is rebuilt from the "data" array in server order, one
                            // ItemLoanRate per element.
                            JSONArray datas = response.optJSONArray("data");
                            rateArrayList = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {

                                rateArrayList.add(new ItemLoanRate(datas.getJSONObject(i)));
                            }

                            Log.e("RESPONSE RATE", response.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Same interest request as getLoanRate, but with a progress dialog, with offline-overlay
     * handling and with a syncUser call once the rates are stored. Offline, it only shows the
     * overlay and sends no request.
     */
    public void getLoanRateAndSyncUser(Context context) {
        if (Utils.isNetworkConnected(context)) {
            // The dialog opened here is dismissed in both onSuccess and onFailure. When status is
            // not "1", onSuccess still dismisses it but skips syncUser.
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/interest";

            RequestParams params = new RequestParams();

            Utils.client.get(url, params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        if (response.optString("status").equals("1")) {
                            maxValue = response.optInt("range_max");
                            minValue = response.optInt("range_min");
                            JSONArray datas = response.optJSONArray("data");
                            rateArrayList = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {

                                rateArrayList.add(new ItemLoanRate(datas.getJSONObject(i)));
                            }

                            Log.e("RESPONSE RATE", response.toString());
                            // For a guest on a fresh start, this replaces the calculator with a
                            // new instance created after rateArrayList and the min and max bounds
                            // are set.
                            syncUser();
                        }
                    } catch (JSONException e) {
                        no_internet_layout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus one divider between
     * each pair. For example, 4 rows of 48 px with a 2 px divider give 4×48 + 3×2 = 198 px. Each
     * row is built through the adapter and measured with unspecified size specs (0, 0), so it
     * takes its natural height.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the unread count and shows it in the badge. The Authorization and Accept headers are
     * added to the shared Utils.client, so later requests through that client carry them as well.
     */
    public void getNotification(String access_token) {
        if (Utils.isNetworkConnected(this)) {
            String url = Utils.MAIN_HOST + "/api/notifications";
            RequestParams params = new RequestParams();
            Utils.client.addHeader("Authorization", "Bearer " + access_token);
            Utils.client.addHeader("Accept", "application/json");
            Log.e("URL", url);
            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    Log.e("RESPONSE", response.toString());
                    // Only a status of 1 updates the badge: a count above zero shows the number,
                    // and zero or a missing count hides it. Any other status leaves the badge as
                    // it was.
                    if (response.optInt("status") == 1) {
                        if (response.optInt("unread_count") > 0) {
                            notify_count.setVisibility(View.VISIBLE);
                            notify_count.setText(response.optString("unread_count"));
                        } else
                            notify_count.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a guest the spinner is stopped at once, since there is no user to reload. For a
     * logged-in user, the getUserInfo callbacks stop it once the user response or failure arrives.
     */
    @Override
    public void onRefresh() {
        if (currentUser != null) {
            getInfoBTC(this);
            getLoanRate(this);
            getUserInfo(access_token);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Reloads the user with the given token. On status 1 it replaces currentUser and calls
     * syncUser, which rebuilds the menu, the home fragment and the badge. Every response path
     * stops the refresh spinner.
     */
    public void getUserInfo(String token) {
        if (Utils.isNetworkConnected(this)) {
            String url = Utils.MAIN_HOST + "/api/userInfo";
            RequestParams params = new RequestParams();
            Utils.client.addHeader("Authorization", "Bearer " + token);
            Utils.client.addHeader("Accept", "application/json");
            Log.e("URL", url);
            Utils.client.get(url, params, new JsonHttpResponseHandler() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    try {
                        Log.e("RESPONSE", response.toString());
                        // getInt throws when "status" is missing or not a number; the catch below
                        // treats that like a failure and still stops the spinner.
                        if (response.getInt("status") == 1) {
                            currentUser = new User(response.getJSONObject("data"));
                            syncUser();
                        }
                        swipeLayout.setRefreshing(false);
                    } catch (Exception e) {
                        no_internet_layout.setVisibility(View.GONE);
                        e.getMessage();
                        swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    no_internet_layout.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to return the deposit for the current loan. The loan id is sent both in the
     * path and as a loan_request_id query parameter. Reads currentUser.itemLoan, which exists when
     * getHome showed baritsaaButton for status 3.
     */
    public void getDepositBack() {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/depositBack/" + currentUser.itemLoan.id;
            RequestParams params = new RequestParams();
            params.put("loan_request_id", currentUser.itemLoan.id);
            Utils.client.addHeader("Authorization", "Bearer " + access_token);
            Utils.client.addHeader("Accept", "application/json");
            Log.e("URL", url);
            Utils.client.get(url, params, new JsonHandler() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                    try {
                        // Status 1 shows alert type 5 and reloads the user, so the home screen
                        // switches to the loan's new status.
                        if (response.getInt("status") == 1) {
                            AlertFragment fragment = new AlertFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 5);
                            fragment.setArguments(bundle);
                            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                            fragment.show(getSupportFragmentManager(), fragment.getTag());
                            getUserInfo(access_token);
                        } else if (response.getInt("status") == 0) {
                            // Only the exact message "Unauthenticated" ends the session. Any other
                            // status-0 message just leaves the screen as it is after the dialog
                            // closes.
                            if (response.getString("message").equals("Unauthenticated")) {
                                Toast.makeText(MainActivity.this, R.string.unauthenticated_text, Toast.LENGTH_SHORT).show();
                                MainActivity.currentUser = null;
                                MainActivity.access_token = null;
                                Intent mIntent = new Intent(MainActivity.this, MainActivity.class);
                                // CLEAR_TASK together with NEW_TASK starts MainActivity in a
                                // cleared task, so Back cannot return to screens opened during the
                                // expired session.
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        no_internet_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    //hide with animation
    private void hideView(final View view) {
        // The view keeps its current visibility while slide_out_down plays and becomes GONE only
        // in onAnimationEnd. Until then it stays on screen and clickable.
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(slideDown);

    }

    //show with animation
    private void showView(final View view) {
        // The view becomes VISIBLE only in onAnimationEnd, after slide_out_up has run on it.
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideUp);
    }

    /**
     * Creates a QPay invoice for the current loan by POSTing its id, then shows the payment sheet.
     * It reads currentUser.itemLoan, which exists when getHome showed zeelPayButton for status 2
     * or 4.
     */
    public void postQpay() {
        if (Utils.isNetworkConnected(this)) {
            Utils.showProgressDialog(this);
            String url = Utils.MAIN_HOST + "/api/qpay";
            RequestParams params = new RequestParams();
            params.put("id", currentUser.itemLoan.id);
            Utils.client.addHeader("Authorization", "Bearer " + access_token);
            Utils.client.addHeader("Accept", "application/json");
            Log.e("URL", url);
            Log.e("PARAMS", params.toString());
            Utils.client.post(url, params, new JsonHandler() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    no_internet_layout.setVisibility(View.GONE);
                    Utils.mProgressDialog.dismiss();
                    try {
                        Log.e("RESPONSE", response.toString());
                        // On status 1, each element of result.qPay_deeplink becomes one ItemQPay.
                        // Every item also carries the shared invoice_id, QR code, QR image and URL
                        // from result. The list goes to LoanPayFragment as a Serializable under
                        // "deepLink".
                        if (response.getInt("status") == 1) {

                            ArrayList<ItemQPay> arrayList = new ArrayList<>();
                            JSONArray datas = response.getJSONObject("result").getJSONArray("qPay_deeplink");
                            for (int i = 0; i < datas.length(); i++) {
                                arrayList.add(new ItemQPay(datas.getJSONObject(i),
                                        response.getJSONObject("result").getInt("invoice_id"),
                                        response.getJSONObject("result").getString("qPay_QRcode"),
                                        response.getJSONObject("result").getString("qPay_QRimage"),
                                        response.getJSONObject("result").getString("qPay_url")));
                            }

                            Log.e("qPay_deeplink",datas.toString());

                            LoanPayFragment fragment = new LoanPayFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("deepLink", arrayList);
                            fragment.setArguments(bundle);
                            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                            fragment.show(getSupportFragmentManager(), fragment.getTag());
                        }
                    } catch (JSONException e) {
                        // The dialog was already dismissed before parsing began; a parse failure
                        // here dismisses it again and shows no sheet.
                        no_internet_layout.setVisibility(View.GONE);
                        Utils.mProgressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("RESPONSE", String.valueOf(errorResponse));
                    Utils.mProgressDialog.dismiss();
                    no_internet_layout.setVisibility(View.GONE);
                }
            });
        } else {
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }
}
