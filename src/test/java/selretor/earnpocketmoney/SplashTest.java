/*
 * Checks that the launcher entry is Splash and that its layout holds a DotProgressBar. Once the
 * looper clock passes SPLASH_TIME, Splash starts LinkShare_Activity and is finishing. The started
 * intent is then built into an activity to show that the share screen opens.
 */
package selretor.earnpocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherShowsDotsThenOpensShareScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher intent filter.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertTrue(splash.findViewById(R.id.dotProgressBar) instanceof DotProgressBar);

        // The delayed runnable runs only when the main looper clock is advanced by SPLASH_TIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash.SPLASH_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LinkShare_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No assertion: an exception during setup fails the test.
        Robolectric.buildActivity(LinkShare_Activity.class, next).setup();
    }
}
