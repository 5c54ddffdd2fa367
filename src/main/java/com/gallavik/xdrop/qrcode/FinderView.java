/*
 * Plain View that draws the static parts of the scan overlay from QrCamera's framing rectangle. It
 * paints a mask color over everything outside the frame and L-shaped marks at its four corners.
 * Nothing is drawn while the camera singleton or its framing rectangle is missing.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.QrCamera;

// View for show the qr scan finder
public class FinderView extends View {

    public Paint paint;
    public int maskColor;
    /**
     * Each corner mark is two bars, cornerLength long and cornerThickness thick. The thickness
     * uses the same dimension resource as the laser height in FinderSurfaceView.
     */
    public int cornerLength;
    public int cornerThickness;

    public FinderView(Context context) {
        super(context);
        initPaint();
    }

    public FinderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public FinderView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        Resources resource = getResources();
        maskColor = resource.getColor(2130968837);
        cornerLength = resource.getDimensionPixelSize(2131034393);
        cornerThickness = resource.getDimensionPixelSize(2131034428);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Check the camera
        if (QrCamera.instance == null) {
            return;
        }
        Rect finder = QrCamera.instance.getFramingRect();
        if (finder == null) {
            return;
        }


        // Four rectangles cover the view outside the frame. The left, right and bottom pieces use
        // finder.right + 1 and finder.bottom + 1, so the frame's last column and row stay
        // unmasked. For example, with finder.right at 500 the right mask starts at x 501.
        int w = getWidth();
        int h = getHeight();

        // Draw the exterior ( ie not current frame ) darkened
        paint.setColor(maskColor);
        //top
        canvas.drawRect(0, 0, w, finder.top, paint);
        // left
        canvas.drawRect(0, finder.top, finder.left, finder.bottom + 1, paint);
        // right
        canvas.drawRect(finder.right + 1, finder.top, w, finder.bottom + 1, paint);
        // bottom
        canvas.drawRect(0, finder.bottom + 1, w, h, paint);

        // Draw corners
        paint.setColor(getResources().getColor(2130968836));
        //left-top
        canvas.drawRect(finder.left, finder.top,
                finder.left + cornerLength, finder.top + cornerThickness, paint);
        // Together with the rectangle above, this makes the vertical arm of the top-left L. Each
        // corner pairs a horizontal and a vertical bar inside the frame that meet at its corner: a
        // length of 40 and a thickness of 6 give a 40×6 bar and a 6×40 bar.
        canvas.drawRect(finder.left, finder.top,
                finder.left + cornerThickness, finder.top + cornerLength, paint);
        //right-top
        canvas.drawRect(finder.right - cornerLength,
                finder.top, finder.right, finder.top + cornerThickness, paint);
        canvas.drawRect(finder.right - cornerThickness,
                finder.top, finder.right, finder.top + cornerLength, paint);
        //left-bottom
        canvas.drawRect(finder.left, finder.bottom - cornerThickness,
                finder.left + cornerLength, finder.bottom, paint);
        canvas.drawRect(finder.left, finder.bottom - cornerLength,
                finder.left + cornerThickness, finder.bottom, paint);
        //right - bottom
        canvas.drawRect(finder.right - cornerLength,
                finder.bottom - cornerThickness, finder.right, finder.bottom, paint);
        canvas.drawRect(finder.right - cornerThickness,
                finder.bottom - cornerLength, finder.right, finder.bottom, paint);

    }

}
