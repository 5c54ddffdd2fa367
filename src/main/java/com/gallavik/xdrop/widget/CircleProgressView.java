/*
 * Draws a ring split into a sent arc and a received arc in proportion to two byte counts, with the
 * formatted total centred inside. onMeasure derives viewDiameter from the space left after padding
 * and stroke and rebuilds the text paint, whose size depends on that diameter. setCircleData turns
 * the counts into sendAngle and centerText and requests a redraw. onDraw rotates the canvas by
 * startAngle so arc angle zero lands at the start point, draws both arcs, and rotates back before
 * drawing the text.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.DispatchRunnable;
import com.gallavik.xdrop.SizeFormatter;

public class CircleProgressView extends View {
	public Context ctx;

	public Paint textPaint;
	public Paint sendPaint;
	public Paint receivePaint;
	/**
	 * Shared by both ring paints; setProgressWidth changes it and rebuilds them.
	 */
	public int strokeWidth = 9; // 画笔粗细
	/**
	 * Length of the sent arc in degrees, from 0 to 360.
	 */
	public int sendAngle = 0; // 进度条（角度）

	public int viewDiameter = 0; // 直径
	public String centerText; // 中心显示文本
	public float textSize; // 字体大小

	public int startAngle = -90; // 开始角度（0°为时钟三点）

	public final Paint createTextPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		// onDraw also reads textSize for the baseline, so it must be recomputed whenever
		// viewDiameter changes; a diameter of 200 gives 40.
		textSize = viewDiameter * 0.2f; // 字体大小为直径的1/5
		paint.setTextSize(textSize);
		return paint;
	}

	public final void initPaints() {
		// Called from every constructor before any measure pass, when viewDiameter is still 0, so
		// the text size is 0 until onMeasure rebuilds the text paint.
		int sendColor = ctx.getResources().getColor(R.color.history_send_color);
		sendPaint = new Paint();
		sendPaint.setAntiAlias(true);
		sendPaint.setStyle(Paint.Style.STROKE);
		sendPaint.setColor(sendColor);
		sendPaint.setStrokeWidth(strokeWidth);

		int receiveColor = ctx.getResources().getColor(R.color.history_receive_color);
		receivePaint = new Paint();
		receivePaint.setAntiAlias(true);
		receivePaint.setStyle(Paint.Style.STROKE);
		receivePaint.setColor(receiveColor);
		receivePaint.setStrokeWidth(strokeWidth);

		textPaint = createTextPaint();
	}

	public final void init(Context context) {
		ctx = context;
		sendAngle = 0;
		// Shown until setCircleData is first called.
		centerText = "0.00MB";
		startAngle = -90;
		initPaints();
	}

	public CircleProgressView(Context context) {
		super(context);
		init(context);
	}
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// Get paddings.
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		// progress
		float left = paddingLeft + ((getMeasuredWidth() - paddingLeft - paddingRight) / 2f); // 圆心横坐标
		float top = paddingTop + ((getMeasuredHeight() - paddingTop - paddingBottom) / 2f); // 圆心纵坐标

		float radius = viewDiameter / 2f;
		// Rotating about the circle centre lets the arcs below start at angle 0 and still begin at
		// startAngle.
		canvas.rotate(startAngle, left, top);
		RectF oval = new RectF(left - radius, top - radius,
				left + radius, top + radius);
		// The receive colour covers the whole ring, starting one degree before the end of the sent
		// arc; the sent arc drawn next covers its part.
		canvas.drawArc(oval, sendAngle - 1, 360, false, receivePaint);
		canvas.drawArc(oval, 0, sendAngle, false, sendPaint);

		// text
		canvas.save();
		// Undoes the ring rotation so the text is drawn level.
		canvas.rotate(-startAngle, left, top);
		float textWidth = textPaint.measureText(centerText);
		// Centred horizontally by measured width; the baseline sits a quarter of the text size
		// plus 2 px below the centre.
		canvas.drawText(centerText, left - (textWidth / 2), top + (textSize / 4) + 2, textPaint);
	}

	@Override
	public final void onFinishInflate() {
		// Queued on the view's message queue, so it runs after inflation has finished.
		post(new DispatchRunnable(3, this));
		super.onFinishInflate();
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getMode(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec);

		final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Space left after padding and one stroke width on each side.
		double width = sizeWidth - getPaddingLeft() - getPaddingRight() - (strokeWidth * 2);
		double height = sizeHeight - getPaddingTop() - getPaddingBottom() - (strokeWidth * 2);

		int resultWidth;
		// An EXACTLY spec keeps the given size; otherwise the longer side shrinks toward the
		// shorter. For AT_MOST 300x200 with no padding and stroke 9, width is 282 and height 182,
		// so the result is 191 wide and 200 high.
		if (w == MeasureSpec.EXACTLY) {
			resultWidth = sizeWidth;
		} else if (width <= height) {
			resultWidth = sizeWidth;
		} else {
			resultWidth = (int) (height + 0.5) + strokeWidth;
			resultWidth += getPaddingLeft() + getPaddingRight(); // Be careful of padding.
		}
		int resultHeight;
		if (h == MeasureSpec.EXACTLY) {
			resultHeight = sizeHeight;
		} else if (width >= height) {
			resultHeight = sizeHeight;
		} else {
			resultHeight = (int) width + strokeWidth;
			resultHeight += getPaddingTop() + getPaddingBottom(); // Be careful of padding.
		}
		// 减5避免因为精确度不够导致绘制被截断，显示区域为圆形
		viewDiameter = (int) Math.min(width, height) - 5;
		// In that example viewDiameter is min(282, 182) - 5 = 177, and the text paint is rebuilt
		// for the new size.
		textPaint = createTextPaint();
		setMeasuredDimension(resultWidth, resultHeight);
	}

	/**
	 * sendAngle = sendBytes * 360 / total in long integer division, so 1 sent out of 3 bytes gives
	 * 120. A zero total gives 0 instead of dividing by zero.
	 */
	public void setCircleData(long sendBytes, long receiveBytes) {
		long total = receiveBytes + sendBytes;
		if (total != 0)
			sendAngle = (int) (sendBytes * 360 / total);
		else
			sendAngle = 0;
		this.centerText = SizeFormatter.formatSize(total);
		invalidate();
	}

	public void setProgressWidth(int width) {
		this.strokeWidth = width;
		// Both ring paints are rebuilt to pick up the new stroke width.
		initPaints();
		invalidate();
	}

	public void setStartAngle(int startAngle) {
		// There is no invalidate here, so the new angle shows at the next redraw.
		this.startAngle = startAngle;
	}
}
