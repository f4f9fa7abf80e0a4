/*
 * Draws a horizontal row of dots in which one dot grows while the dot before it shrinks, and the
 * growing role moves one step to the right on every animation cycle. Each constructor reads the
 * attributes first and then builds the paints and the two colour animators from them. onMeasure
 * derives the dot radius and the centre of the first dot from the view size. A repeating
 * SpinAnimation writes animationProgress on each frame and invalidates, so onDraw redraws with the
 * new radii. Its repeat callback advances activeIndex and starts the colour animators, which
 * recolour the growing and shrinking dots over the same duration as one step.
 */
package selretor.earnpocketmoney;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class DotProgressBar extends View {

    /**
     * Extra radius from 0 up to expandedRadius - dotRadius. SpinAnimation writes it on every frame
     * and onDraw reads it, so the growing dot and the shrinking dot always move by the same
     * amount.
     */
    private float animationProgress;
    /**
     * dotPaint draws idle dots, activePaint is recoloured by forwardAnimator for the growing dot,
     * and fadingPaint is recoloured by reverseAnimator for the shrinking dot.
     */
    private Paint dotPaint, activePaint, fadingPaint;
    private int dotCount, activeIndex, startColor, endColor, animationTime;
    private float dotRadius, expandedRadius, firstDotX;
    private SpinAnimation animation;
    /**
     * Stays true until the first repeat. While it is true, index 0 has no wrapped-around previous
     * dot to shrink and reverseAnimator is not started.
     */
    private boolean initialPass = true;
    private ValueAnimator forwardAnimator, reverseAnimator;

    /**
     * Every constructor runs readAttributes before initPaints because the paints and animators are
     * built from startColor, endColor and animationTime.
     */
    public DotProgressBar(Context context) {
        super(context);
        this.readAttributes(null);
        this.initPaints();
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
        this.initPaints();
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(attrs);
        this.initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(attrs);
        this.initPaints();
    }

    /**
     * resetDots calls this again, so new colours or a new duration replace the old paints and
     * animators. activePaint and fadingPaint are copies of dotPaint, so they start with the same
     * flags, stroke and start colour.
     */
    private void initPaints() {
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.dotPaint.setColor(this.startColor);
        this.dotPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dotPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dotPaint.setStrokeWidth(20);

        this.activePaint = new Paint(this.dotPaint);
        this.fadingPaint = new Paint(this.dotPaint);

        // ArgbEvaluator blends each colour channel separately, so the packed ints are not
        // interpolated as plain numbers. The transition lasts animationTime, the same length as
        // one dot step.
        this.forwardAnimator = ValueAnimator.ofInt(this.startColor, this.endColor);
        this.forwardAnimator.setDuration(this.animationTime);
        this.forwardAnimator.setEvaluator(new ArgbEvaluator());
        this.forwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activePaint.setColor((int) animation.getAnimatedValue());
            }
        });

        this.reverseAnimator = ValueAnimator.ofInt(this.endColor, this.startColor);
        this.reverseAnimator.setDuration(this.animationTime);
        this.reverseAnimator.setEvaluator(new ArgbEvaluator());
        this.reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadingPaint.setColor((int) animation.getAnimatedValue());
            }
        });
    }

    /**
     * For a dot in neither role below, the radius is dotRadius. Example with 5 dots after the
     * first pass and activeIndex 0: dot 0 grows with activePaint, and dot 4 shrinks from
     * expandedRadius with fadingPaint because it wraps around as the previous dot.
     */
    private void drawDots(Canvas canvas, float animationProgress) {
        float progressOffset = 0;

        for (int i = 0; i < this.dotCount; i++) {
            // The active check comes first, so a dot is never drawn both growing and shrinking. On
            // the initial pass, activeIndex - 1 is -1, so no dot shrinks.
            if (this.activeIndex == i)
                canvas.drawCircle(this.firstDotX + progressOffset,
                        this.getMeasuredHeight() / 2,
                        this.dotRadius + animationProgress,
                        this.activePaint);
            else if ((i == this.dotCount - 1 && this.activeIndex == 0 && !this.initialPass)
                    || (this.activeIndex - 1 == i))
                canvas.drawCircle(this.firstDotX + progressOffset,
                        this.getMeasuredHeight() / 2,
                        this.expandedRadius - animationProgress,
                        this.fadingPaint);
            else
                canvas.drawCircle(this.firstDotX + progressOffset,
                        this.getMeasuredHeight() / 2,
                        this.dotRadius,
                        this.dotPaint);

            // The step is three radii, one diameter plus a gap of one radius, which matches the
            // dotsWidth formula in onMeasure.
            progressOffset += this.dotRadius * 3;
        }
    }

    /**
     * When attributes are absent, or when the XML omits them, the defaults are 5 dots, the
     * platform medium animation time and the two light_blue colours.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DotProgressBar,
                    0, 0);

            try {
                this.dotCount = a.getInteger(R.styleable.DotProgressBar_dotAmount, 5);
                this.animationTime = a.getInteger(R.styleable.DotProgressBar_animationTime,
                        this.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                this.startColor = a.getInteger(R.styleable.DotProgressBar_startColor, this.getResources().getColor(R.color.light_blue_A700));
                this.endColor = a.getInteger(R.styleable.DotProgressBar_endColor, this.getResources().getColor(R.color.light_blue_A400));
            } finally {
                a.recycle();
            }
        } else {
            this.dotCount = 5;
            this.animationTime = this.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            this.startColor = this.getResources().getColor(R.color.light_blue_A700);
            this.endColor = this.getResources().getColor(R.color.light_blue_A400);
        }
    }

    /**
     * Rebuilds the paints for the new fields and requests a layout so that onMeasure recomputes
     * the radii, for example after a change in dot count. It then starts a new spin animation.
     */
    private void resetDots() {
        this.initPaints();
        this.requestLayout();
        this.startDotAnimation();
    }

    /**
     * clearAnimation detaches the SpinAnimation. postInvalidate then redraws with the last
     * animationProgress.
     */
    private void stopDotAnimation() {
        this.clearAnimation();
        this.postInvalidate();
    }

    /**
     * A new SpinAnimation is created on each call, and startAnimation replaces any animation still
     * attached to the view. It repeats without end at linear speed, so the growth rate stays even.
     */
    private void startDotAnimation() {
        this.animation = new SpinAnimation();
        this.animation.setDuration(this.animationTime);
        this.animation.setRepeatCount(Animation.INFINITE);
        this.animation.setInterpolator(new LinearInterpolator());
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Wraps to 0 after the last dot. With 5 dots, activeIndex runs 1, 2, 3, 4, 0, 1
                // and so on.
                activeIndex++;
                if (activeIndex == dotCount)
                    activeIndex = 0;

                forwardAnimator.start();
                // reverseAnimator is skipped on the first repeat, because at that point the
                // previous dot was never grown with activePaint.
                if (!initialPass)
                    reverseAnimator.start();

                initialPass = false;
            }
        });

        this.startAnimation(this.animation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.startDotAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.stopDotAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.drawDots(canvas, this.animationProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());

        // Integer division is used before the float assignment. For a 300×400 view with 5 dots,
        // the radius is 300/5/4 = 15. For 300×40, the radius is 40/4 = 10.
        if (this.getMeasuredHeight() > this.getMeasuredWidth())
            this.dotRadius = this.getMeasuredWidth() / this.dotCount / 4;
        else
            this.dotRadius = this.getMeasuredHeight() / 4;

        // The expanded radius is one third larger. With dotRadius 10 it is about 13.33, because
        // the division is done in float.
        this.expandedRadius = this.dotRadius + (this.dotRadius / 3);

        // Example with width 300, radius 10 and 5 dots: dotsWidth = 5·20 + 10·4 = 140, offset =
        // (300 − 140)/2 = 80, and firstDotX = 90. The dots sit at x = 90, 120, 150, 180 and 210.
        float dotsWidth = (this.dotCount * (this.dotRadius * 2)) + (this.dotRadius * (this.dotCount - 1));
        float offset = (this.getMeasuredWidth() - dotsWidth) / 2;

        this.firstDotX = offset + this.dotRadius;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any other visibility, meaning VISIBLE, starts a fresh animation.
        if (visibility == View.GONE || visibility == View.INVISIBLE)
            this.stopDotAnimation();
        else
            this.startDotAnimation();
    }

    /**
     * Set the animation time
     */
    public void setAnimationTime(int animationTime) {
        this.stopDotAnimation();
        this.animationTime = animationTime;
        this.resetDots();
    }

    /**
     * Set the amount of dots
     */
    public void setDotAmount(int dotAmount) {
        this.stopDotAnimation();
        this.dotCount = dotAmount;
        // Resets the index so that it stays inside the new dot range, for example when the count
        // shrinks from 5 to 3 while activeIndex is 4.
        this.activeIndex = 0;
        this.resetDots();
    }

    /**
     * Set the color that the animation will grow to
     */
    public void setEndColor(int endColor) {
        this.stopDotAnimation();
        this.endColor = endColor;
        this.resetDots();
    }

    /**
     * Set the color that the animation will start from
     */
    public void setStartColor(int startColor) {
        this.stopDotAnimation();
        this.startColor = startColor;
        this.resetDots();
    }


    // ***********************************************
    // Animation Class
    // *********************************************** //

    private class SpinAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With dotRadius 10 and expandedRadius about 13.33, half way through a step the
            // progress is about 1.67. The active dot is then drawn at about 11.67 and the previous
            // dot at about 11.67.
            animationProgress = (expandedRadius - dotRadius) * interpolatedTime;
            invalidate();
        }
    }
}
