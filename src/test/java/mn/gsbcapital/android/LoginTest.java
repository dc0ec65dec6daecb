/*
 * Drives the login and password-recovery screens through Robolectric and checks what a user would
 * see: toasts, view visibility, fragments shown and activities started. Input goes in through the
 * inherited type and click helpers. Asynchronous answers are awaited with waitFor on a condition.
 * MainActivity.currentUser turning non-null is the usual sign that sign-in finished. Some tests
 * read stored user records through the server field to prove that a request changed data.
 */
package mn.gsbcapital.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import mn.gsbcapital.android.Home.ActiveFragment;
import mn.gsbcapital.android.Home.FingerPrintFragment;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Login.LoginActivity;
import mn.gsbcapital.android.Login.PassRecoverTypeFragment;
import mn.gsbcapital.android.Login.RecoverActivity;
import mn.gsbcapital.android.Notification.AlertFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void loginLeadsToTheUsersHome() throws Exception {
        MainActivity main = signIn("99110001");
        assertEquals("Дорж", MainActivity.currentUser.lastname);
        shown(main, ActiveFragment.class);
        assertEquals("Одоогийн зээл", text(main, R.id.title_bar));
        // The header shows "Бат" while currentUser.lastname is "Дорж", so the name shown is not
        // the last name; the login button must be gone once a user is signed in.
        assertEquals("Бат", text(main, R.id.username));
        assertEquals("bat@mail.example", text(main, R.id.user_mail));
        assertEquals(View.GONE, main.findViewById(R.id.loginBtn).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, "99110001");
        type(login, R.id.login_password_edit, "654321");
        click(login, R.id.login_btn);
        // The refused login is answered asynchronously, so the test waits for any toast before
        // comparing its text; currentUser staying null shows nobody was signed in.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Утасны дугаар эсвэл нууц үг буруу байна", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.currentUser);
    }

    /**
     * Compares the latest toast right after the click with no wait, so these checks must run on
     * the click itself, before any request. Each call below expects a different message, so a
     * toast left from the previous call cannot make the next one pass.
     */
    private static void expectToast(LoginActivity login, String phone, String password, String message) {
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.login_btn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFormChecksPhoneAndPassword() {
        LoginActivity login = open(LoginActivity.class);
        // Cases in order: an empty phone, "9911000" with seven digits (one short of the eight used
        // elsewhere), and a valid phone with an empty password.
        expectToast(login, "", "123456", "Утасны дугаар оруулна уу");
        expectToast(login, "9911000", "123456", "Утасны дугаар буруу байна");
        expectToast(login, "99110001", "", "Нууц үг оруулна уу");
        // No activity was started, so none of the refused forms reached the home screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void noInternetPanelAndItsRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back; setting it to null leaves the
        // app with no active network.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, "99110001");
        type(login, R.id.login_password_edit, "123456");
        click(login, R.id.login_btn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.no_internet_layout).getVisibility());

        // The network must be restored before the retry click, or the retry would find no network
        // again and keep the panel shown.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(login, R.id.no_internet_retry);
        waitFor(() -> MainActivity.currentUser != null);
        assertEquals(View.GONE, login.findViewById(R.id.no_internet_layout).getVisibility());
        // The retry repeats the same sign-in: once currentUser is set, the panel is hidden and
        // MainActivity has been started.
        started(login, MainActivity.class);
    }

    @Test
    public void fingerprintSignsInWithTheRememberedPhoneAndSession() {
        Context context = RuntimeEnvironment.getApplication();
        // The feature flag, detected hardware and one enrolled fingerprint are all set before the
        // login screen opens, so its start-up sees a device that can scan and shows the scan view.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        LoginActivity login = open(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprint_scan).getVisibility());
        click(login, R.id.finger_print_check);
        type(login, R.id.login_phone_edit, "99110003");
        type(login, R.id.login_password_edit, "123456");
        click(login, R.id.login_btn);
        shown(login, FingerPrintFragment.class);
        // authenticationSucceeds calls back whatever authentication is pending on the shadow, so
        // the fragment must have requested one before this line.
        fingerprints.authenticationSucceeds();
        waitFor(() -> MainActivity.currentUser != null);
        // After the first login the phone is kept in LoginActivity.prefs under the user_name key,
        // and no stored preference value equals the password "123456".
        assertEquals("99110003", LoginActivity.prefs.getString(LoginActivity.user_name, ""));
        assertFalse(LoginActivity.prefs.getAll().containsValue("123456"));

        // Clearing currentUser lets the next waitFor detect a new sign-in; the reopened screen
        // must prefill the remembered phone.
        MainActivity.currentUser = null;
        LoginActivity again = open(LoginActivity.class);
        assertEquals("99110003", text(again, R.id.login_phone_edit));
        // No password is typed this time: the scan alone must sign in the same user, whose first
        // name is "Тэмүүжин".
        click(again, R.id.fingerprint_scan);
        shown(again, FingerPrintFragment.class);
        fingerprints.authenticationSucceeds();
        waitFor(() -> MainActivity.currentUser != null);
        assertEquals("Тэмүүжин", MainActivity.currentUser.firstname);
    }

    @Test
    public void loginAndRecoveryErrorAnswersCloseTheDialog() throws Exception {
        RecoverActivity recover = recover(R.id.phone_number_layout);
        // failWith is called before the click that sends each request: an HTML page for recovery,
        // then a JSON object holding only a message for login. In both cases the progress dialog
        // must still close.
        failWith("<html>Server Error</html>");
        type(recover, R.id.recover_edit, "99110003");
        click(recover, R.id.recover_btn);
        waitForDialogToClose();

        failWith("{\"message\":\"Server Error\"}");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, "99110001");
        type(login, R.id.login_password_edit, "123456");
        click(login, R.id.login_btn);
        waitForDialogToClose();
    }

    @Test
    public void loginStopsItsHeaderOnLeaving() {
        // setup takes the activity through create, start and resume; the controller is passed on
        // so the helper can drive the rest of its lifecycle.
        leaveAndCheckHeaderStops(Robolectric.buildActivity(LoginActivity.class).setup());
    }

    /**
     * Picks a recovery type on PassRecoverTypeFragment by clicking the view with the given id,
     * then opens RecoverActivity with the exact intent the login screen started, so that intent's
     * content reaches the recovery screen.
     */
    private RecoverActivity recover(int layout) {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.pass_recover_layout);
        shown(login, PassRecoverTypeFragment.class).getView().findViewById(layout).performClick();
        return open(RecoverActivity.class, started(login, RecoverActivity.class));
    }

    private static AlertFragment send(RecoverActivity recover, String value) {
        type(recover, R.id.recover_edit, value);
        click(recover, R.id.recover_btn);
        return shown(recover, AlertFragment.class);
    }

    @Test
    public void passwordRecoveryByPhoneAndByEmail() throws Exception {
        AlertFragment alert = send(recover(R.id.phone_number_layout), "99110003");
        // The phone route gives an alert with type argument 6 and the phone description; user
        // 99110003's stored password must no longer be "123456".
        assertEquals(6, alert.getArguments().getInt("type"));
        assertEquals(alert.getString(R.string.pass_recover_phone_text), text(alert.getView(), R.id.descrtiption));
        assertNotEquals("123456", server.find("phone", "99110003").getString("password"));

        alert = send(recover(R.id.email_layout), "nomin@mail.example");
        assertEquals(alert.getString(R.string.pass_recover_email_text), text(alert.getView(), R.id.descrtiption));
        assertNotEquals("123456", server.find("phone", "99110004").getString("password"));
    }

    @Test
    public void passwordRecoveryChecksItsFieldAndUnknownAddresses() throws Exception {
        RecoverActivity byPhone = recover(R.id.phone_number_layout);
        // Six digits, refused by toast before any request; the e-mail form below refuses an
        // address without "@" the same way.
        type(byPhone, R.id.recover_edit, "991100");
        click(byPhone, R.id.recover_btn);
        assertEquals("Утасны дугаар буруу байна", ShadowToast.getTextOfLatestToast());

        RecoverActivity byMail = recover(R.id.email_layout);
        type(byMail, R.id.recover_edit, "nomin-at-mail");
        click(byMail, R.id.recover_btn);
        assertEquals("И-мэйл хаяг буруу байна", ShadowToast.getTextOfLatestToast());
        // A well-formed but unknown address reaches the server, so its toast is awaited, and no
        // AlertFragment may appear.
        type(byMail, R.id.recover_edit, "nobody@mail.example");
        click(byMail, R.id.recover_btn);
        waitFor(() -> "Энэ и-мэйл хаяг бүртгэлгүй байна".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(byMail, AlertFragment.class));
    }
}
