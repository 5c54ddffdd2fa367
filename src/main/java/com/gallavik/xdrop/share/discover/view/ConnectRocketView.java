/*
 * Custom view that draws a rocket bitmap with a flame rectangle below it, sized by an animation
 * step. A background AnimThread and an AnimHandler work on this view's public state, and onDraw
 * reads progress, stepIndex and phase on each frame to choose between idle drawing and the
 * climbing launch. startAnimation switches to launch mode and stores the listener, and reset
 * returns to idle. stopAnimation or detaching from the window stops the thread. onFinish is called
 * when the rocket leaves the top of the canvas or progress reaches 19, or at once if the bitmaps
 * failed to load.
 */
package com.gallavik.xdrop.share.discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.AnimHandler;
import com.gallavik.xdrop.AnimThread;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.FinishListener;

public class ConnectRocketView extends View
{
    public    AnimHandler animHandler;
    public    AnimThread animThread;
    public    Context    context;
    public    FinishListener finishListener;
    public    Bitmap flameBitmap;
    /**
     * true keeps onDraw in the pre-launch branch; startAnimation clears it and reset sets it
     * again.
     */
    public    boolean idle    = true;
    public    boolean running = false;
    public    Bitmap  rocketBitmap;
    public    Paint   paint;
    public    int phase;
    /**
     * -1 means nothing is drawn; setup sets it to 0 only after both bitmaps are decoded and before
     * the thread starts.
     */
    public    int progress = -1;
    public    int stepIndex;
    /**
     * Launch drawing also needs this to be 0 or less; while it is positive onDraw takes the idle
     * branch even after startAnimation.
     */
    public    int countdown   = 20;

    public ConnectRocketView(Context context)
    {
        super(context);
        setup(context);
    }

    public ConnectRocketView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public ConnectRocketView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public final void setup(Context context)
    {
        this.context = context;
        try
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            rocketBitmap = BitmapFactory.decodeResource(getResources(), 2131427328);
            flameBitmap = BitmapFactory.decodeResource(getResources(), 2131427329);
            progress = 0;
            animThread = new AnimThread(this);
            animHandler = new AnimHandler(this);
            // The running flag is set before start so the thread sees it from its first step.
            animThread.running = true;
            animThread.start();
        }
        catch (Throwable t)
        {
            // Any failure leaves both bitmaps null, which onDraw treats as a reason to finish at
            // once for a waiting listener, so callers still get onFinish.
            rocketBitmap = null;
            flameBitmap = null;
        }
    }

    public void startAnimation(FinishListener listener)
    {
        running = true;
        idle = false;
        finishListener = listener;
    }

    /**
     * Returns to the hidden idle state. A running thread is interrupted and kept; a new one
     * starts once the old one has been stopped or dropped.
     */
    public void reset()
    {
        running = true;
        idle = true;
        finishListener = null;
        progress = -1;
        stepIndex = 0;
        phase = 0;
        // Queued handler messages with what 0 are dropped so none act on the state just cleared.
        animHandler.removeMessages(0);
        if (animThread != null && animThread.running)
        {
            animThread.interrupt();
            return;
        }
        animThread = new AnimThread(this);
        animThread.running = true;
        animThread.start();
    }

    public final void stopAnimation()
    {
        progress = -1;
        running = false;
        animHandler.removeMessages(0);
        if (animThread != null)
        {
            animThread.interrupt();
            animThread.running = false;
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (animThread != null)
        {
            animThread.running = false;
            animThread.interrupt();
            // Nulling the thread makes the next reset start a fresh one instead of interrupting
            // this one.
            animThread = null;
            animHandler.removeMessages(0);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Without bitmaps nothing can be drawn, so a stored listener is told at once after the
        // animation is stopped.
        if (rocketBitmap == null || flameBitmap == null)
        {
            if (finishListener != null)
            {
                stopAnimation();
                finishListener.onFinish();
            }
            return;
        }
        if (progress == -1)
            return;
        if (running)
        {
            int left = canvas.getWidth() / 2 - rocketBitmap.getWidth() / 2;
            // The reference line sits 250 dp above the canvas bottom; rocketY moves the bitmap up
            // a further one and a half widths, e.g. 180 px for a 120 px wide rocket.
            Integer rocketTop = Integer.valueOf(canvas.getHeight() - (int) (250F * DensityUtil.getDensity(context)));
            int stepLen = canvas.getHeight() / 10;
            int rocketY = rocketTop.intValue() - (rocketBitmap.getWidth() * 3) / 2;
            if (idle || countdown > 0)
            {
                if (phase != 10)
                    phase = progress;
                // Idle steps wrap: progress 11 puts progress back to 8, pins phase at 10 and uses
                // 8 as the flame step.
                if (progress > 10)
                {
                    progress = 8;
                    phase = 10;
                }
                stepIndex = progress;
            } else
            {
                // Launch: the rocket climbs one step per frame once past step 10
                if (progress > 10)
                {
                    // Each progress step past 10 lifts the rocket by one tenth of the canvas
                    // height, e.g. height 2000 and progress 14 lift it 800 px.
                    rocketY -= (progress - 10) * stepLen;
                    if (rocketY + 2 * rocketBitmap.getHeight() < 0 || progress == 19)
                    {
                        stopAnimation();
                        if (finishListener != null)
                            finishListener.onFinish();
                    }
                }
                stepIndex++;
                // Steps above 10 are mirrored, so 11 becomes 9; the same fold turns progress 13
                // into phase 7.
                if (stepIndex > 10)
                    stepIndex = 20 - stepIndex;
                phase = progress;
                if (phase > 10)
                    phase = 20 - phase;
            }
            int tail = rocketBitmap.getWidth() / 4;
            int center = left + rocketBitmap.getWidth() / 2;
            int start = rocketY + (rocketBitmap.getHeight() - 34);
            // The flame box is centred under the rocket and grows with stepIndex: an 80 px wide
            // rocket gives a 20 px tail, and step 5 gives a box 20 px wide and 40 px tall whose
            // top is 34 px above the rocket's bottom edge.
            int topX = center - (stepIndex * tail) / 10;
            int topY = start + (stepIndex * (tail * 4)) / 10;
            Rect flameBounds = new Rect(topX, start, tail * stepIndex / 10 + center, topY);
            canvas.drawBitmap(flameBitmap, null, flameBounds, paint);
            canvas.drawBitmap(rocketBitmap, left, rocketY, paint);
        }
    }

}
