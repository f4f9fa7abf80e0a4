/*
 * Tests DotProgressBar by capturing each drawCircle colour from a recording Canvas and stepping
 * the bar's animation by hand. show attaches and sizes a bar, dots reads its colours in draw
 * order, and repeat runs one animation cycle and then the colour animators. The single test checks
 * styled attributes, the defaults and the setters. In each case all dots start in the start
 * colour, and each cycle moves the end colour to the next dot, wrapping around.
 */
package selretor.earnpocketmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DotProgressBarTest {

    /**
     * Only a Context, theme and resources for the bars; setup() takes it through to resumed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Attached and laid out by hand, outside a window, so that only the test drives its animation.
    private DotProgressBar show(DotProgressBar bar) {
        shadowOf(bar).callOnAttachedToWindow();
        // A fixed 300 by 40 px size, as a parent would give, so the bar has bounds to draw its
        // dots in.
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 40);
        return bar;
    }

    /** The colour of each dot, left to right, as the bar draws them. */
    private static List<Integer> dots(DotProgressBar bar) {
        List<Integer> colors = new ArrayList<>();
        // Every drawCircle call counts as one dot, so the list holds exactly as many entries as
        // circles drawn, in drawing order.
        bar.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    /**
     * Expected value: count copies of one colour, for comparing with dots(bar).
     */
    private static List<Integer> dots(int count, int color) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < count; i++)
            colors.add(color);
        return colors;
    }

    /** Runs the bar's animation through one repeat and lets the colour animators finish. */
    private static void repeat(DotProgressBar bar) {
        Animation animation = bar.getAnimation();
        long start = SystemClock.uptimeMillis();
        // The first getTransformation call fixes the animation's start time at start.
        animation.getTransformation(start, new Transformation());
        // Robolectric's own runner of view animations stops once it sees the start time set.
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for the frame at start + duration completes one cycle, so the animation's repeat
        // or end callbacks run now rather than on the clock.
        animation.getTransformation(start + animation.getDuration(), new Transformation());
        // Advances the main looper clock by one duration so animators started by those callbacks
        // reach their end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(animation.getDuration()));
    }

    @Test
    public void drawsAndAnimatesDotsAsStyled() {
        // Red start, blue end, a 400 ms cycle and three dots.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startColor, "#FF0000")
                .addAttribute(R.attr.endColor, "#0000FF")
                .addAttribute(R.attr.animationTime, "400")
                .addAttribute(R.attr.dotAmount, "3")
                .build();
        DotProgressBar styled = show(new DotProgressBar(activity, attrs));
        // Before any cycle every dot shows the start colour.
        assertEquals(dots(3, Color.RED), dots(styled));
        assertEquals(400, styled.getAnimation().getDuration());

        // With three dots, successive cycles light dot 1, then 2, then wrap to 0; the previously
        // lit dot returns to red each time.
        for (int active : new int[] {1, 2, 0}) {
            repeat(styled);
            List<Integer> expected = dots(3, Color.RED);
            expected.set(active, Color.BLUE);
            assertEquals(expected, dots(styled));
        }

        // No attributes: five dots, light_blue_A700 as start colour, and the platform's medium
        // animation time as duration.
        DotProgressBar plain = show(new DotProgressBar(activity));
        int start = activity.getResources().getColor(R.color.light_blue_A700);
        assertEquals(dots(5, start), dots(plain));
        assertEquals(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime),
                plain.getAnimation().getDuration());

        // The setters act on a bar that is already attached and animating; the next draw shows
        // four dots and the duration becomes 200.
        plain.setDotAmount(4);
        plain.setStartColor(Color.GREEN);
        plain.setEndColor(Color.BLACK);
        plain.setAnimationTime(200);
        assertEquals(dots(4, Color.GREEN), dots(plain));
        assertEquals(200, plain.getAnimation().getDuration());
        repeat(plain);
        // As with the styled bar, the first cycle lights dot 1, now in the new end colour.
        assertEquals(Color.BLACK, (int) dots(plain).get(1));
    }
}
