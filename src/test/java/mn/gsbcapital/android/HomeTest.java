/*
 * Drives the home screens under Robolectric through the shared AppTest helpers: the splash screen,
 * the guest loan calculator, the rotating header and the side menu. Each test starts from open,
 * signIn or buildActivity. It waits with waitFor until MainActivity's static rateArrayList and
 * infoBTC are non-null, then reads views by id and compares their text with the figures the test
 * server supplies. Those static fields are shared by every activity, so the calculator and header
 * checks read them only after both are set.
 */
package mn.gsbcapital.android;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mn.gsbcapital.android.Home.AboutActivity;
import mn.gsbcapital.android.Home.CalculateFragment;
import mn.gsbcapital.android.Home.ContactActivity;
import mn.gsbcapital.android.Home.FAQActivity;
import mn.gsbcapital.android.Home.LaunchScreenActivity;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Home.ProfileActivity;
import mn.gsbcapital.android.Loan.LoanHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Opens the home screen as a guest and returns only after both static figure holders are
     * non-null, because the calculator and header assertions below depend on them.
     */
    private MainActivity guestHome() {
        MainActivity main = open(MainActivity.class);
        waitFor(() -> MainActivity.rateArrayList != null && MainActivity.infoBTC != null);
        return main;
    }

    @Test
    public void splashPrefetchesFiguresAndOpensTheGuestCalculator() {
        ActivityController<LaunchScreenActivity> splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        // The splash screen fills the static figures before MainActivity exists; the BTC price and
        // the count of three rates come from the test server's data.
        waitFor(() -> MainActivity.infoBTC != null && MainActivity.rateArrayList != null);
        assertEquals("42000.50", MainActivity.infoBTC.last);
        assertEquals(3, MainActivity.rateArrayList.size());

        // The intent the splash screen started is replayed, so MainActivity opens exactly as the
        // splash launched it.
        Intent next = started(splash.get(), MainActivity.class);
        MainActivity main = open(MainActivity.class, next);
        CalculateFragment calculator = shown(main, CalculateFragment.class);
        waitFor(() -> text(calculator.getView(), R.id.loan_deposit_value).endsWith("BTC"));
        assertEquals("Зээлийн тооцоолуур", text(main, R.id.title_bar));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
        // Default calculator state: 0.0017208 BTC equals twice 103,000 ₮ divided by 2850.25 ₮ per
        // USD and by 42000.50 USD per BTC, rounded to seven places.
        assertEquals("0.0017208 BTC", text(calculator.getView(), R.id.loan_deposit_value));
    }

    @Test
    public void calculatorWorksOutFeeAndDepositBothWays() {
        MainActivity main = guestHome();
        View view = shown(main, CalculateFragment.class).getView();
        SeekBar price = view.findViewById(R.id.seekBar_price);
        SeekBar time = view.findViewById(R.id.seekBar_time);
        // Setting progress in code is enough to update the labels, with no drag needed.
        price.setProgress(1000000);
        time.setProgress(2);
        assertEquals("1,000,000 ₮", text(view, R.id.price_text_real));
        assertEquals("2 сар", text(view, R.id.time_text_real));
        // 56,000 ₮ is 5.6% of 1,000,000 ₮ over two months; 0.0176424 BTC is twice the 1,056,000 ₮
        // total at 2850.25 ₮ per USD and 42000.50 USD per BTC.
        assertEquals("56,000 ₮", text(view, R.id.loan_commission_value));
        assertEquals("0.0176424 BTC", text(view, R.id.loan_deposit_value));

        // The second segment swaps the figures: the deposit slot shows the tugrik amount and the
        // price label shows BTC.
        view.findViewById(R.id.segment2).performClick();
        assertEquals("Зээлийн барьцаа", text(view, R.id.loan_amount_title_text));
        assertEquals("1,000,000 ₮", text(view, R.id.loan_deposit_value));
        assertEquals("0.0176424 BTC", text(view, R.id.price_text_real));
    }

    @Test
    public void calculatorKeepsItsLowerBounds() {
        View view = shown(guestHome(), CalculateFragment.class).getView();
        SeekBar price = view.findViewById(R.id.seekBar_price);
        SeekBar time = view.findViewById(R.id.seekBar_time);
        // Values under the minimum are pulled back, so 40000 becomes 100000 and a zero-month term
        // becomes one month; the bound label is asserted without digit grouping.
        price.setProgress(40000);
        time.setProgress(0);
        assertEquals(100000, price.getProgress());
        assertEquals("100000 ₮", text(view, R.id.price_text_real));
        assertEquals(1, time.getProgress());
        assertEquals("1 сар", text(view, R.id.time_text_real));
    }

    @Test
    public void headerSwitchesBetweenBtcPriceAndUsdRate() {
        MainActivity main = guestHome();
        // Advancing the main looper clock drives the header timer: one second in, it shows the USD
        // rate with the BTC icon hidden, and ten seconds later the BTC price, change and update
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1 USD = 2850.25 ₮", text(main, R.id.btc_valut_value));
        assertEquals(View.GONE, main.findViewById(R.id.btc_icon).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("US$ 42000.50", text(main, R.id.btc_valut_value));
        assertEquals("1.8%", text(main, R.id.up_down_percent));
        assertEquals(View.VISIBLE, main.findViewById(R.id.up_down_across).getVisibility());
        assertEquals("Сүүлд шинэчлэгдсэн: 2026-12-10 09:00", text(main, R.id.updated_at));
    }

    @Test
    public void homeStopsItsHeaderOnLeaving() {
        // Built with a bare controller rather than open, so the shared check receives the
        // controller itself.
        leaveAndCheckHeaderStops(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Clicks one menu row by position and checks the class of the next started activity, or that
     * none started when expected is null; getNextStartedActivity consumes the intent, so each call
     * sees only its own click.
     */
    private static void pick(MainActivity main, int position, Class<?> expected) {
        ListView menu = main.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getChildAt(position), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (expected == null) {
            assertNull(intent);
        } else {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void sideMenuOpensEachScreen() {
        MainActivity guest = guestHome();
        // The guest menu has four rows; row 0 is not exercised here.
        click(guest, R.id.menuButton);
        assertEquals(4, ((ListView) guest.findViewById(R.id.menuListView)).getAdapter().getCount());
        pick(guest, 1, AboutActivity.class);
        pick(guest, 2, ContactActivity.class);
        pick(guest, 3, FAQActivity.class);

        // A signed-in user gets eight rows; row 4 starts no activity and leaves the calculator
        // showing under its title.
        MainActivity user = signIn("99110001");
        assertEquals(8, ((ListView) user.findViewById(R.id.menuListView)).getAdapter().getCount());
        pick(user, 1, ProfileActivity.class);
        pick(user, 2, LoanHistoryActivity.class);
        pick(user, 4, null);
        assertNotNull(find(user, CalculateFragment.class));
        assertEquals("Зээлийн тооцоолуур", text(user, R.id.title_bar));
    }
}
