/*
 * Draws the scan overlay: a translucent mask outside the rectangle from AppUtils.getDialogRect(),
 * L-shaped corner marks, a centred label below the rectangle, and a glowing laser line that sweeps
 * downward. Colours and label settings are read once from XML attributes in the constructor. Each
 * onDraw advances the laser and schedules another invalidate of the rectangle 10 ms later, so
 * drawing repeats for as long as a rectangle is available. When getDialogRect() returns null,
 * nothing is drawn and the loop stops.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.AppUtils;

public final class ViewfinderView extends View {
    public final Paint paint;
    public final int maskColor;
    public final int cornerColor;
    public final int laserColor;
    public final int labelTextColor;
    public final String labelText;
    public final float labelTextSize;
    public final float labelTextMarginTop;
    /**
     * Static, so every instance shares one sweep position. Both are seeded from the rectangle on
     * the first draw where either is still 0.
     */
    public static int laserTop, laserBottom;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        // Each colour falls back to its literal default when the attribute is missing; label size
        // and margin are read as pixel dimensions.
        laserColor = typedArray.getColor(R.styleable.ViewfinderView_laser_color, 0x0000FF00);
        cornerColor = typedArray.getColor(R.styleable.ViewfinderView_corner_color, 0x0000FF00);
        typedArray.getColor(R.styleable.ViewfinderView_frame_color, 0x00FFFFFF);
        maskColor = typedArray.getColor(R.styleable.ViewfinderView_mask_color, 0x60000000);
        typedArray.getColor(R.styleable.ViewfinderView_result_color, 0xB0000000);
        labelTextColor = typedArray.getColor(R.styleable.ViewfinderView_label_text_color, 0x90FFFFFF);
        labelText = typedArray.getString(R.styleable.ViewfinderView_label_text);
        labelTextSize = typedArray.getDimension(R.styleable.ViewfinderView_label_text_size, 36f);
        labelTextMarginTop = typedArray.getDimension(R.styleable.ViewfinderView_label_text_margin_top, 0f);
        // The TypedArray must be recycled after reading; later code uses only the values copied
        // into fields.
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Returns the current scan rectangle's width, or 0 when there is none.
     */
    public int getRectWidth() {
        Rect frame = AppUtils.getDialogRect();
        if (frame == null)
            return 0;
        return frame.width();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Rect frame = AppUtils.getDialogRect();
        if (frame == null)
            return;
        if (laserTop == 0 || laserBottom == 0) {
            laserTop = frame.top;
            laserBottom = frame.bottom;
        }
        final int width = getWidth();
        final int height = getHeight();
        paint.setColor(maskColor);
        // The mask is four strips: full-width bands above and below the frame, and side bands
        // between them. The right and bottom bands start one pixel past the frame edge.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left,
                frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top,
                width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width,
                height, paint);
        // Each corner mark is two overlapping rectangles sharing the corner, one 10 by 50 px and
        // one 50 by 10 px, eight rectangles in all.
        paint.setColor(cornerColor);
        canvas.drawRect(frame.left, frame.top,
                frame.left + 10, frame.top + 50, paint);
        canvas.drawRect(frame.left, frame.top,
                frame.left + 50, frame.top + 10, paint);
        canvas.drawRect(frame.right - 10, frame.top,
                frame.right, frame.top + 50, paint);
        canvas.drawRect(frame.right - 50, frame.top,
                frame.right, frame.top + 10, paint);
        canvas.drawRect(frame.left, frame.bottom - 10,
                frame.left + 50, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - 50,
                frame.left + 10, frame.bottom, paint);
        canvas.drawRect(frame.right - 10, frame.bottom - 50,
                frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - 50, frame.bottom - 10,
                frame.right, frame.bottom, paint);
        paint.setColor(labelTextColor);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float middleX = frame.left + (frame.width() >> 1);
        // The baseline sits 75 px plus the XML margin below the frame; with CENTER alignment the
        // text is centred on middleX.
        float y = frame.bottom + 75f + labelTextMarginTop;
        canvas.drawText(labelText, middleX, y, paint);
        paint.setColor(laserColor);
        int centerX = frame.left + frame.width() / 2;
        // The gradient centre is the vertical middle of the 10 px-tall oval drawn at laserTop.
        int centerY = laserTop + 5;
        int color1 = laserColor;
        // This keeps the RGB of laserColor and sets alpha to 0x20, for example 0xFF00FF00 ->
        // 0x2000FF00, whatever the alpha of laserColor.
        int color2 = 0x20000000
                | (laserColor & 0x00FFFFFF);
        // Radius is 360 px with MIRROR tiling, so past that radius the colour fades back and forth
        // instead of stopping.
        paint.setShader(new RadialGradient(centerX, centerY, 360, color1,
                color2, Shader.TileMode.MIRROR));

        // Moves 5 px per frame. With top 400 and bottom 900, the oval is drawn at 400, 405 … 900
        // (101 frames); laserTop then becomes 905, and the next frame only resets it to 400
        // without drawing.
        if (laserTop <= laserBottom) {
            canvas.drawOval(new RectF(frame.left + 20, laserTop, frame.right
                    - 20, laserTop + 10), paint);
            laserTop += 5;
        } else {
            laserTop = frame.top;
        }
        // Cleared so the next draw's mask and corner rectangles use plain colours rather than this
        // gradient.
        paint.setShader(null);
        // Only the frame region is invalidated, which keeps the laser moving without redrawing the
        // whole view.
        postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
    }
}
