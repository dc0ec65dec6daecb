/*
 * Robolectric tests that drive the account screens through their views against the local API
 * server started by AppTest, signing in as phone 99110001 with the password signIn types. They
 * cover showing, editing and saving the profile, the profile form's checks, the password change
 * checks and its handling of an HTML error page, the market header stopping when a screen is left,
 * and the notification list and its read marking. Each test signs in first, since the screens read
 * the token and the user from MainActivity's static fields.
 */
package mn.gsbcapital.android;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Home.ProfileActivity;
import mn.gsbcapital.android.Home.ProfileEditActivity;
import mn.gsbcapital.android.Loan.PasswordChangeActivity;
import mn.gsbcapital.android.Notification.AlertFragment;
import mn.gsbcapital.android.Notification.NotificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    @Test
    public void profileIsShownEditedAndSaved() throws Exception {
        signIn("99110001");
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("Дорж", text(profile, R.id.lastname_value));
        assertEquals("Эрэгтэй", text(profile, R.id.genderValue));
        assertEquals("Голомт банк", text(profile, R.id.bank_name_value));
        assertEquals("99110001", text(profile, R.id.phone_number_value));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.phone_number_state).getVisibility());

        click(profile, R.id.profile_edit_btn);
        // The edit screen is opened with the intent ProfileActivity actually started, and started
        // also checks that intent's target class.
        ProfileEditActivity edit = open(ProfileEditActivity.class, started(profile, ProfileEditActivity.class));
        assertEquals("Бат", text(edit, R.id.firstname_edit));
        type(edit, R.id.firstname_edit, "Батаа");
        type(edit, R.id.bank_name_edit, "Хаан банк");
        click(edit, R.id.gender_female);
        // Saving posts the form and then reloads the user, so waiting on the first name of
        // currentUser covers both requests.
        click(edit, R.id.profile_save_btn);
        waitFor(() -> "Батаа".equals(MainActivity.currentUser.firstname));
        assertEquals("Хаан банк", MainActivity.currentUser.bank_name);
        // The server record must hold the change too, so its bank_id is checked after the bank
        // name was saved.
        assertEquals(1, server.find("phone", "99110001").getInt("bank_id"));

        // getUserInfo starts ProfileActivity after the reload, and that screen must show the new
        // name and the female gender picked above.
        ProfileActivity shown = open(ProfileActivity.class, started(edit, ProfileActivity.class));
        assertEquals("Батаа", text(shown, R.id.firstname_value));
        assertEquals("Эмэгтэй", text(shown, R.id.genderValue));
    }

    @Test
    public void profileEditChecksItsFields() throws Exception {
        signIn("99110001");
        ProfileEditActivity edit = open(ProfileEditActivity.class);
        // An empty wallet ID makes the empty-field check fail before any request is sent.
        type(edit, R.id.wallet_id_edit, "");
        click(edit, R.id.profile_save_btn);
        assertEquals("Улаан хүрээтэй хэсгийг бөглөнө үү!!!", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.wallet_id_edit, "1Wallet");
        // Six digits pass the empty check but fail the eight-character phone rule.
        type(edit, R.id.phone_number_edit, "991100");
        click(edit, R.id.profile_save_btn);
        assertEquals("Утасны дугаар буруу байна", ShadowToast.getTextOfLatestToast());
        // This number passes the local checks, but the server answers with a non-1 status and its
        // message. Only status 1 reloads the user, so currentUser keeps the old phone.
        type(edit, R.id.phone_number_edit, "99110002");
        click(edit, R.id.profile_save_btn);
        waitFor(() -> "Энэ утасны дугаар бүртгэлтэй байна".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("99110001", MainActivity.currentUser.phone);
    }

    /**
     * Fills all three password inputs and presses the change button; each call replaces all three
     * values.
     */
    private static void change(PasswordChangeActivity activity, String old, String fresh, String again) {
        type(activity, R.id.old_password_edit, old);
        type(activity, R.id.new_password_edit, fresh);
        type(activity, R.id.re_password_edit, again);
        click(activity, R.id.password_change_btn);
    }

    @Test
    public void passwordChangeChecksThenChanges() throws Exception {
        signIn("99110001");
        PasswordChangeActivity activity = open(PasswordChangeActivity.class);
        // Each of the first three attempts produces a toast and keeps the screen open. The fourth
        // uses a wrong old password, which the server refuses, so the stored password stays the
        // same and the dialog must close.
        change(activity, "123", "abcdef", "abcdef");
        assertEquals("Хуучин нууц үг буруу байна!!!", ShadowToast.getTextOfLatestToast());
        change(activity, "123456", "abc", "abc");
        assertEquals("Нууц үг 6 тэмдэгтээс их байна!!!", ShadowToast.getTextOfLatestToast());
        change(activity, "123456", "abcdef", "abcdeg");
        assertEquals("Давтаж оруулсан нууц үг тохирохгүй байна!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        change(activity, "654321", "abcdef", "abcdef");
        waitForDialogToClose();
        assertEquals("123456", server.find("phone", "99110001").getString("password"));
        assertFalse(activity.isFinishing());

        // With the right old password the change is stored and the screen finishes.
        change(activity, "123456", "abcdef", "abcdef");
        waitFor(activity::isFinishing);
        assertEquals("abcdef", server.find("phone", "99110001").getString("password"));
    }

    @Test
    public void passwordChangeErrorPageClosesTheDialog() throws Exception {
        signIn("99110001");
        PasswordChangeActivity activity = open(PasswordChangeActivity.class);
        // Every request now gets HTTP 500 with an HTML body; JsonHandler routes that to the JSON
        // failure path, which must close the progress dialog.
        failWith("<html>Server Error</html>");
        change(activity, "123456", "abcdef", "abcdef");
        waitForDialogToClose();
    }

    @Test
    public void accountScreensStopTheirHeaderOnLeaving() {
        signIn("99110001");
        leaveAndCheckHeaderStops(Robolectric.buildActivity(ProfileActivity.class).setup());
        leaveAndCheckHeaderStops(Robolectric.buildActivity(PasswordChangeActivity.class).setup());
        leaveAndCheckHeaderStops(Robolectric.buildActivity(NotificationActivity.class).setup());
    }

    @Test
    public void notificationsListedOpenedAndMarkedReadOnLeaving() throws Exception {
        MainActivity main = signIn("99110001");
        // The badge appears only once the unread count has loaded after sign-in.
        waitFor(() -> main.findViewById(R.id.notify_count).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.notify_count));
        click(main, R.id.notificationButton);
        NotificationActivity notifications = open(NotificationActivity.class, started(main, NotificationActivity.class));
        ListView list = notifications.findViewById(R.id.notificationListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Tapping row 1 must open an AlertFragment with that notification's title and text.
        list.performItemClick(null, 1, 0);
        AlertFragment alert = shown(notifications, AlertFragment.class);
        assertEquals("Хүүгийн хувь өөрчлөгдлөө", text(alert.getView(), R.id.title));
        assertEquals("3 сарын зээлийн хүү 2.5% боллоо.", text(alert.getView(), R.id.descrtiption));

        Toolbar bar = notifications.findViewById(R.id.notify_bar);
        // The toolbar's back arrow is an ImageButton child, so clicking every such child presses
        // it. Leaving must finish the screen, hide the badge on the main screen and mark all three
        // notifications read on the server.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        waitFor(() -> main.findViewById(R.id.notify_count).getVisibility() == View.GONE);
        assertTrue(notifications.isFinishing());
        for (int i = 0; i < 3; i++) {
            assertFalse(server.notifications.getJSONObject(i).isNull("read_at"));
        }
    }
}
