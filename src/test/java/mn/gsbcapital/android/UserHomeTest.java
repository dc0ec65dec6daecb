/*
 * Checks MainActivity's signed-in home for several users, each chosen by phone for its loan state.
 * It covers the active loan card, the visible loan buttons, the unread count, refresh, paying an
 * overdue loan, an expired token and logout. The buttons helper turns the visible buttons into one
 * string, so a whole state is compared at once. Stored records are changed through server.find so
 * a refresh shows new data.
 */
package mn.gsbcapital.android;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mn.gsbcapital.android.Home.ActiveFragment;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Loan.BankFragment;
import mn.gsbcapital.android.Loan.LoanPayFragment;
import mn.gsbcapital.android.Notification.NotificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserHomeTest extends AppTest {
    /**
     * Fixed order read by buttons, so its result lists names in this order, not screen order.
     */
    private static final int[] BUTTONS = {R.id.zeelButton, R.id.zeelPayButton, R.id.walletButton, R.id.baritsaaButton, R.id.moreButton};

    /** The home's loan buttons that are shown. */
    private static String buttons(MainActivity main) {
        StringBuilder shown = new StringBuilder();
        for (int id : BUTTONS) {
            // getResourceEntryName gives the id's name: with zeelPayButton and moreButton visible
            // the builder holds "zeelPayButton moreButton ", and trim drops the last space; no
            // visible button gives "".
            if (main.findViewById(id).getVisibility() == View.VISIBLE) shown.append(main.getResources().getResourceEntryName(id)).append(' ');
        }
        return shown.toString().trim();
    }

    private static View card(MainActivity main) {
        return shown(main, ActiveFragment.class).getView();
    }

    @Test
    public void activeLoanCardAndUnreadCountAndPullToRefresh() throws Exception {
        MainActivity main = signIn("99110003");
        View card = card(main);
        assertEquals("Хэвийн", text(card, R.id.stateButton));
        assertEquals("2,112,000₮", text(card, R.id.total_price_value));
        assertEquals("0.0352800 BTC", text(card, R.id.deposit_value));
        assertEquals("2026-12-01", text(card, R.id.loan_date_value));
        assertEquals("zeelPayButton moreButton", buttons(main));
        // The unread count fills in after the card, so it is awaited before its text "1" is read.
        waitFor(() -> main.findViewById(R.id.notify_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.notify_count));

        // loan_status is set to 3 on the stored record, and the refresh must fetch it; waiting for
        // currentUser.loan_status == 3 ensures the new data arrived before the card is read again.
        server.find("phone", "99110003").put("loan_status", 3);
        main.onRefresh();
        waitFor(() -> MainActivity.currentUser.loan_status == 3);
        assertEquals("Хаагдсан", text(card(main), R.id.stateButton));
        assertEquals("zeelButton baritsaaButton", buttons(main));
    }

    @Test
    public void buttonsFollowTheLoanStatus() {
        // 99110001, 99110002 and 99110004 each have a different loan state and so a different
        // button set.
        assertEquals("zeelButton", buttons(signIn("99110001")));
        MainActivity review = signIn("99110002");
        assertEquals("Хянагдаж буй", text(card(review), R.id.stateButton));
        assertEquals("walletButton moreButton", buttons(review));
        assertEquals("zeelButton baritsaaButton", buttons(signIn("99110004")));
    }

    @Test
    public void overdueSumRaisesTheFeePercentByAFifth() {
        MainActivity main = signIn("99110005");
        assertEquals("Хугацаа хэтэрсэн", text(card(main), R.id.stateButton));
        assertEquals("1,090,000₮", text(card(main), R.id.total_price_value));
        assertEquals("zeelPayButton moreButton", buttons(main));

        click(main, R.id.zeelPayButton);
        android.widget.GridView ways = shown(main, LoanPayFragment.class).getView().findViewById(R.id.pay_grid_id);
        // Item 1 of the pay grid opens BankFragment, whose amount must equal the card's total
        // 1,090,000 written as the double "1090000.0", without grouping.
        ways.performItemClick(null, 1, 0);
        EditText amount = shown(main, BankFragment.class).getView().findViewById(R.id.loan_amount);
        assertEquals("1090000.0", amount.getText().toString());
    }

    @Test
    public void unauthenticatedAnswerSendsTheUserHomeAsGuest() {
        signIn("99110001");
        // A token the server never issued makes NotificationActivity's request come back
        // unauthenticated; the user and token must then be dropped and the home restarted.
        MainActivity.access_token = "expired";
        NotificationActivity notifications = open(NotificationActivity.class);
        waitFor(() -> MainActivity.currentUser == null);
        assertEquals(notifications.getString(R.string.unauthenticated_text), ShadowToast.getTextOfLatestToast());
        Intent home = started(notifications, MainActivity.class);
        // Only the CLEAR_TASK bit is tested, so other flags on the intent do not matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(MainActivity.access_token);
    }

    @Test
    public void logoutReturnsToTheGuestHome() {
        MainActivity main = signIn("99110001");
        ListView menu = main.findViewById(R.id.menuListView);
        // Menu position 7 is clicked as logout; both currentUser and access_token are cleared and
        // the screen finishes.
        menu.performItemClick(null, 7, 0);
        assertNull(MainActivity.currentUser);
        assertNull(MainActivity.access_token);
        assertTrue(main.isFinishing());
        MainActivity guest = open(MainActivity.class, started(main, MainActivity.class));
        // The guest home opened from the started intent has a four-item menu and shows the login
        // button again.
        assertEquals(4, ((ListView) guest.findViewById(R.id.menuListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.loginBtn).getVisibility());
    }
}
