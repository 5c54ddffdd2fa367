/*
 * Draws an animated radar: two rings, a filled disc, a cross, three dots that light up as the
 * sweep passes, and a rotating quarter-disc sweep. start() moves angle off its -1 sentinel; from
 * then on each onDraw advances angle by one degree and calls invalidate(), so frames chain with no
 * timer. The centre, the radii and the sweep bitmap are built lazily in onDraw and discarded by
 * onSizeChanged, which forces a rebuild on the next frame. Dots are re-rolled only when angle
 * reaches 0 or 180.
 */
package com.gallavik.xdrop.trans.found.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.R;

/**
 * Displays animation while scanning the device to get available devices around, in radar screen way.
 * Usage:
 * <ul>
 * <li> function #start() must be called-up to begin the radar animation,</li>
 * <li> otherwise, nothing is drawn. </li>
 * </ul>
 */

public final class ScanRadarAnimView extends View {

    public Context context;

    public Paint strokePaint;
    public Paint fillPaint;

    public Paint sweepPaint;
    public Bitmap sweepBitmap = null;
    public final Matrix rotateMatrix = new Matrix();

    /**
     * Sweep angle in whole degrees, 0 to 359 once started; -1 means start() has not run and onDraw
     * draws nothing.
     */
    public float angle = -1;
    /**
     * A value of zero or below makes the next onDraw recompute the centre and the radii.
     */
    public int centerX = 0;
    public int centerY = 0;

    /**
     * Ordered inner to outer; the last entry is the outer radius that bounds the sweep, the cross
     * and the dots.
     */
    public int[] radii;

    /**
     * Null until the first re-roll; positions are relative to the centre, since dots are drawn on
     * the translated canvas.
     */
    public RandomPoint[] points;

    public ScanRadarAnimView(Context context) {
        super(context);
        init(context);
    }

