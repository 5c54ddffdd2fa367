/*
 * Transparent surface, drawn on top, that paints the scanner overlay each frame from QrCamera's
 * framing rectangle. It shows either a captured result bitmap, or an outline, the candidate points
 * gathered since the last frame and a moving laser line. addPossibleResultPoint and the point swap
 * in drawFrame both lock this object. Points drawn in one frame are redrawn smaller and at half
 * alpha in the next, then dropped.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.gallavik.xdrop.QrCamera;
import com.gallavik.xdrop.ScanPoint;

import java.util.Collection;
import java.util.HashSet;

// A view with surface, used to draw finder
public class FinderSurfaceView extends BaseSurfaceView {
    public Paint paint;
    public int scanLineOffset = 0;
    /**
     * Laser thickness in pixels; initialize replaces the initial 6 with a dimension resource.
     */
    public int scanLineHeight = 6;
    public Bitmap resultBitmap;
    public int cornerColor;
    public int laserColor;
    public int pointColor;

    /**
     * possiblePoints collects points between frames; lastPoints holds the set drawn in the
     * previous frame.
     */
    public Collection possiblePoints;
    public Collection lastPoints;

    public FinderSurfaceView(Context context) {
        super(context);
        initialize();
    }

    public FinderSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public FinderSurfaceView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize();
    }

    public final void initialize() {
        setDrawDuration(16L);
        // The transparent format and top Z-order let the camera preview show through beneath the
        // overlay.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        paint = new Paint();
        Resources resources = getResources();

        scanLineHeight =
            resources.getDimensionPixelSize(2131034428);

        cornerColor = resources.getColor(2130968835);
        laserColor = resources.getColor(2130968836);
        pointColor = resources.getColor(2130968803);
        possiblePoints = new HashSet(5);
    }

    /**
     * Synchronized like the swap in drawFrame, so a point cannot be added to a set while that set
     * is being taken for drawing.
     */
    public synchronized void addPossibleResultPoint(ScanPoint point) {
        possiblePoints.add(point);

    }
    @Override
    public void drawFrame(Canvas canvas) {

        // Check the camera
        if (QrCamera.instance == null) {
            return;
        }

        Rect frame = QrCamera.instance.getFramingRect();
        if (frame == null) {
            return ;
        }

        // Each frame first clears the whole canvas to transparent, so nothing from earlier frames
        // remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xff);
            canvas.drawBitmap(
                    resultBitmap, frame.left, frame.top, paint);
        } else {
            // Draw the viewfinder rectangle, plus corner brackets
            paint.setColor(cornerColor);

            // Four bars outline the frame. The top and bottom bars are 2 px tall and the left and
            // right bars 2 px wide; the right and bottom bars reach one pixel past the frame edge.
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1,
                    paint);

            synchronized (this) {
                Collection currentPoints = possiblePoints;
                Collection lastPoints = this.lastPoints;
                // An empty set clears lastPoints, so old points vanish after one idle frame.
                // Otherwise the set is swapped for a fresh one and kept as lastPoints.
                if (currentPoints.isEmpty()) {
                    this.lastPoints = null;
                } else {
                    possiblePoints = new HashSet(5);
                    this.lastPoints = currentPoints;
                    paint.setAlpha(0xff);
                    paint.setColor(pointColor);
                    for (ScanPoint point : (Collection<ScanPoint>) currentPoints) {
                        // Point coordinates are relative to the frame's top-left corner.
                        canvas.drawCircle(frame.left + point.x, frame.top + point.y, 6.0f, paint);
                    }
                }
                // lastPoints here is the local copy taken before the swap, so the previous frame's
                // points are drawn at half alpha with radius 3.
                if (lastPoints != null) {
                    paint.setAlpha(0x7f);
                    paint.setColor(pointColor);
                    for (ScanPoint point : (Collection<ScanPoint>) lastPoints) {
                        canvas.drawCircle(frame.left + point.x, frame.top + point.y, 3.0f, paint);
                    }
                }
            }

            paint.setColor(laserColor);
            // The laser moves down by its own height each frame and wraps at the frame height
            // minus the line height. A frame height of 600 and a line of 6 give offsets 0, 6, ...,
            // 588, then 0 again.
            int laserTop = frame.top + scanLineOffset + scanLineHeight / 2;
            canvas.drawRect(frame.left + 2, laserTop - scanLineHeight / 2,
                    frame.right - 2, laserTop + scanLineHeight / 2, paint);
            scanLineOffset += scanLineHeight;
            scanLineOffset %= (frame.height() - scanLineHeight);

        }

    }


    /**
     * With the bitmap cleared, drawFrame falls back to the outline, points and laser.
     */
    public void clearBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Returns a fixed 10 ms, whatever value initialize stored through setDrawDuration.
     */
    @Override
    public long getDrawDuration() {
        return 10L;
    }


}
