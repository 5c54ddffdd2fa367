/*
 * Fills a horizontal bar with a gradient from the left edge to a fraction of the width, on a scale
 * where 1,000,000 means full. setProgress throttles incoming values and starts a 120 ms animator
 * from the current value toward the new one, passing the target to the update and end listeners;
 * onDraw reads only currentValue.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import android.animation.ValueAnimator;
import com.gallavik.xdrop.ProgressEndListener;
import com.gallavik.xdrop.ProgressUpdateListener;

public class CustomProgressBar extends View {

  public Paint paint;
  public RectF rect;
  public int value;
  public int currentValue;
  public long lastUpdateTime;

  public CustomProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  public CustomProgressBar(Context context) {
    super(context);
    initPaint();
  }

  public final void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    rect = new RectF();
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  @Override public void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    // Progress is expressed in millionths of the full width
    float right = currentValue * 1.0f * width / (1000 * 1000);
    // The gradient ends at right, so the colour ramp stretches with the filled part.
    LinearGradient shader =
        new LinearGradient(0, 0, right, height, 0xFF184DB8, 0x886EEDFF,
            Shader.TileMode.CLAMP);
    rect.set(0, 0, right, height);
    paint.setShader(shader);
    canvas.drawRect(rect, paint);
  }

  public void setProgress(int value) {
    long time = System.currentTimeMillis();
    // Throttle updates to at most one every 200 ms; the completion value always goes through
    if ((time < lastUpdateTime + 200 && value < 1000 * 1000) || this.value == value) {
      return;
    }
    lastUpdateTime = time;
    // Once full has been reached, the next accepted call resets the bar to empty and drops the new
    // value instead of animating.
    if (this.value >= 1000 * 1000) {
      this.value = currentValue = 0;
      invalidate();
      return;
    }
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { this.value, value });
    animator.setDuration(120);
    animator.addUpdateListener(new ProgressUpdateListener(this, value));
    animator.addListener(new ProgressEndListener(this, value));
    animator.start();
  }
}
