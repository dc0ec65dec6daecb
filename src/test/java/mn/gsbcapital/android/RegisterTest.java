/*
 * Walks the three-step registration in RegisterActivity. The first step is the form in
 * RegisterFragment1, with a bank chosen from BankListFragment. The second step takes two photos in
 * RegisterFragment2, and the third is the policy agreement in RegisterFragment3. The fill,
 * pickBank and takePhoto helpers each do one part, and withPhotos chains them so a test starts at
 * the end of step two. Tests check local refusals shown by toast or dialog, the server's refusal,
 * the stored user record through server.find, and that the progress dialog closes after a failed
 * or abandoned request.
 */
package mn.gsbcapital.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Login.BankListFragment;
import mn.gsbcapital.android.Login.RegisterActivity;
import mn.gsbcapital.android.Login.RegisterAlertFragment;
import mn.gsbcapital.android.Login.RegisterFragment1;
import mn.gsbcapital.android.Login.RegisterFragment2;
import mn.gsbcapital.android.Login.RegisterFragment3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {
    /**
     * Fields that only need some non-empty value; phone and both password fields are left out
     * because each test sets them itself.
     */
    private static final int[] FIELDS = {R.id.lastname_edit, R.id.firstname_edit, R.id.family_name_edit, R.id.birthday_edit,
            R.id.registration_no_edit, R.id.ic_expiry_date_edit, R.id.home_address_edit, R.id.bank_account_no_edit,
            R.id.bank_account_name_edit, R.id.email_edit, R.id.wallet_id_edit};

    private static void fill(RegisterActivity register, String phone, String password, String again) {
        // "Утга " plus the resource id gives each field a distinct non-empty value. The bank is
        // not touched, so a bank picked earlier stays picked when fill runs again.
        for (int id : FIELDS) type(register, id, "Утга " + id);
        type(register, R.id.phone_edit, phone);
        type(register, R.id.password_edit, password);
        type(register, R.id.c_password_edit, again);
    }

    private static void pickBank(RegisterActivity register, int position) {
        click(register, R.id.bank_name);
        ListView banks = shown(register, BankListFragment.class).getView().findViewById(R.id.bankListView);
        // The bank list loads asynchronously, so the adapter is awaited before the item click at
        // the zero-based position.
        waitFor(() -> banks.getAdapter() != null);
        banks.performItemClick(null, position, 0);
    }

    private static void takePhoto(RegisterActivity register, int image) {
        click(register, image);
        // The image click opens a bottom sheet; its first grid item must lead to an activity
        // started for a result.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> items = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        Intent camera = shadowOf(register).getNextStartedActivityForResult().intent;
        // A camera capture returns a small Bitmap in the "data" extra, so a 40 by 30 ARGB bitmap
        // is handed back as RESULT_OK for the same intent, as if a photo were taken.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, photo);
    }

    /** Fills the form, picks a bank and takes both photos: the second step is ready to confirm. */
    private static RegisterActivity withPhotos(String phone) {
        shadowOf(getApplicationPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        RegisterActivity register = open(RegisterActivity.class);
        shown(register, RegisterFragment1.class);
        fill(register, phone, "secret1", "secret1");
        // List position 1 must read "Голомт банк"; the first test checks that the server stored it
        // as bank_id 2.
        pickBank(register, 1);
        assertEquals("Голомт банк", text(register, R.id.bank_name));
        click(register, R.id.confirm_btn_1);

        shown(register, RegisterFragment2.class);
        click(register, R.id.help1);
        shown(register, RegisterAlertFragment.class);
        takePhoto(register, R.id.register_image1);
        takePhoto(register, R.id.register_image2);
        return register;
    }

    @Test
    public void registrationInThreeStepsEndsLoggedIn() throws Exception {
        RegisterActivity register = withPhotos("88112233");
        click(register, R.id.confirm_btn_2);

        RegisterFragment3 policy = shown(register, RegisterFragment3.class);
        // The policy text loads after the fragment appears, so it is awaited before agreeing and
        // confirming.
        waitFor(() -> text(policy.getView(), R.id.privacy_description).contains("хувийн мэдээллийг"));
        click(register, R.id.agree_btn);
        click(register, R.id.confirm_btn_3);
        waitFor(() -> MainActivity.currentUser != null);
        started(register, MainActivity.class);

        // The stored record holds the password as typed and bank_id 2 for list position 1. It also
        // holds gender 1, though no gender field is filled, positive values for both image fields
        // and admin_approval 0. currentUser carries the bank's name.
        JSONObject user = server.find("phone", "88112233");
        assertEquals("secret1", user.getString("password"));
        assertEquals(2, user.getInt("bank_id"));
        assertEquals(1, user.getInt("gender"));
        assertTrue(user.getInt("image_1") > 0 && user.getInt("image_2") > 0);
        assertEquals(0, MainActivity.currentUser.admin_approval);
        assertEquals("Голомт банк", MainActivity.currentUser.bank_name);
    }

    @Test
    public void registrationRefusedByTheServerShowsItsMessage() {
        // "99110001" already has an account, so the server refuses at the last step; its message
        // must appear and nobody is signed in.
        RegisterActivity register = withPhotos("99110001");
        click(register, R.id.confirm_btn_2);
        shown(register, RegisterFragment3.class);
        click(register, R.id.agree_btn);
        click(register, R.id.confirm_btn_3);
        waitFor(() -> "Энэ утасны дугаар бүртгэлтэй байна".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MainActivity.currentUser);
    }

    @Test
    public void policyAndBankListErrorPagesCloseTheDialog() throws Exception {
        RegisterActivity register = withPhotos("88112233");
        // The failure hits the policy request sent by confirm_btn_2: the policy fragment still
        // opens and its dialog must close. The second half repeats the check for the bank list on
        // a freshly opened screen.
        failWith("<html>Server Error</html>");
        click(register, R.id.confirm_btn_2);
        shown(register, RegisterFragment3.class);
        waitForDialogToClose();

        RegisterActivity again = open(RegisterActivity.class);
        shown(again, RegisterFragment1.class);
        click(again, R.id.bank_name);
        shown(again, BankListFragment.class);
        waitForDialogToClose();
    }

    @Test
    public void bankListClosedBeforeItsAnswerAndHeaderStopsOnLeaving() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        shown(screen.get(), RegisterFragment1.class);
        // Holding the server object's monitor keeps any handler synchronized on it from answering,
        // so the bank list is dismissed and the looper idled before its answer arrives; once the
        // lock is released the late answer must still let the dialog close.
        synchronized (server) {
            click(screen.get(), R.id.bank_name);
            shown(screen.get(), BankListFragment.class).dismiss();
            idle();
        }
        waitForDialogToClose();
        // The same controller is then taken off the screen to check that its header stops.
        leaveAndCheckHeaderStops(screen);
    }

    private static void expectRefused(RegisterActivity register, String message) {
        // Step one must refuse with the given toast and not advance to RegisterFragment2.
        click(register, R.id.confirm_btn_1);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(find(register, RegisterFragment2.class));
    }

    @Test
    public void registrationFormChecksEachRule() {
        RegisterActivity register = open(RegisterActivity.class);
        shown(register, RegisterFragment1.class);
        fill(register, "88112233", "secret1", "secret1");
        // Each case breaks one rule: the missing bank, then the emptied home address, a
        // seven-digit phone, the five-character "short" and a mismatched confirmation. The bank
        // from position 0 stays picked and each fill restores the address.
        expectRefused(register, "Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
        pickBank(register, 0);
        type(register, R.id.home_address_edit, "");
        expectRefused(register, "Улаан хүрээтэй хэсгийг бөглөнө үү!!!");
        fill(register, "8811223", "secret1", "secret1");
        expectRefused(register, "Утасны дугаар буруу байна");
        fill(register, "88112233", "short", "short");
        expectRefused(register, "Нууц үг 6 тэмдэгтээс их байна!!!");
        fill(register, "88112233", "secret1", "secret2");
        expectRefused(register, "Давтаж оруулсан нууц үг тохирохгүй байна!!");
    }

    @Test
    public void photosAndPolicyMustBeGivenBeforeRegistering() throws Exception {
        shadowOf(getApplicationPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        RegisterActivity register = open(RegisterActivity.class);
        shown(register, RegisterFragment1.class);
        fill(register, "88112233", "secret1", "secret1");
        pickBank(register, 0);
        click(register, R.id.confirm_btn_1);
        shown(register, RegisterFragment2.class);
        takePhoto(register, R.id.register_image1);
        click(register, R.id.confirm_btn_2);
        // With only the first photo the second step refuses; after the second photo it moves on.
        assertEquals("Зураг оруулна уу", ShadowToast.getTextOfLatestToast());
        takePhoto(register, R.id.register_image2);
        click(register, R.id.confirm_btn_2);

        shown(register, RegisterFragment3.class);
        click(register, R.id.confirm_btn_3);
        // Confirming without agreeing gives an alert dialog instead of a toast, and no user record
        // exists for the phone afterwards.
        assertEquals("Үйлчилгээг зөвшөөрөөгүй байна.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(server.find("phone", "88112233"));
    }
}
