/*
 * Draws a circular percent dial: a translucent filled disk, a full ring, an arc from startAngle
 * sized by progress with dots at both ends, and the number with a small "%". setProgress clamps
 * the value to 1..99, picks the bar colour from thresholds set by setProgressColors and derives
 * sweepAngle, which onDraw reads. setProgressWithAnimation steps there through two linear
 * ValueAnimators, the first covering nine tenths of the distance. Every constructor runs init,
 * which sets progress before any Paint exists.
 */
package com.gallavik.xdrop.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.gallavik.xdrop.ProgressAnimatorListener;
import com.gallavik.xdrop.AnimatorEndListener;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.ProgressListener;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.ModeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ArcProgressView extends View {
    public int bgStrokeWidth = 9;
    public int barStrokeWidth = 9;
    public int bgColor = Color.WHITE;
    public int barColor = Color.WHITE;
    /**
     * Angles are Canvas degrees, clockwise from the positive x axis, so 90 starts the arc at the
     * bottom; the span is sweepRange - startAngle, 450 - 90 = 360 by default.
     */
    public int startAngle = 90, sweepAngle = 0, sweepRange = 450;
    /**
     * Zero means onDraw computes the diameter from the measured size on its first pass and keeps
     * it afterwards.
     */
    public int diameter = 0;
    public int transparent = 127;
    public Paint paint, textPaint, backgroundPaint;
    public boolean animating;
    public ArrayList barColors;
    public int progress;
    public int textPadding;
    public ArrayList progressThresholds;

    public ArcProgressView(Context context) {
        super(context);

        init();
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void setBarColor(int barColor) {
        if (this.barColor != barColor) {
            this.barColor = barColor;
            invalidate();
        }
    }

    /**
     * The one shared Paint is reset and returned each time, so a caller must finish with it before
     * the next call. Layers 2 and 3 set only the colour and keep the reset default fill style.
     */
    public final Paint getPaintForLayer(int layer) {
        paint.reset();
        paint.setAntiAlias(true);
        switch (ModeUtils.ordinal(layer)) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(bgStrokeWidth);
                paint.setColor(bgColor);
                break;

            case 1:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(barStrokeWidth);
                paint.setColor(barColor);
                break;

            case 2:
                paint.setColor(barColor);
                break;

            case 3:
                paint.setColor(barColor);
                break;

            case 4:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(barColor);
                paint.setStrokeWidth(barStrokeWidth);
                paint.setAlpha(transparent);
                break;

            case 5:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(bgStrokeWidth);
                paint.setColor(bgColor);
                paint.setAlpha(transparent);
                break;
        }

        return paint;
    }

    /**
     * On a fresh view setProgress(0) clamps to 1, giving sweepAngle 360 * 1 / 100 = 3. The later
     * setProgressWithAnimation(0) clamps to the same 1 and changes nothing.
     */
    public final void init() {
        progressThresholds = new ArrayList<>();
        barColors = new ArrayList<>();

        bgStrokeWidth = 9;
        barStrokeWidth = 9;

        setProgress(0);
        setStartAngle(startAngle);
        setProgressWithAnimation(0);
        setBackgroundColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        Context context = getContext();
        Paint fontPaint = textPaint;
        if (context != null && fontPaint != null) {
            // If the digit font fails to load, the error is swallowed and the text keeps the
            // default typeface.
            try {
                fontPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/digit.ttf"));
            } catch (Throwable ignored) {
            }
        }

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAlpha(110);
        // reading the field makes sure DisplayUtils is initialized
        SparseArray displayCache = DisplayUtils.cache;
        // 1.5 dp is rounded to pixels, e.g. density 3 gives 1.5 * 3 + 0.5 = 5.0, so 5 px.
        textPadding = (int) (1.5f * AppContext.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getBarColor() {
        return barColor;
    }

    public int getProgress() {
        // Below 99 the percent is derived back from sweepAngle with integer division, so it can
        // come out one lower. For example, 33 gives a sweep of 118, and 11800 / 360 = 32.
        return progress >= 99 ? 99 : sweepAngle * 100 / (sweepRange - startAngle);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Subtracting the thicker stroke keeps the whole stroke inside the view. The value is
        // cached, so later size or stroke changes take effect only after setDiameter(0).
        if (diameter == 0)
            diameter = (int) Math.min(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - Math.max(bgStrokeWidth, barStrokeWidth),
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - Math.max(bgStrokeWidth, barStrokeWidth));

        canvas.drawColor(Color.TRANSPARENT);

        final float x = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f,
                y = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;

        float radius = diameter / 2.0f;

        // This shifts the ring by half the difference between the two strokes. With both at 9 it
        // equals radius.
        float wholeRadius = radius + (barStrokeWidth - bgStrokeWidth) / 2.0f;
        canvas.drawCircle(x, y,
                wholeRadius,
                backgroundPaint);
        canvas.drawCircle(x, y,
                wholeRadius,
                getPaintForLayer(1));

        // The arc spans the same square as the circle of radius radius, starting at startAngle and
        // sweeping sweepAngle degrees clockwise.
        canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius),

                startAngle,
                sweepAngle,
                false,
                getPaintForLayer(2));

        // Draw start cap
        canvas.drawCircle((float) (x + radius * Math.cos(Math.PI * startAngle / 180)),
                (float) (y + radius * Math.sin(Math.PI * startAngle / 180)),
                barStrokeWidth / 2.0f,
                getPaintForLayer(3));

        // Draw end cap
        canvas.drawCircle((float) (x + radius * Math.cos(Math.PI * (startAngle + sweepAngle) / 180)),
                (float) (y + radius * Math.sin(Math.PI * (startAngle + sweepAngle) / 180)),
                barStrokeWidth / 2.0f,
                getPaintForLayer(3));


        // The raw field in 1..99 is drawn, not getProgress, so the number matches what setProgress
        // stored.
        String text = Integer.toString(progress);
        textPaint.setColor(barColor);
        // Text is 40% of the diameter, e.g. 80 px for a 200 px dial, with its baseline a third of
        // the radius below centre.
        float textSize = diameter * 0.4f;
        textPaint.setTextSize(textSize);
        canvas.drawText(text,
                x - textPaint.measureText(text) / 2.0f - textPadding,
                y + radius / 3.0f,
                textPaint
        );

        // The "%" uses layer 4 at a third of the digit size. Its x offset measures the digit
        // string at that smaller size and scales it by 1.5.
        Paint percent = getPaintForLayer(4);
        percent.setTextSize(textSize / 3f);
        canvas.drawText("%",
                x + percent.measureText(text) * 3.0f / 2,
                y + radius / 3.0f,
                percent);
    }

    /**
     * A dimension that is not EXACTLY is shrunk toward the smaller available side so the dial
     * stays round. With startAngle 90, sin is 1, so height becomes the full available width plus
     * stroke and padding. With startAngle 0 the factor is 0.5, half of that.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        double availableWidth = widthSize - getPaddingLeft() - getPaddingRight() - Math.max(bgStrokeWidth, barStrokeWidth);
        double availableHeight = heightSize - getPaddingTop() - getPaddingBottom() - Math.max(bgStrokeWidth, barStrokeWidth);

        int width, height;
        if (widthMode != MeasureSpec.EXACTLY && availableWidth > availableHeight)
            width = getPaddingLeft() + (int) (availableHeight + 0.5) + Math.max(bgStrokeWidth, barStrokeWidth) + getPaddingRight();
        else
            width = widthSize;

        if (heightMode != MeasureSpec.EXACTLY && availableWidth < availableHeight)
            height = (int) (getPaddingTop() + (availableWidth + Math.max(bgStrokeWidth, barStrokeWidth)) * (1 + Math.sin(Math.PI * startAngle / 180)) / 2 + getPaddingBottom() + 0.5);
        else
            height = heightSize;

        setMeasuredDimension(width, height);
    }

    /**
     * Neither stroke setter invalidates or clears the cached diameter, so the new width shows on
     * the next draw against the old size.
     */
    public void setBarStrokeWidth(int barStrokeWidth) {
        this.barStrokeWidth = barStrokeWidth;
    }

    public void setBgColor(int bgColor) {
        if (this.bgColor != bgColor) {
            this.bgColor = bgColor;
            invalidate();
        }
    }

    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public void setProgress(int progress) {
        // The clamp keeps the arc from ever being empty or a full circle. At most 99 gives 360 *
        // 99 / 100 = 356 degrees.
        if (progress <= 0) {
            progress = 1;
        }
        if (progress >= 100) {
            progress = 99;
        }

        if (this.progress != progress) {
            // The colour is picked only when the value changes. With thresholds 30, 60, 90 and
            // colours A, B, C: 10 gives A, 40 gives B, 70 gives C and 95 gives C.
            if (progressThresholds != null && barColors != null && progressThresholds.size() != 0 && barColors.size() != 0) {
                // Below the first threshold the bar uses barColors[0]. Between thresholds i and
                // i+1 it uses barColors[i+1]; from the last threshold on, the last colour.
                if (progress >= (int) progressThresholds.get(0)) {
                    int idx = progressThresholds.size() - 2;
                    for (int i = 0; i < progressThresholds.size() - 1; ++i)
                        if (progress >= (int) progressThresholds.get(i) && progress < (int) progressThresholds.get(i + 1)) {
                            idx = i;
                            break;
                        }
                    setBarColor((int) barColors.get(idx + 1));
                } else
                    setBarColor((int) barColors.get(0));
            }

            this.progress = progress;
            // For example, progress 25 over the default 360-degree span gives a sweep of 90.
            sweepAngle = (sweepRange - startAngle) * progress / 100;
            invalidate();
        }
    }

    /**
     * Keys are sorted ascending and colours are stored in matching order, so {60: B, 30: A}
     * becomes thresholds [30, 60] and colours [A, B]. The new colours apply at the next progress
     * change.
     */
    public void setProgressColors(SparseIntArray sparseColors) {
        progressThresholds.clear();
        barColors.clear();
        for (int idx = 0; idx < sparseColors.size(); ++idx)
            progressThresholds.add(sparseColors.keyAt(idx));
        Collections.sort(progressThresholds);
        for (int idx = 0; idx < progressThresholds.size(); ++idx)
            barColors.add(sparseColors.get((int) progressThresholds.get(idx)));
    }

    public void setProgressListener(ProgressListener l) {
    }

    public void setProgressWithAnimation(int progress) {
        // Zero is applied directly, clamped to 1, with no animation.
        if (progress == 0) {
            setProgress(progress);
            return;
        }

        // Only one animation runs at a time; once animating is set, later non-zero requests return
        // here without being queued.
        if (animating)
            return;

        animating = true;

        // From 10 to 90 the distance is 80, so the split point is 10 + 72 = 82. The first animator
        // takes 80 * 75 / 8 = 750 ms and the second 80 * 45 / 8 = 450 ms.
        int middle;
        if (progress < getProgress())
            middle = getProgress() - Math.abs(progress - getProgress()) * 9 / 10;
        else
            middle = getProgress() + Math.abs(progress - getProgress()) * 9 / 10;

        int distance = Math.abs(progress - getProgress());

        ValueAnimator va = ValueAnimator.ofInt(getProgress(), middle);
        va.setDuration(distance * 75 / 8);
        va.setInterpolator(new LinearInterpolator());

        ValueAnimator va2 = ValueAnimator.ofInt(middle, progress);
        va2.setDuration(distance * 45 / 8);
        va2.setInterpolator(new LinearInterpolator());

        va2.addUpdateListener(new ProgressAnimatorListener(0, ArcProgressView.this));
        va2.addListener(new AnimatorEndListener(0, ArcProgressView.this));

        va.addUpdateListener(new ProgressAnimatorListener(1, ArcProgressView.this));
        // The first animator's end listener holds va2, and va2's listeners hold this view, so only
        // va is started here.
        va.addListener(new AnimatorEndListener(1, va2));
        va.start();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;

        // This keeps the span at 540 - 2 * startAngle: 360 for 90, or 270 for 135. It neither
        // recomputes sweepAngle nor redraws.
        this.sweepRange = 540 - startAngle;
    }

    public void setTransparent(int transparent) {
        this.transparent = transparent;
    }
}
