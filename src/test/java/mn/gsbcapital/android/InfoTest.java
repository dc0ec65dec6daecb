/*
 * Checks the About, Contact and FAQ screens: text loaded from the test server, contact rows that
 * hand off to dial, mail, browser and maps intents, behaviour with no network or an error page,
 * and lifecycle on leaving. Started intents are read back through Robolectric's shadow of each
 * activity. The handles helper registers resolvers in the shadow package manager so the dial and
 * mail intents have an activity to resolve to.
 */
package mn.gsbcapital.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import mn.gsbcapital.android.Home.AboutActivity;
import mn.gsbcapital.android.Home.ContactActivity;
import mn.gsbcapital.android.Home.FAQActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {

    @Test
    public void aboutShowsTheCompanysText() {
        AboutActivity about = open(AboutActivity.class);
        // The About text arrives asynchronously, so the test waits for it; trim drops whitespace
        // around the loaded text.
        waitFor(() -> !text(about, R.id.about_text).isEmpty());
        assertEquals("GSB Capital нь биткойн барьцаалсан зээлийн үйлчилгээ үзүүлдэг.", text(about, R.id.about_text).trim());
    }

    /**
     * Registers a placeholder activity for one exact action and URI in the shadow package manager,
     * so queries for that intent resolve to it.
     */
    private static void handles(String action, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "Handler";
        shadowOf(getApplicationPackageManager()).addResolveInfoForIntent(new Intent(action, Uri.parse(uri)), info);
    }

    /**
     * Clicks a contact row and checks the action and data URI of the activity it started; it fails
     * with a NullPointerException if nothing started.
     */
    private static void opens(ContactActivity contact, int id, String action, String uri) {
        click(contact, id);
        Intent intent = shadowOf(contact).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void contactShowsDetailsAndCallsWritesBrowsesAndMaps() {
        handles(Intent.ACTION_DIAL, "tel:77001122");
        handles(Intent.ACTION_SENDTO, "mailto:info@gsbcapital.example");
        ContactActivity contact = open(ContactActivity.class);
        // The rows act on details from the server, so clicks wait until the web field is filled.
        waitFor(() -> !text(contact, R.id.web_vlaue_id).isEmpty());
        assertEquals("09:00-18:00", text(contact, R.id.time_value_id));
        opens(contact, R.id.phone_layout, Intent.ACTION_DIAL, "tel:77001122");
        opens(contact, R.id.email_layout, Intent.ACTION_SENDTO, "mailto:info@gsbcapital.example");
        opens(contact, R.id.web_layout, Intent.ACTION_VIEW, "http://www.gsbcapital.example");
        // Only the prefix of the maps link is checked, so the rest of the link may vary.
        click(contact, R.id.maps);
        assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().startsWith("https://www.google.com/maps/"));
    }

    @Test
    public void contactRowsDoNothingBeforeTheDetailsArrive() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the details never arrive, so none of the three rows starts an
        // activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ContactActivity contact = open(ContactActivity.class);
        click(contact, R.id.phone_layout);
        click(contact, R.id.web_layout);
        click(contact, R.id.email_layout);
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void infoScreensStopTheirHeaderAndCallListenerOnLeaving() {
        leaveAndCheckHeaderStops(Robolectric.buildActivity(AboutActivity.class).setup());
        leaveAndCheckHeaderStops(Robolectric.buildActivity(FAQActivity.class).setup());
        ActivityController<ContactActivity> contact = Robolectric.buildActivity(ContactActivity.class).setup();
        leaveAndCheckHeaderStops(contact);
        // Moving the call state to off-hook and back to idle after leaving must start nothing on
        // the contact screen.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(contact.get()).getNextStartedActivity());
    }

    @Test
    public void faqErrorPageClosesTheDialog() throws Exception {
        // failWith makes the server reply with an HTML error page; the test passes once the FAQ's
        // progress dialog closes anyway.
        failWith("<html>Server Error</html>");
        open(FAQActivity.class);
        waitForDialogToClose();
    }

    @Test
    public void faqAnswersOpenAndClose() {
        FAQActivity faq = open(FAQActivity.class);
        ListView list = faq.findViewById(R.id.questionListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row for the first question; its answer
        // starts hidden and each click on the group item toggles it.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Зээл хэрхэн авах вэ?", text(item, R.id.listTitle));
        View answer = item.findViewById(R.id.listDescription);
        assertEquals(View.GONE, answer.getVisibility());
        item.findViewById(R.id.group_item_id).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        item.findViewById(R.id.group_item_id).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }
}
