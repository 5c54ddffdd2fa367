/*
 * Animates a rocket body bitmap with a flame bitmap scaled beneath it. onDraw reads and rewrites
 * the shared step, frame, swing and idle fields. While idle or counting down, the rocket stays in
 * place and the flame pulses. Afterwards, the rocket climbs one tenth of the canvas height per
 * step past 10; once it leaves the top, or step reaches 19, the view stops and reports to the scan
 * presenter. If decoding either bitmap fails, onDraw sends the same report once instead of
 * drawing. stopAnimation sets step to -1, and onDraw then draws nothing until refresh resets step
 * to 0.
 */
package com.gallavik.xdrop.trans.found.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.AnimThread;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.BaseFragment2;
import com.gallavik.xdrop.DispatchTask;
import com.gallavik.xdrop.ItemClickListener;
import com.gallavik.xdrop.PeerInfo2;
import com.gallavik.xdrop.PresenterHolder;
import com.gallavik.xdrop.RocketUpdateListener;
import com.gallavik.xdrop.ScanPresenter;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.Listener;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.WeakHandler;
import com.gallavik.xdrop.trans.found.FoundFragment;

import java.util.Random;

public class ConnectRocketView
  extends View
{
  /**
   * onDraw draws only while this is true, and startAnimation starts its animator only if it is
   * already true; stopAnimation clears it.
   */
  public boolean animating = false;
  
  public Bitmap bodyBitmap;
  public boolean idle = true;
  public final Random random = new Random();
  /**
   * A value of -1 means stopped, and onDraw returns without drawing; init and refresh set it to 0.
   * In the launch phase, each step past 10 raises the rocket by one tenth of the canvas height.
   */
  public int step = -1;
  /**
   * onDraw stays in the in-place pulsing branch while idle is true or this is above zero; refresh
   * puts it back to 20.
   */
  public int countdown = 20;
  /** Set while a connect runs (ConnectRocketDlg.showConnecting); target is the phone joined. */
  public boolean connecting;
  public Object target;
  /** The progress animator's value (0..100), its phase index and the drawing offset. */
  public int progress;
  public int progressIndex = -1;
  public int offset;
  public Bitmap fireBitmap;
  public WeakHandler handler;
  public int width;
  public int height;
  public int offsetX;
  public ViewGroup parentView;
  
  public void setParentView(ViewGroup parentView)
  {
    this.parentView = parentView;
  }
  
  public PresenterHolder listener;
  
  public ConnectRocketView(Context context)
  {
    super(context);
    init(context);
  }
  
  public ConnectRocketView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public ConnectRocketView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  public AnimThread animThread;
  /**
   * Makes onDraw report missing bitmaps only once; startAnimation and refresh clear it so that a
   * later start can report again.
   */
  private boolean missingBitmapsHandled;
  /**
   * frame sets the flame size on a 0..10 scale; swing follows step and latches at 10 once the idle
   * step wraps.
   */
  public int frame;
  public int swing;
  public Paint paint;
  public Context context;
  
  /**
   * Any Throwable while building the handler, paint or bitmaps leaves both bitmaps null, which
   * onDraw treats as the failure path.
   */
  public final void init(final Context context)
  {
    this.context = context;
    try
    {
      handler = new WeakHandler(this);
      paint = new Paint();
      paint.setAntiAlias(true);
      bodyBitmap = BitmapFactory.decodeResource(
        this.getResources(), R.mipmap.discover_connect_rocket_body);
      fireBitmap = BitmapFactory.decodeResource(
        this.getResources(), R.mipmap.discover_connect_rocket_fire);
      step = 0;
      animThread = new AnimThread(this);
      animThread.running = true;
      animThread.start();
    }
    catch (Throwable ignore)
    {
      bodyBitmap = null;
      fireBitmap = null;
    }
  }
  
  public final void startAnimation()
  {
    missingBitmapsHandled = false;
    if (parentView != null && animating)
    {
      width = AppContext.instance.getResources().getDimensionPixelSize(
        R.dimen.common_180);
      offsetX = (AndroidUtils.getScreenWidthOf(AppContext.instance)
        - width) / 2;
      height = AppContext.instance.getResources().getDimensionPixelSize(
        R.dimen.common_180);
      // Animates a value from 0 to 100 over 2000 ms and restarts without end; RocketUpdateListener
      // gets both this view and the animator.
      ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
      valueAnimator.setDuration(2000);
      //设置允许重复执行 -1代表不停重复
      valueAnimator.setRepeatCount(-1);
      valueAnimator.setRepeatMode(ValueAnimator.RESTART);
      valueAnimator.addUpdateListener(
        new RocketUpdateListener(this,valueAnimator));
      valueAnimator.start();
    }
  }
  
  /** Restarts the launch from the idle phase and redraws. */
  public final void refresh()
  {
    step = 0;
    idle = true;
    countdown = 20;
    missingBitmapsHandled = false;
    if (handler != null)
    {
      handler.sendEmptyMessage(0);
    }
  }

  public final void stopAnimation()
  {
    // A step of -1 makes onDraw return early; the pending message 0 is removed so the handler does
    // not trigger more drawing.
    step = -1;
    animating = false;
    handler.removeMessages(0);
    Thread thread = animThread;
    if (thread != null)
    {
      thread.interrupt();
      animThread.running = false;
    }
  }
  
  @Override
  public final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (animThread != null)
    {
      animThread.running = false;
      animThread.interrupt();
      animThread = null;
      handler.removeMessages(0);
    }
    stopAnimation();
  }
  
  
  @Override
  public final void onDraw(Canvas canvas)
  {
    if (bodyBitmap == null || fireBitmap == null)
    {
      // Both casts must hold: listener.target must be an ItemClickListener whose target is a
      // ScanPresenter, or a ClassCastException is thrown here.
      if (listener != null && !missingBitmapsHandled)
      {
        missingBitmapsHandled = true;
        stopAnimation();
        final ItemClickListener listener = (ItemClickListener) this.listener.target;
        final ScanPresenter connectPresenter = (ScanPresenter) listener.target;
        
        connectPresenter.setStatus(6);
        final BaseFragment2 baseFragment = connectPresenter.fragment;
        // A null fragment leaves callback null, so nothing is posted; a non-null fragment must be
        // a FoundFragment.
        final Listener callback = (null == baseFragment)
          ? null
          : ((FoundFragment) baseFragment).callback;
        if (callback != null)
        {
          // The UiTask runs at once; the DispatchTask, which carries the peer payload, follows 500
          // ms later.
          TaskExecutor.execute(new UiTask(20, callback));
          TaskExecutor.postWithDelay(new DispatchTask(
            callback, (PeerInfo2) listener.payload, 8), 500);
        }
      }
      return;
    }
    if (step == -1)
    {
      return;
    }
    if (!animating)
    {
      return;
    }
    int left = canvas.getWidth() / 2 - bodyBitmap.getWidth() / 2;
    // Converts 250 dp to pixels; for example, a density of 3 gives 750 px, so the resting top is
    // 750 px above the canvas bottom.
    int bottomOffset = (int) (250 * context.getResources()
      .getDisplayMetrics().density);
    int top = canvas.getHeight() - bottomOffset;
    int unit = canvas.getHeight() / 10;
    int offset = bodyBitmap.getWidth() * 3 / 2;
    int posTop = top - offset;
    // Pulse phase: once step exceeds 10, it wraps back to 8 and swing latches at 10. For example,
    // step 11 becomes step 8 and frame 8, and later steps stop updating swing.
    if (idle || countdown > 0)
    {
      if (swing != 10)
      {
        swing = step;
      }
      if (step > 10)
      {
        step = 8;
        swing = 10;
      }
      frame = step;
    }
    else
    {
      if (step > 10)
      {
        // For example, with a canvas height of 2000, unit is 200, and step 14 lifts the rocket 800
        // px.
        posTop -= (step - 10) * unit;
        // The animation ends once the rocket, plus one extra body height, is fully above the
        // canvas, or at step 19, whichever comes first.
        if (posTop + bodyBitmap.getHeight() * 2 < 0 || step == 19)
        {
          stopAnimation();
          
          if (this.listener != null)
          {
            final ItemClickListener listener = (ItemClickListener) this.listener.target;
            final ScanPresenter connectPresenter = (ScanPresenter) listener.target;
            
            connectPresenter.setStatus(6);
            final BaseFragment2 baseFragment = connectPresenter.fragment;
            final Listener callback = (null == baseFragment)
              ? null
              : ((FoundFragment) baseFragment).callback;
            if (callback != null)
            {
              TaskExecutor.execute(new UiTask(20, callback));
              TaskExecutor.postWithDelay(new DispatchTask(
                callback, (PeerInfo2) listener.payload, 8), 500);
            }
          }
        }
      }
      frame++;
      // frame mirrors around 10, so 11 becomes 9; from then on, it moves between 9 and 10.
      if (frame > 10)
      {
        frame = 20 - frame;
      }
      swing = step;
      if (swing > 10)
      {
        swing = 20 - swing;
      }
    }
    // The flame is centred under the body and starts 34 px above the body's bottom edge. With a
    // body 200 px wide, quarterW is 50, and frame 10 gives a rect 100 px wide and 200 px tall;
    // frame 0 gives an empty rect.
    int quarterW = bodyBitmap.getWidth() / 4;
    int centerX = left + bodyBitmap.getWidth() / 2;
    int fireTop = posTop + bodyBitmap.getHeight() - 34;
    int incTopPixels = frame * (quarterW * 4) / 10;
    int incWidthPixels = frame * quarterW / 10;
    Rect toRect = new Rect(
      centerX - incWidthPixels, fireTop, centerX + incWidthPixels,
      fireTop + incTopPixels);
    // fire
    canvas.drawBitmap(fireBitmap, null, toRect, paint);
    // Drawn after the flame, so the body covers the 34 px where the two overlap.
    canvas.drawBitmap(bodyBitmap, left, posTop, paint);
  }
}
