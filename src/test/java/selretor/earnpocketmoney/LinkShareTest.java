/*
 * Tests LinkShare_Activity's share buttons. Every share carries LINK, the store URL plus the app's
 * package. WhatsApp sends ACTION_SEND straight to an installed WhatsApp component and shows a
 * toast. Twitter is left uninstalled, so it only warns. Messaging opens an sms: view, and More
 * wraps the send in a chooser.
 */
package selretor.earnpocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkShareTest {

    /**
     * The store prefix plus the package, the same text every share carries.
     */
    private static final String LINK = AppConfig.keyUrl + AppConfig.shortUrl;
    private LinkShare_Activity activity;
    private ShadowApplication app;

    @Before
    public void openShareScreen() {
        activity = Robolectric.buildActivity(LinkShare_Activity.class).setup().get();
        // Activities started by the screen are queued on the application shadow;
        // getNextStartedActivity takes them in order and gives null when none are left.
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sharesToInstalledAppAndWarnsOfMissingOne() throws Exception {
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = share.getPackageName();
        // Package, activity and a text/plain ACTION_SEND filter make WhatsApp look installed and
        // able to receive the share; nothing is registered for Twitter.
        pm.installPackage(info);
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(share, filter);

        activity.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("Share With Whatsapp", ShadowToast.getTextOfLatestToast());
        Intent sent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent goes straight to the registered component rather than through a chooser.
        assertEquals(share, sent.getComponent());
        assertEquals(LINK, sent.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.imgTwitter).performClick();
        assertEquals("Twitter is not installed...", ShadowToast.getTextOfLatestToast());
        // Null: no activity was started for the missing app.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void sharesBySms() {
        activity.findViewById(R.id.imgMessaging).performClick();
        Intent sms = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // A bare "sms:" carries no recipient; the link goes in as the message body.
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(LINK, sms.getStringExtra("sms_body"));
    }

    @Test
    public void sharesThroughChooser() {
        activity.findViewById(R.id.imgMore).performClick();
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("How do you want to share_page?", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual send intent as an extra, and its subject and text are
        // checked here.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Awesome Free Recharge App :Earn Pocket Money",
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
