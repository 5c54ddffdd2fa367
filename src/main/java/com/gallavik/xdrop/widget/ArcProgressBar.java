/*
 * Draws a circular progress indicator: a translucent white disc, a background ring, a bar arc from
 * startAngle clockwise whose sweep grows with progress, round dots capping both arc ends, and the
 * number in the middle followed by a smaller "%". setProgress keeps the value in 1..99, derives
 * sweepAngle from it and picks the bar color from thresholds set by setProgressColors.
 * setProgressWithAnimation builds two linear ValueAnimators, and the end listener of the first is
 * given the second. setStartAngle ties the end angle to the start so the arc stays symmetric about
 * the top, and onMeasure can trim height below the arc ends. Every ring and fill is drawn with one
 * shared Paint that getPaint resets and reconfigures for each step.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.AnimatorEndListener;
import com.gallavik.xdrop.ArcPaintType;
import com.gallavik.xdrop.ProgressAnimatorListener;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.ProgressListener;

import java.util.ArrayList;
import java.util.Collections;

public class ArcProgressBar extends View {
    public int bgStrokeWidth;
    public int barStrokeWidth;
    public int bgColor;
    public int barColor;
    /**
     * Angles are in degrees, clockwise from the positive x axis as Canvas.drawArc uses them;
     * endAngle - startAngle is the sweep that progress 100 would fill.
     */
    public int startAngle;
    public int sweepAngle;
    public int endAngle;
    /**
     * Starts at 0, outside the 1..99 range setProgress keeps, so the first setProgress in
     * initialize always counts as a change.
     */
    public int progress;
    /**
     * Zero means onDraw derives the size from the measured view on the first draw and keeps it
     * after that.
     */
    public int diameter;
    /**
     * Used only by the two translucent cases in getPaint.
     */
    public int transparency;
    /**
     * While true, further non-zero animation requests are ignored.
     */
    public boolean animating;
    public int textPadding;
    public Paint paint;
    public Paint textPaint;
    /**
     * colorList[i] is the color keyed by colorThresholds[i], and colorThresholds is sorted
     * ascending.
     */
    public ArrayList<Integer> colorList;
    public ArrayList<Integer> colorThresholds;
    public Paint fillPaint;

    public ArcProgressBar(Context context) {
        super(context);
        this.bgStrokeWidth = 9;
        this.barStrokeWidth = 9;
        // -1 as an ARGB int is opaque white.
        this.bgColor = -1;
        this.barColor = -1;
        this.startAngle = 90;
        this.sweepAngle = 0;
        this.endAngle = this.startAngle + 360;
        this.diameter = 0;
        this.transparency = 127;
        this.initialize();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bgStrokeWidth = 9;
        this.barStrokeWidth = 9;
        this.bgColor = -1;
        this.barColor = -1;
        this.startAngle = 90;
        this.sweepAngle = 0;
        this.endAngle = this.startAngle + 360;
        this.diameter = 0;
        this.transparency = 127;
        this.initialize();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bgStrokeWidth = 9;
        this.barStrokeWidth = 9;
        this.bgColor = -1;
        this.barColor = -1;
        this.startAngle = 90;
        this.sweepAngle = 0;
        this.endAngle = this.startAngle + 360;
        this.diameter = 0;
        this.transparency = 127;
        this.initialize();
    }

    /**
     * Repaints only when the color actually changes.
     */
    private void setBarColor(int color) {
        if(this.barColor != color) {
            this.barColor = color;
            this.invalidate();
        }

    }

    public final void initialize() {
        this.colorThresholds = new ArrayList<>();
        this.colorList = new ArrayList<>();
        this.bgStrokeWidth = 9;
        this.barStrokeWidth = 9;
        // Clamped to 1, so the arc starts at 3 of 360 degrees rather than empty.
        this.setProgress(0);
        this.setStartAngle(this.startAngle);
        // A target of 0 takes the immediate path, so no animator starts here.
        this.setProgressWithAnimation(0);
        this.setBackgroundColor(0);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        Context context = this.getContext();
        Paint digitPaint = this.textPaint;
        if(context != null && digitPaint != null) {
            try {
                // If the asset font can't be loaded, the error is swallowed and the number keeps
                // the default typeface.
                digitPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/digit.ttf"));
            } catch (Throwable e) {
                ;
            }
        }

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(-1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAlpha(110);
        this.textPadding = DensityUtil.dpToPx(1.5F);
    }

    public int getBarColor() {
        return this.barColor;
    }

    public int getProgress() {
        // Gives the value back from sweepAngle, so integer truncation can lower it. For example,
        // progress 33 gives sweep 118, and 118 * 100 / 360 = 32.
        return this.progress >= 99?99:this.sweepAngle * 100 / (this.endAngle - this.startAngle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fits the larger stroke inside the padded area. For example, 200x150 with no padding and
        // stroke 9 gives min(191, 141) = 141.
        if(this.diameter == 0) {
            this.diameter = (int)Math.min((double)(this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - Math.max(this.bgStrokeWidth, this.barStrokeWidth)), (double)(this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom() - Math.max(this.bgStrokeWidth, this.barStrokeWidth)));
        }

        canvas.drawColor(0);
        float halfWidth = (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2.0F;
        float left = this.getPaddingLeft();
        float halfHeight = (this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 2.0F;
        float top = this.getPaddingTop();
        float radius = this.diameter / 2.0F;
        // Lines up the outer edges of the two rings. With bar 9 and background 5, bgRadius is r +
        // 2, so both outer edges sit at r + 4.5.
        float bgRadius = radius + (this.barStrokeWidth - this.bgStrokeWidth) / 2.0F;
        canvas.drawCircle(halfWidth + left, halfHeight + top, bgRadius, this.fillPaint);
        // The ring is drawn after the translucent fill so it stays on top of the disc.
        canvas.drawCircle(halfWidth + left, halfHeight + top, bgRadius, this.getPaint(ArcPaintType.PROGRESS_BG));
        RectF arcBounds = new RectF(left + halfWidth - radius, top + halfHeight - radius, left + halfWidth + radius, top + halfHeight + radius);
        canvas.drawArc(arcBounds, this.startAngle, this.sweepAngle, false, this.getPaint(ArcPaintType.PROGRESS));
        // Round caps at both ends of the arc
        canvas.drawCircle((float)((double)(halfWidth + left) + radius * Math.cos(this.startAngle * 3.141592653589793D / 180.0D)), (float)((double)(halfHeight + top) + radius * Math.sin(this.startAngle * 3.141592653589793D / 180.0D)), this.barStrokeWidth / 2.0F, this.getPaint(ArcPaintType.FILL_PROGRESS));
        // Adding sin to y places the dot below the center for angles between 0 and 180, matching
        // the clockwise direction drawArc uses on a canvas whose y axis points down.
        canvas.drawCircle((float)((double)(halfWidth + left) + radius * Math.cos((this.startAngle + this.sweepAngle) * 3.141592653589793D / 180.0D)), (float)((double)(halfHeight + top) + radius * Math.sin((this.startAngle + this.sweepAngle) * 3.141592653589793D / 180.0D)), this.barStrokeWidth / 2.0F, this.getPaint(ArcPaintType.FILL_PROGRESS));
        String text = Integer.toString(this.progress);
        this.textPaint.setColor(this.barColor);
        float textSize = this.diameter * 0.4F;
        this.textPaint.setTextSize(textSize);
        // The baseline sits a third of the radius below the center, so the tall digits land around
        // the middle of the circle.
        float textY = radius / 3.0F + (halfHeight + top);
        canvas.drawText(text, (halfWidth + left) - this.textPaint.measureText(text) / 2.0F - this.textPadding, textY, this.textPaint);
        // getPaint returns the shared paint after a reset, so the "%" is drawn in the default
        // typeface rather than the digit font.
        this.paint = this.getPaint(ArcPaintType.PROGRESS_TEXT);
        this.paint.setTextSize(textSize / 3.0F);
        // At a third of the size, the number's width times 1.5 is about half its full-size width,
        // which puts the "%" near the right edge of the number.
        canvas.drawText("%", this.paint.measureText(text) * 3.0F / 2.0F + (halfWidth + left), textY, this.paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        double availableWidth = width - this.getPaddingLeft() - this.getPaddingRight() - Math.max(this.bgStrokeWidth, this.barStrokeWidth);
        double availableHeight = height - this.getPaddingTop() - this.getPaddingBottom() - Math.max(this.bgStrokeWidth, this.barStrokeWidth);
        // Without an exact width, a wide box shrinks to a square around the circle. For example,
        // 300 by 200 with stroke 9 and no padding gives width 191 + 9 = 200.
        if(widthMode != MeasureSpec.EXACTLY && availableWidth > availableHeight) {
            width = (int)(availableHeight + 0.5D) + Math.max(this.bgStrokeWidth, this.barStrokeWidth) + this.getPaddingLeft() + this.getPaddingRight();
        }

        // With startAngle 135 and width 200, stroke 9 and no padding, the height is (1 + 0.707) *
        // 200 / 2 + 0.5, which truncates to 171 instead of 200.
        if(heightMode != MeasureSpec.EXACTLY && availableWidth < availableHeight) {
            // Only the part of the circle down to the start angle needs vertical space
            height = (int)((1.0D + Math.sin(this.startAngle * 3.141592653589793D / 180.0D)) * (availableWidth + Math.max(this.bgStrokeWidth, this.barStrokeWidth)) / 2.0D + this.getPaddingTop() + this.getPaddingBottom() + 0.5D);
        }

        this.setMeasuredDimension(width, height);
    }

    /**
     * Neither stroke setter nor setDiameter calls invalidate, so the change shows on the next
     * redraw.
     */
    public void setBarStrokeWidth(int width) {
        this.barStrokeWidth = width;
    }

    public void setBgColor(int color) {
        if(this.bgColor != color) {
            this.bgColor = color;
            this.invalidate();
        }

    }

    public void setBgStrokeWidth(int width) {
        this.bgStrokeWidth = width;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public void setProgress(int value) {
        // Values of 0 or less become 1 and values of 100 or more become 99, so the arc is never
        // empty or closed.
        if(value <= 0) {
            value = 1;
        }

        if(value >= 100) {
            value = 99;
        }

        if(this.progress != value) {
            // The color comes from the smallest threshold above the value, or the last color if
            // there is none. With thresholds 30, 60 and 90 keyed to A, B and C: 10 gives A, 30 and
            // 45 give B, 75 gives C, and 95 gives C.
            if(this.colorThresholds != null && this.colorList != null && this.colorThresholds.size() != 0 && this.colorList.size() != 0) {
                if(value >= ((Integer)this.colorThresholds.get(0)).intValue()) {
                    int index = 0;

                    while(true) {
                        // Past the last pair, index becomes size - 2, so colorList[index + 1] is
                        // the last color. With one threshold this is index -1, which reads
                        // colorList[0].
                        if(index >= this.colorThresholds.size() - 1) {
                            index = this.colorThresholds.size() - 2;
                            break;
                        }

                        if(value >= ((Integer)this.colorThresholds.get(index)).intValue() && value < ((Integer)this.colorThresholds.get(index + 1)).intValue()) {
                            break;
                        }

                        ++index;
                    }

                    this.setBarColor(((Integer)this.colorList.get(index + 1)).intValue());
                } else {
                    this.setBarColor(((Integer)this.colorList.get(0)).intValue());
                }
            }

            this.progress = value;
            // For example, 50 over the 360-degree span gives 180, and over a 270-degree span it
            // gives 135.
            this.sweepAngle = (this.endAngle - this.startAngle) * value / 100;
            this.invalidate();
        }

    }

    /**
     * Colors are only reapplied when the progress value next changes.
     */
    public void setProgressColors(SparseIntArray colors) {
        this.colorThresholds.clear();
        this.colorList.clear();

        int i;
        for(i = 0; i < colors.size(); ++i) {
            int threshold = colors.keyAt(i);
            this.colorThresholds.add(Integer.valueOf(threshold));
        }

        // Sorting keeps the pair search in setProgress in ascending order, and each color is then
        // looked up by its key so the two lists stay aligned.
        Collections.sort(this.colorThresholds);

        for(i = 0; i < this.colorThresholds.size(); ++i) {
            this.colorList.add(Integer.valueOf(colors.get(((Integer)this.colorThresholds.get(i)).intValue())));
        }

    }

    public void setProgressListener(ProgressListener listener) {}

    public void setProgressWithAnimation(int target) {
        if(target == 0) {
            this.setProgress(target);
        } else {
            // A request made while animating is dropped, not queued.
            if(this.animating) {
                return;
            }

            this.animating = true;
            // The first animation covers 90% of the distance, the second one the rest
            int intermediate;
            // The first animator covers 90% of the distance in either direction, and integer
            // division rounds it toward the start.
            if(target < this.getProgress()) {
                intermediate = this.getProgress() - Math.abs(target - this.getProgress()) * 9 / 10;
            } else {
                intermediate = this.getProgress() + Math.abs(target - this.getProgress()) * 9 / 10;
            }

            // The run takes 15 ms per percentage point. From 0 to 80 the intermediate is 72 and
            // the duration 1200 ms: 750 ms for 72 points, then 450 ms for the last 8, so it slows
            // near the target.
            int duration = Math.abs(target - this.getProgress()) * 15;
            ValueAnimator firstAnimator = ValueAnimator.ofInt(new int[]{this.getProgress(), intermediate});
            firstAnimator.setDuration(duration * 5 / 8);
            firstAnimator.setInterpolator(new LinearInterpolator());
            ValueAnimator secondAnimator = ValueAnimator.ofInt(new int[]{intermediate, target});
            secondAnimator.setDuration(duration * 3 / 8);
            secondAnimator.setInterpolator(new LinearInterpolator());
            secondAnimator.addUpdateListener(new ProgressAnimatorListener(0, this));
            secondAnimator.addListener(new AnimatorEndListener(0, this));
            firstAnimator.addUpdateListener(new ProgressAnimatorListener(1, this));
            firstAnimator.addListener(new AnimatorEndListener(1, secondAnimator));
            firstAnimator.start();
        }

    }

    public void setStartAngle(int angle) {
        this.startAngle = angle;
        // Keeps the arc symmetric about the top. Start 90 spans 360 degrees (90 to 450), while
        // start 135 spans 270 degrees (135 to 405, passing 270 at the top).
        this.endAngle = 540 - this.startAngle;
    }

    public void setTransparent(int alpha) {
        this.transparency = alpha;
    }

    /**
     * Each call resets the single shared paint, so a returned paint must be used before the next
     * call.
     */
    public final Paint getPaint(ArcPaintType type) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        // Chooses by ordinal. Cases 0 and 5 are background-color strokes and cases 1 and 4
        // bar-color strokes, with 4 and 5 taking the transparency alpha; cases 2 and 3 are
        // default-style fills in the bar color.
        switch(type.ordinal()) {
            case 0:
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.bgStrokeWidth);
                this.paint.setColor(this.bgColor);
                break;
            case 1:
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.barStrokeWidth);
                this.paint.setColor(this.barColor);
                break;
            case 2:
            case 3:
                this.paint.setColor(this.barColor);
                break;
            case 4:
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(this.barColor);
                this.paint.setStrokeWidth(this.barStrokeWidth);
                // setAlpha after setColor replaces the color's own alpha.
                this.paint.setAlpha(this.transparency);
                break;
            case 5:
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.bgStrokeWidth);
                this.paint.setColor(this.bgColor);
                this.paint.setAlpha(this.transparency);
                break;
        }

        return this.paint;
    }
}
