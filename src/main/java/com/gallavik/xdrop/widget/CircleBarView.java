/*
 * Draws a ring gauge: a full background ring, a progress arc sized from a used/free ratio, and the
 * formatted total as centred text. Paints depend on the stroke width and diameter, so they are
 * rebuilt when these change: in initPaints and again for the text paint in every onMeasure.
 * onMeasure fixes arcDiameter, and setCircleData updates sweepAngle and centerText and requests a
 * redraw that reads all three.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.CircleBarViewRunnable;
import com.gallavik.xdrop.SizeFormatter;

public class CircleBarView extends View {

  public int progressWidth = 9;
  /**
   * Zero until the first onMeasure, so a text paint built before then has size zero.
   */
  public int arcDiameter = 0;
  public int sweepAngle = 0;
  /**
   * -90 rotates the canvas so arc angle 0 sits at the top and progress grows clockwise from there.
   */
  public int startAngle = -90;
  public String centerText;
  public float textSize;
  public Paint progressPaint;
  public Paint backgroundPaint;
  public Paint textPaint;
  public Context context;

  public CircleBarView(Context context) {
    super(context);
    initView(context);
  }

  public CircleBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CircleBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initView(context);
  }

  /**
   * context must be stored before initPaints, which resolves colours through it.
   */
  public final void initView(Context context) {
    this.context = context;
    sweepAngle = 0;
    centerText = "0.00MB";
    startAngle = -90;

    initPaints();
  }

  public final Paint createStrokePaint(int color) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(color);
    paint.setStrokeWidth(progressWidth);
    return paint;
  }

  public final Paint createTextPaint(int color) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(color);
    // Text height is a fifth of the ring diameter, e.g. 35.4 for a diameter of 177; it is kept in
    // a field because onDraw places the baseline with it.
    textSize = arcDiameter * 0.2f;
    paint.setTextSize(textSize);
    return paint;
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(Color.TRANSPARENT);

    float x = getPaddingLeft() + (getMeasuredWidth()
        - getPaddingLeft()
        - getPaddingRight()) / 2f;
    float y = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    float radius = arcDiameter / 2f;
    canvas.rotate(startAngle, x, y);
    RectF rec = new RectF(x - radius, y - radius, x + radius, y + radius);
    // The background ring spans all 360 degrees and is drawn first so the progress arc paints over
    // it.
    canvas.drawArc(rec, sweepAngle - 1, 360, false, backgroundPaint);
    canvas.drawArc(rec, 0, sweepAngle, false, progressPaint);
    canvas.save();
    // Undo the rotation so the text is drawn upright
    canvas.rotate(-startAngle, x, y);
    float fontWidth = textPaint.measureText(centerText);
    // The baseline is pushed down by a quarter of the text size plus 2 px so the glyphs sit near
    // the vertical centre.
    canvas.drawText(centerText, x - fontWidth / 2, y + textSize / 4 + 2, textPaint);
  }

  @Override public void onFinishInflate() {
    post(new CircleBarViewRunnable(this));
    super.onFinishInflate();
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // Space left after padding and a stroke on each side; e.g. 200 px wide, no padding, 9 px
    // stroke leaves 182, and with a larger height the diameter becomes 182 - 5 = 177.
    double widthCount = width - getPaddingLeft() - getPaddingRight() - progressWidth * 2;
    double heightCount = height - getPaddingTop() - getPaddingBottom() - progressWidth * 2;

    // Shrink the non-exact dimension to keep the circle square
    if (widthSpecMode != MeasureSpec.EXACTLY && widthCount > heightCount) {
      int tmpHeight = (int) (heightCount + 0.5);
      int widthSize = tmpHeight + progressWidth + getPaddingLeft() + getPaddingRight();
      width = widthSize;
    }
    if (heightSpecMode != MeasureSpec.EXACTLY && widthCount < heightCount) {
      int heightSize = (int) widthCount + progressWidth + getPaddingTop() + getPaddingBottom();
      height = heightSize;
    }
    arcDiameter = (int) Math.min(widthCount, heightCount);
    arcDiameter -= 5;
    textPaint = createTextPaint(Color.GRAY);

    setMeasuredDimension(width, height);
  }

  public void setCircleData(long used, long free) {
    long total = used + free;
    // A zero total would divide by zero, so the arc is drawn empty instead.
    if (total != 0) {
      // Computed in long before dividing. For example, 1 used and 3 free gives 90 degrees.
      sweepAngle = (int) (used * 360 / total);
    } else {
      sweepAngle = 0;
    }
    centerText = SizeFormatter.formatSize(total);
    invalidate();
  }

  public void setProgressWidth(int progressWidth) {
    this.progressWidth = progressWidth;
    // Stroke width is fixed into each Paint when it is created, so the paints must be rebuilt.
    initPaints();
    invalidate();
  }

  public void setStartAngle(int startAngle) {
    // No redraw is requested here; the new angle shows on the next draw.
    this.startAngle = startAngle;
  }

  public final void initPaints() {
    progressPaint = createStrokePaint(context.getResources().getColor(2130968766));
    backgroundPaint = createStrokePaint(context.getResources().getColor(2130968765));
    textPaint = createTextPaint(Color.GRAY);
  }
}
