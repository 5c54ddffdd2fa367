/*
 * Abstract SurfaceView base for views that draw their own frames. Each constructor registers
 * SurfaceDrawCallback on the holder, makes the view focusable and keeps the screen on; subclasses
 * supply drawFrame. drawDuration holds a frame interval with a 100 ms default. setDrawStatus
 * toggles drawController's enabled flag when a controller is set.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.xdrop.DrawController;
import com.gallavik.xdrop.SurfaceDrawCallback;

// The surface view for custom UI
public abstract class BaseSurfaceView extends SurfaceView{
    public abstract void drawFrame(Canvas canvas);

    public SurfaceHolder holder;
    public long drawDuration = 100L;

    /**
     * Field initializers run before any constructor body, so the callback already exists when
     * initHolder registers it.
     */
    public SurfaceHolder.Callback holderCallback = new SurfaceDrawCallback(BaseSurfaceView.this);

    public DrawController drawController;

    public BaseSurfaceView(Context context) {
        super(context);
        initHolder(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initHolder(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initHolder(context);
    }

    /**
     * Init surface holder with drawing callback
     * @param context the view context
     */
    public final void initHolder(Context context) {

        holder = getHolder();
        holder.addCallback(holderCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    public long getDrawDuration() {
        return drawDuration;
    }

    public void setDrawDuration(long drawDuration) {
        this.drawDuration = drawDuration;
    }

    /**
     * Has no effect while drawController is null.
     */
    public void setDrawStatus(boolean enable) {
        if (drawController != null) {
            drawController.enabled = enable;
        }
    }
}
