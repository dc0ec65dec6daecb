/*
 * Covers borrowing and repayment end to end against the in-process test server. It runs a loan
 * request from the calculator through the contract sheet, the guards for unapproved users and
 * loans under review, the deposit wallet and its QR code, QPay and bank transfer repayment,
 * deposit return and loan history. Tests sign in as fixed phone numbers, each tied to a server
 * user in a given loan state, and drive bottom sheets through shown and find. They then check
 * server.loans, where each loan keeps a process array of status steps that the app appends to.
 */
package mn.gsbcapital.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Home.WalletFragment;
import mn.gsbcapital.android.Loan.BankFragment;
import mn.gsbcapital.android.Loan.LoanActivity;
import mn.gsbcapital.android.Loan.LoanAddressFragment;
import mn.gsbcapital.android.Loan.LoanDescriptionFragment;
import mn.gsbcapital.android.Loan.LoanHistoryActivity;
import mn.gsbcapital.android.Loan.LoanHistoryDetailActivity;
import mn.gsbcapital.android.Loan.LoanPayFragment;
import mn.gsbcapital.android.Loan.LoanPolicyFragment;
import mn.gsbcapital.android.Loan.QPayFragment;
import mn.gsbcapital.android.Login.BankAccountFragment;
import mn.gsbcapital.android.Login.BankListFragment;
import mn.gsbcapital.android.Notification.AlertFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoanTest extends AppTest {

    /**
     * Returns the process steps of the server loan with this id by a linear scan; an unknown id
     * fails the test rather than returning null.
     */
    private JSONArray process(int loanId) throws Exception {
        for (int i = 0; i < server.loans.length(); i++) {
            if (server.loans.getJSONObject(i).getInt("id") == loanId) return server.loans.getJSONObject(i).getJSONArray("process");
        }
        throw new AssertionError("no loan " + loanId);
    }

    /**
     * Status text of the newest step, which is the last array entry; an empty array throws
     * JSONException.
     */
    private static String lastStep(JSONArray process) throws Exception {
        return process.getJSONObject(process.length() - 1).getString("statusText");
    }

    @Test
    public void loanRequestFromCalculatorThroughContractToSuccess() throws Exception {
        MainActivity main = signIn("99110001");
        click(main, R.id.zeelButton);
        LoanActivity loan = open(LoanActivity.class, started(main, LoanActivity.class));
        ((SeekBar) loan.findViewById(R.id.seekBar_price)).setProgress(1000000);
        ((SeekBar) loan.findViewById(R.id.seekBar_time)).setProgress(2);
        // Same 5.6% fee as the guest calculator: 56,000 ₮ on 1,000,000 ₮ for two months.
        assertEquals("56,000 ₮", text(loan, R.id.loan_commission_value));
        click(loan, R.id.zeelRequestBtn);

        LoanPolicyFragment policy = shown(loan, LoanPolicyFragment.class);
        WebView contract = policy.getView().findViewById(R.id.loan_policy_description);
        // The contract is loaded into the WebView as data, so the test reads the last
        // loadDataWithBaseURL call and finds the chosen amount, term and fee in it without digit
        // grouping.
        waitFor(() -> shadowOf(contract).getLastLoadDataWithBaseURL() != null);
        String text = shadowOf(contract).getLastLoadDataWithBaseURL().data;
        assertTrue(text, text.contains("1000000 ₮") && text.contains("2 сар") && text.contains("56000 ₮"));
        // Pressing OK before ticking agreement must not create a loan: the server still holds only
        // its five seeded loans.
        policy.getView().findViewById(R.id.okButton).performClick();
        assertEquals(0, server.loans.length() - 5);
        policy.getView().findViewById(R.id.agree_btn).performClick();
        policy.getView().findViewById(R.id.okButton).performClick();

        View description = shown(loan, LoanDescriptionFragment.class).getView();
        // The new loan is appended at index 5, after the seeded ones, and its 0.0176424 BTC
        // deposit matches the calculator figure for the same amount and term.
        JSONObject created = server.loans.getJSONObject(5);
        assertEquals(created.getString("loan_invoice_no"), text(description, R.id.invoice_value));
        assertEquals("1000000", created.getString("loan_amount"));
        assertEquals("0.0176424", created.getString("deposit_btc"));
        // The deposit address shown is the signed-in user's GSB wallet.
        assertEquals(MainActivity.currentUser.gsb_wallet_id, text(description, R.id.deposit_transfer_address));
        description.findViewById(R.id.loanDescOk).performClick();

        AlertFragment alert = shown(loan, AlertFragment.class);
        assertEquals(created.getString("created_at"), text(alert.getView(), R.id.date));
        alert.getView().findViewById(R.id.notify_sheet_ok).performClick();
        // After the alert is confirmed the test waits for the user's loan_status to reach 1;
        // MainActivity is then started, and itemLoan points at the new loan.
        waitFor(() -> MainActivity.currentUser.loan_status == 1);
        started(loan, MainActivity.class);
        assertEquals(created.getString("loan_invoice_no"), MainActivity.currentUser.itemLoan.loan_invoice_no);
    }

    /**
     * Walks to the contract sheet with the calculator's default figures, waits for its loading
     * dialog to close and ticks agreement, leaving the OK press to the caller.
     */
    private LoanPolicyFragment contract(MainActivity main) {
        click(main, R.id.zeelButton);
        LoanActivity loan = open(LoanActivity.class, started(main, LoanActivity.class));
        click(loan, R.id.zeelRequestBtn);
        LoanPolicyFragment policy = shown(loan, LoanPolicyFragment.class);
        waitForDialogToClose();
        policy.getView().findViewById(R.id.agree_btn).performClick();
        return policy;
    }

    @Test
    public void loanRequestIsSentWithAPointInAnyLocaleAndSurvivesTheSheetClosing() throws Exception {
        Locale locale = Locale.getDefault();
        // The Russian locale formats decimals with a comma, so this checks that the deposit is
        // still sent with a point.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            LoanPolicyFragment policy = contract(signIn("99110001"));
            // Any server code synchronizing on this object waits until the block ends, so the
            // sheet is dismissed and the looper idled before the request can be answered.
            synchronized (server) {
                policy.getView().findViewById(R.id.okButton).performClick();
                policy.dismiss();
                idle();
            }
            waitFor(() -> server.loans.length() == 6);
            waitForDialogToClose();
            // 0.0017208 is the default deposit for the 100,000 ₮, one-month minimum, the same as
            // the guest calculator.
            assertEquals("0.0017208", server.loans.getJSONObject(5).getString("deposit_btc"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void loanRequestErrorPageClosesTheDialog() throws Exception {
        LoanPolicyFragment policy = contract(signIn("99110001"));
        // Set after the contract has loaded, so only the loan request itself gets the error page.
        failWith("<html>Server Error</html>");
        policy.getView().findViewById(R.id.okButton).performClick();
        waitForDialogToClose();
    }

    @Test
    public void loanScreenWaitsForItsFiguresAndForAClosedLoansDeposit() {
        signIn("99110004");
        // Clearing rateArrayList before the screen opens and infoBTC after it opens leaves it
        // without figures, so the request button must not show the contract.
        MainActivity.rateArrayList = null;
        LoanActivity early = open(LoanActivity.class);
        MainActivity.infoBTC = null;
        click(early, R.id.zeelRequestBtn);
        assertNull(find(early, LoanPolicyFragment.class));

        // With the loan's deposit_btc cleared, the second segment still shows the required-deposit
        // title.
        MainActivity.currentUser.itemLoan.deposit_btc = null;
        LoanActivity noDeposit = open(LoanActivity.class);
        waitFor(() -> MainActivity.rateArrayList != null && MainActivity.infoBTC != null);
        ((SeekBar) noDeposit.findViewById(R.id.seekBar_time)).setProgress(2);
        click(noDeposit, R.id.segment2);
        assertEquals("Шаардагдах барьцаа", text(noDeposit, R.id.loan_amount_title_text));
    }

    @Test
    public void loanScreensStopTheirHeaderOnLeaving() {
        signIn("99110003");
        leaveAndCheckHeaderStops(Robolectric.buildActivity(LoanActivity.class).setup());
        leaveAndCheckHeaderStops(Robolectric.buildActivity(LoanHistoryDetailActivity.class).setup());
    }

    @Test
    public void unapprovedUserOrLoanUnderReviewIsStopped() {
        // This user is not yet approved and gets the server's register_text in an alert instead of
        // the loan screen.
        MainActivity unapproved = signIn("99110006");
        click(unapproved, R.id.zeelButton);
        AlertFragment alert = shown(unapproved, AlertFragment.class);
        assertEquals(MainActivity.currentUser.register_text, text(alert.getView(), R.id.descrtiption));

        // A user whose loan is under review gets the fixed loan_request_text string, and no loan
        // screen starts.
        MainActivity review = signIn("99110002");
        review.findViewById(R.id.zeelButton).performClick();
        alert = shown(review, AlertFragment.class);
        assertEquals(review.getString(R.string.loan_request_text), text(alert.getView(), R.id.descrtiption));
        assertEquals(null, shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void depositWalletShowsShortfallReferenceAndAddressWithItsQr() throws Exception {
        MainActivity main = signIn("99110002");
        click(main, R.id.walletButton);
        View wallet = shown(main, WalletFragment.class).getView();
        // This user owes deposit: the shortfall is shown as a negative figure together with its
        // transfer reference and address.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.zuruu_layout).getVisibility());
        assertEquals("-0.0172300", text(wallet, R.id.deposit_value));
        assertEquals("GSB000001", text(wallet, R.id.transfer_value));
        String address = "3J98t1WpEZ73CNmQviecrnyiWrnqRhWNL2";
        assertEquals(address, text(wallet, R.id.deposit_transfer_address));
        // Copy puts the address into the system clipboard as the first item of the primary clip.
        wallet.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        wallet.findViewById(R.id.qrButton).performClick();
        View sheet = shown(main, LoanAddressFragment.class).getView();
        assertEquals(address, text(sheet, R.id.deposit_transfer_address));
        // The QR image is decoded back to text, so the check shows it encodes exactly the address.
        assertEquals(address, decode(sheet.findViewById(R.id.qr_code_image)));
        // The sheet's own QR button brings up a new address sheet; the test waits until the found
        // fragment's view differs from the old one, then checks that it still shows the address.
        sheet.findViewById(R.id.qrButton).performClick();
        waitFor(() -> find(main, LoanAddressFragment.class).getView() != sheet);
        assertEquals(address, text(find(main, LoanAddressFragment.class).getView(), R.id.deposit_transfer_address));
    }

    /**
     * Reads the QR image back with ZXing. It assumes a BitmapDrawable, copies the ARGB pixels row
     * by row with the width as stride, binarizes them and decodes, and it throws NotFoundException
     * when no code is found.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Opens the repayment sheet and picks a way by grid position with a null view; in these tests
     * 0 leads to QPay and 1 to bank transfer.
     */
    private static void payWay(MainActivity main, int position) {
        click(main, R.id.zeelPayButton);
        GridView ways = shown(main, LoanPayFragment.class).getView().findViewById(R.id.pay_grid_id);
        ways.performItemClick(null, position, 0);
    }

    @Test
    public void qpayInvoiceOpensTheChosenBanksLink() {
        MainActivity main = signIn("99110003");
        payWay(main, 0);
        GridView banks = shown(main, QPayFragment.class).getView().findViewById(R.id.qpay_grid_id);
        // Five banks are offered; the deep link for position 1 carries loan reference GSB000002
        // followed by a suffix the test does not check.
        assertEquals(5, banks.getAdapter().getCount());
        banks.performItemClick(null, 1, 0);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().startsWith("xacbank://q?qPay_QRcode=GSB000002-"));
    }

    /**
     * Waits for the bank list's adapter because its rows arrive asynchronously, then clicks a row
     * by position with no view.
     */
    private static void pickFrom(MainActivity main, Class<? extends BankListFragment> type, int position) {
        ListView list = shown(main, type).getView().findViewById(R.id.bankListView);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, position, 0);
    }

    @Test
    public void bankTransferFormWithCompanyAccountsAndSenderBankIsSent() throws Exception {
        MainActivity main = signIn("99110003");
        payWay(main, 1);
        View form = shown(main, BankFragment.class).getView();
        // 2112000.0 is the 2,000,000 ₮ loan plus its 112,000 ₮ fee, shown as a double.
        assertEquals("2112000.0", text(form, R.id.loan_amount));
        assertEquals("GSB000002", text(form, R.id.loan_id_transfer_value));
        assertEquals("Ганбаатар Тэмүүжин", text(form, R.id.send_person_name));
        form.findViewById(R.id.reciever_bank_name).performClick();
        // Row 1 of the company accounts fills the receiver bank and account; row 3 of the bank
        // list fills the sender bank.
        pickFrom(main, BankAccountFragment.class, 1);
        assertEquals("Голомт банк", text(form, R.id.reciever_bank_name));
        assertEquals("1105556677", text(form, R.id.reciever_account_no));
        form.findViewById(R.id.send_bank_name).performClick();
        pickFrom(main, BankListFragment.class, 3);
        assertEquals("Хас банк", text(form, R.id.send_bank_name));
        form.findViewById(R.id.zeelPayButton).performClick();

        AlertFragment alert = shown(main, AlertFragment.class);
        assertEquals(main.getString(R.string.loan_pay_success_title), text(alert.getView(), R.id.title));
        // The payment is recorded as a new last step on loan 2, along with the details the form
        // sent.
        JSONArray process = process(2);
        assertEquals("Эргэн төлөлт илгээсэн", lastStep(process));
        JSONObject sent = process.getJSONObject(process.length() - 1).getJSONObject("details");
        assertEquals("ГСБ Капитал ХХК", sent.getString("recipient_accnt_name"));
        assertEquals("Хас банк", sent.getString("sender_bank"));
        assertEquals("2112000.0", sent.getString("payback_amount"));

        // The status is changed only on the server, so the client seeing 3 shows that it fetched
        // the user again after the alert closed.
        server.find("phone", "99110003").put("loan_status", 3);
        synchronized (server) {
            alert.getView().findViewById(R.id.notify_sheet_ok).performClick();
            alert.getView().findViewById(R.id.notify_sheet_close).performClick();
            idle();
        }
        waitFor(() -> MainActivity.currentUser.loan_status == 3);
    }

    @Test
    public void bankTransferSurvivesTheSheetClosingBeforeItsAnswer() throws Exception {
        MainActivity main = signIn("99110003");
        payWay(main, 1);
        BankFragment bank = shown(main, BankFragment.class);
        bank.getView().findViewById(R.id.reciever_bank_name).performClick();
        pickFrom(main, BankAccountFragment.class, 1);
        bank.getView().findViewById(R.id.send_bank_name).performClick();
        pickFrom(main, BankListFragment.class, 3);
        // As in the locale test, holding the server's monitor lets the sheet be dismissed before
        // the transfer is answered; the step must still be recorded.
        synchronized (server) {
            bank.getView().findViewById(R.id.zeelPayButton).performClick();
            bank.dismiss();
            idle();
        }
        waitForDialogToClose();
        assertEquals("Эргэн төлөлт илгээсэн", lastStep(process(2)));
    }

    @Test
    public void bankFormMarksEmptyFieldsRed() throws Exception {
        MainActivity main = signIn("99110003");
        payWay(main, 1);
        View form = shown(main, BankFragment.class).getView();
        ((android.widget.EditText) form.findViewById(R.id.send_account_no)).setText("");
        form.findViewById(R.id.zeelPayButton).performClick();
        assertEquals("Улаан хүрээтэй хэсгийг бөглөнө үү!!!", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) form.findViewById(R.id.send_account_no)).setText("5000000003");
        ShadowToast.reset();
        form.findViewById(R.id.zeelPayButton).performClick();
        assertEquals("Улаан хүрээтэй хэсгийг бөглөнө үү!!!", ShadowToast.getTextOfLatestToast());
        // Loan 2 still has only its two steps, so neither press sent anything.
        assertEquals(2, process(2).length());
    }

    @Test
    public void depositBackIsAskedAfterAClosedLoan() throws Exception {
        MainActivity main = signIn("99110004");
        // After a closed loan, the deposit button asks for the deposit back and records that step
        // on loan 3.
        click(main, R.id.baritsaaButton);
        shown(main, AlertFragment.class);
        assertEquals("Барьцаа буцаах хүсэлт", lastStep(process(3)));
    }

    @Test
    public void currentLoanDetailsAndSteps() {
        MainActivity main = signIn("99110003");
        // The more button opens the current loan's details; 112,000 ₮ is 5.6% of 2,000,000 ₮, and
        // the two listed steps match loan 2's process.
        click(main, R.id.moreButton);
        LoanHistoryDetailActivity detail = open(LoanHistoryDetailActivity.class, started(main, LoanHistoryDetailActivity.class));
        assertEquals("GSB000002", text(detail, R.id.loan_id_value));
        assertEquals("Хүсэлт илгээсэн", text(detail, R.id.loan_status_value));
        assertEquals("2,000,000 ₮", text(detail, R.id.loan_amount_value));
        assertEquals("112,000 ₮", text(detail, R.id.loan_fee_value));
        assertEquals(2, ((ListView) detail.findViewById(R.id.zeelHistoryDetailLV)).getAdapter().getCount());
    }

    @Test
    public void loanHistoryListsLoansAndOpensOne() {
        MainActivity main = signIn("99110004");
        ((ListView) main.findViewById(R.id.menuListView)).performItemClick(null, 2, 0);
        LoanHistoryActivity history = open(LoanHistoryActivity.class, started(main, LoanHistoryActivity.class));
        ListView list = history.findViewById(R.id.zeelHistoryLV);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("GSB000005", text(row, R.id.loan_id_value));
        assertEquals("300,000 ₮", text(row, R.id.loan_value));
        // Opening a past loan shows it in the detail screen while the user's current itemLoan
        // stays GSB000003.
        list.performItemClick(row, 0, 0);

        Intent intent = started(history, LoanHistoryDetailActivity.class);
        LoanHistoryDetailActivity detail = open(LoanHistoryDetailActivity.class, intent);
        assertEquals("GSB000005", text(detail, R.id.loan_id_value));
        assertNotNull(MainActivity.currentUser.itemLoan);
        assertEquals("GSB000003", MainActivity.currentUser.itemLoan.loan_invoice_no);
    }
}