    public ScanRadarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanRadarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        final int colorLine = getResources().getColor(R.color.share_send_line_color);
        final int colorCircle = getResources().getColor(R.color.share_send_circle_color);
        final int colorSweep = getResources().getColor(R.color.share_send_shader_color);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(colorLine);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(2f);
        fillPaint.setColor(colorCircle);


        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        // With null positions the colors are spaced evenly: transparent at 0°, the sweep color at
        // 90°, transparent from 180° on. Only the 0° to 90° quarter reaches the bitmap, so the
        // sweep fades in from its 0° edge to full color at its 90° edge.
        final SweepGradient sweepGradient = new SweepGradient(
                0, 0,
                new int[]{0x00FFFFFF, colorSweep,
                        0x00FFFFFF, 0x00FFFFFF,
                        0x00FFFFFF},
                null);
        sweepPaint.setShader(sweepGradient);
    }


    public final void start() {
        if (angle == -1) {
            angle = 0;
            postInvalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // No invalidate() is issued on this path, so no frame loop runs before start().
        if (angle == -1) {
            return;
        }
        if (centerX <= 0 || centerY <= 0) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
            // Radii are halved from the outside in: a 400 px short side and a 50 px inset give w =
            // 350, so radii[1] = 175 and radii[0] = 87 after integer division.
            int w = Math.min(getWidth(), getHeight());
            int offset = context.getResources()
                    .getDimensionPixelSize(R.dimen.common_40);
            w -= offset;
            radii = new int[2];
            for (int i = radii.length - 1; i >= 0; i--) {
                w /= 2;
                radii[i] = w;
            }
        }
        // Runs twice per turn, at 0° and 180°, since angle moves in whole degrees; after a resize,
        // existing dots stay where they were until then.
        if (angle % 180 == 0 && radii[0] > 0 && radii[radii.length - 1] > 0) {
            // Keep the points that are still visible and create new ones for the rest
            int count = 0;
            if (points == null) {
                points = new RandomPoint[3];
            } else {
                for (int i = 0; i < points.length; i++) {
                    if (points[i].alpha > 0) {
                        points[count++] = points[i];
                    }
                }
            }
            for (int i = count; i < points.length; i++) {
                points[i] = new RandomPoint(radii[radii.length - 1]);
                points[i].setColor(getResources().getColor(R.color.share_send_point_color));
                boolean placed = false;
                // The new dot is redrawn until its circle overlaps none of the earlier slots, kept
                // dots included; overlap means a centre distance no greater than the sum of the
                // radii.
                while (i >= 1 && !placed) {
                    placed = true;
                    for (int j = 0; j < i; j++) {
                        if (Math.sqrt(RandomPoint.distanceSquared(points[i], points[j]))
                                <= points[j].radius + points[i].radius) {
                            placed = false;
                            points[i] = new RandomPoint(radii[radii.length - 1]);
                            points[i].setColor(getResources().getColor(R.color.share_send_point_color));
                            break;
                        }
                    }
                }
            }
        }

        if (radii != null) {
            int len = radii.length;
            // The bitmap is built once per size, one outer radius square. It holds only the quarter disc
            // from 0° to 90°, which lies right of and below its top-left corner.
            if (sweepBitmap == null) {
                // Catching Throwable also catches an OutOfMemoryError; the bitmap then stays null,
                // only the angle advances this frame, and the next frame tries again.
                try {
                    sweepBitmap = Bitmap.createBitmap(radii[len - 1], radii[len - 1], Bitmap.Config.ARGB_8888);
                } catch (Throwable tr) {
                    // Without the sweep bitmap the radar is skipped for this frame
                }
                if (sweepBitmap != null) {
                    Canvas sweepCanvas = new Canvas(sweepBitmap);
                    sweepCanvas.save();
                    float sx = (float) (radii[len - 1] * Math.cos(0));
                    float sy = (float) (radii[len - 1] * Math.sin(0));
                    float ex = (float) (radii[len - 1] * Math.cos(Math.PI / 2));
                    float ey = (float) (radii[len - 1] * Math.sin(Math.PI / 2));
                    // Going from the corner to (R, 0), along the arc to (0, R) and back closes the
                    // quarter disc; the line then traces its 90° edge down the bitmap's left side.
                    Path path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(sx, sy);
                    path.arcTo(new RectF(-radii[len - 1], -radii[len - 1],
                            radii[len - 1], radii[len - 1]), 0, 90);
                    path.close();
                    sweepCanvas.drawPath(path, sweepPaint);
                    sweepCanvas.drawLine(0, 0, ex, ey, sweepPaint);
                    sweepCanvas.restore();
                }
            }
            if (sweepBitmap != null) {
                canvas.save();
                canvas.translate(centerX, centerY);
                for (int i : radii) {
                    canvas.drawCircle(0, 0, i, strokePaint);
                }
                canvas.drawCircle(0, 0, radii[radii.length - 1], fillPaint);

                canvas.drawLine(0, -radii[radii.length - 1], 0, radii[radii.length - 1], strokePaint);
                canvas.drawLine(-radii[radii.length - 1], 0, radii[radii.length - 1], 0, strokePaint);

                if (points != null) {
                    // e lies on the outer circle at angle, where the rotated bitmap's transparent
                    // 0° edge points; f, at angle + 90, is its full-color edge.
                    float ex = (float) (radii[radii.length - 1] * Math.cos((angle) * Math.PI / 180));
                    float ey = (float) (radii[radii.length - 1] * Math.sin((angle) * Math.PI / 180));

                    float fx = (float) (radii[radii.length - 1] * Math.cos((angle + 90) * Math.PI / 180));
                    float fy = (float) (radii[radii.length - 1] * Math.sin((angle + 90) * Math.PI / 180));
                    for (RandomPoint point : points) {
                        Point fp = new Point((int) fx, (int) fy);
                        Point ep = new Point((int) ex, (int) ey);
                        // Law of cosines: cosines of the angles between the point and both edges of the sweep
                        double distSq = RandomPoint.distanceSquared(point, null);
                        double fpDistSq = RandomPoint.distanceSquared(fp, null);
                        double cosF = (distSq + fpDistSq - RandomPoint.distanceSquared(point, fp)) / 2
                                / Math.sqrt(fpDistSq * distSq);
                        double angleF = Math.acos(cosF);
                        double epDistSq = RandomPoint.distanceSquared(ep, null);
                        double cosE = (distSq + epDistSq - RandomPoint.distanceSquared(point, ep)) / 2
                                / Math.sqrt(distSq * epDistSq);
                        // Two positive cosines put the dot within 90° of each edge, and with the
                        // edges 90° apart that is exactly the sweep wedge. A dot at the centre
                        // gives 0/0, and NaN fails both tests, so it stays hidden.
                        if (cosF > 0 && cosE > 0) {
                            // An unlit dot lights only once the full-color edge is within 0.08 rad
                            // of it, so dots appear as the bright edge reaches them, not partway
                            // into the wedge.
                            if (point.alpha == 0 && angleF > 0.08) {
                                point.alpha = 0;
                                point.paint.setAlpha(point.alpha);
                            } else {
                                // angleF = 0 feeds 1 to the tracker, π/4 feeds 0.5, and near π/2
                                // feeds near 0, so the dot dims as the bright edge moves away; the
                                // tracker's output times 255 becomes the alpha.
                                float v = point.tracker.getInterpolation(
                                        (float) (1 - angleF / (Math.PI / 2)));
                                point.alpha = (int) (v * 255);
                                point.paint.setAlpha(point.alpha);
                            }
                        } else {
                            point.alpha = 0;
                            point.paint.setAlpha(point.alpha);
                        }

                        canvas.drawCircle(point.x, point.y, point.radius, point.paint);
                    }
                }

                canvas.restore();

                if (sweepBitmap != null) {
                    Matrix m = rotateMatrix;
                    // The rotation is about the bitmap's top-left corner, the sweep's centre, and
                    // postTranslate then moves that corner to the view centre; because this runs
                    // after restore(), the translation is not applied twice.
                    m.setRotate(angle);
                    m.postTranslate(centerX, centerY);
                    canvas.drawBitmap(sweepBitmap, m, null);
                    m.reset();
                }
            }
        }
        // At one degree per frame, a full turn takes 360 frames.
        angle = (angle + 1) % 360;
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The next onDraw then recomputes the centre and the radii and rebuilds the sweep at the
        // new outer radius.
        centerX = -1;
        centerY = -1;
        sweepBitmap = null;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
