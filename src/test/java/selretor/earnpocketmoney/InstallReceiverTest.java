/*
 * Tests InstallReceiver against the download-history stub, which runs as a separate java process.
 * setUpOffer starts the stub, reads its address into AppConfig.serverUrl, collects its "recorded"
 * lines on a reader thread and fills in the offer's static fields. install delivers PACKAGE_ADDED
 * to every receiver in the manifest that matches. The tests then read the posted rows through
 * nextRecord and the shown notifications through the shadow NotificationManager. Only the offer
 * package is posted; an excluded offer is posted with amount 0. A notification opens Splash when
 * tapped.
 */
package selretor.earnpocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private Application app;
    private Process stub;
    /**
     * Filled by the reader thread with the JSON the stub answered, minus the "recorded " prefix;
     * nextRecord takes from it.
     */
    private final BlockingQueue<String> records = new LinkedBlockingQueue<>();

    /** Starts the stub server as the README does, on a free port, and points the app at it. */
    @Before
    public void setUpOffer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs the stub as a single-file source program with this JVM's java executable; the
        // relative path needs the project root as working directory, and port 0 lets it pick a
        // free port.
        stub = new ProcessBuilder(ProcessHandle.current().info().command().get(),
                "stubs/DownloadHistoryServer.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        // The first output line is the start-up message; everything from "http" on is the server
        // URL. Output from stderr is merged in as well.
        String started = out.readLine();
        AppConfig.serverUrl = started.substring(started.indexOf("http"));
        // Keeps draining the output so records arrive while a test waits; substring(9) cuts the
        // nine-character "recorded " prefix.
        new Thread(() -> out.lines().filter(line -> line.startsWith("recorded "))
                .forEach(line -> records.add(line.substring(9)))).start();
        // These fields are static and shared across tests, so each test sets them again, and
        // clear() drops exclusions an earlier test added.
        AppConfig.packageName = "com.offer.game";
        AppConfig.appName = "Offer Game";
        AppConfig.downloadAmount = "15";
        AppConfig.partyName = "Ad Party";
        AppConfig.deviceId = "device-1";
        AppConfig.excludedPackages.clear();
    }

    @After
    public void stopStub() {
        // Ends the stub process, so the next test starts a new server with an empty history.
        stub.destroy();
    }

    /** The next download that the stub recorded, as it answered it. */
    private JSONObject nextRecord() throws Exception {
        // Waits at most 10 seconds for the stub to answer a post.
        return new JSONObject(records.poll(10, TimeUnit.SECONDS)).getJSONObject("download");
    }

    // As the system does: a new instance of each manifest receiver that matches the broadcast.
    // (Robolectric's sendBroadcast drops the manifest filter's data scheme, so it can't match.)
    private void install(String packageName) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // The lookup uses the manifest's filter, so a receiver whose filter does not match is
        // never called. Each receiver needs a no-arg constructor to be created here.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(app, added);
        // Runs work the receiver posted to the main thread before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void recordsOfferDownloadsOnly() throws Exception {
        // A package that is not AppConfig.packageName gives no notification and no post; a post
        // here would be the first record and fail the comparison below.
        install("com.other.app");
        assertTrue(notifications().isEmpty());
        install("com.offer.game");
        JSONObject row = nextRecord();
        // The time of day varies between runs, so it is removed and only its HH:MM:SS form is
        // checked.
        assertTrue(row.remove("down_time").toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The strings are compared in field order: the stub keeps the received form order, so the
        // post must send device_id, app_name, package_name, app_amount and party_name in that
        // order.
        assertEquals(new JSONObject().put("device_id", "device-1").put("app_name", "Offer Game")
                .put("package_name", "com.offer.game").put("app_amount", "15")
                .put("party_name", "Ad Party").toString(), row.toString());

        // An excluded offer is still posted, but with app_amount "0" in place of "15".
        AppConfig.excludedPackages.add("com.offer.game");
        install("com.offer.game");
        assertEquals("0", nextRecord().getString("app_amount"));
    }

    @Test
    public void notifiesThatTheOfferIsInstalled() throws Exception {
        // Registers the offer as installed, labelled like AppConfig.appName, so the text is the
        // same whichever name the receiver shows.
        PackageInfo offer = new PackageInfo();
        offer.packageName = "com.offer.game";
        offer.applicationInfo = new ApplicationInfo();
        offer.applicationInfo.packageName = offer.packageName;
        offer.applicationInfo.nonLocalizedLabel = "Offer Game";
        shadowOf(app.getPackageManager()).installPackage(offer);

        install("com.offer.game");
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification shown = all.get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Offer Game\n installed.\n Tap to Redeem", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.money, shown.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://selretor.earnpocketmoney/" + R.raw.notify), shown.sound);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        // Waits for this install's post so it has finished before stopStub kills the server.
        nextRecord();
    }
}
