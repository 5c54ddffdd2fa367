/*
 * Gesture feedback overlay for video playback that shows a volume bubble, a brightness bubble or a
 * seek progress bar while the user drags. Each adjust or seek method turns a GestureState offset,
 * read as a percentage, into a new value relative to the gesture's starting value. It applies that
 * value to the system volume, the window brightness or the stored seek position, updates the
 * matching bar and posts a message to BubbleHandler. Posting with the clear flag drops earlier
 * pending messages, so only the latest gesture's message stays queued. Bubbles fade in and out
 * with 500 ms alpha animations.
 */
package com.gallavik.player.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gallavik.xdrop.BubbleHandler;
import com.gallavik.xdrop.GestureState;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.R;

public class PlayGestureView
  extends FrameLayout
{
  public ProgressBar brightnessBar;
  public View brightnessBubble;
  /**
   * True while a bubble is showing; lets hideBubbles and setBubbleBarHide act only once.
   */
  public boolean bubbleShown;
  public Context context;
  public Handler handler;
  public VideoProgressBar seekProgressBar;
  public ProgressBar volumeBar;
  public View volumeBubble;
  
  public PlayGestureView(Context paramContext)
  {
    super(paramContext);
    this.bubbleShown = false;
    BubbleHandler localBubbleHandler = new BubbleHandler(this);
    this.handler = localBubbleHandler;
    init(paramContext);
  }
  
  public PlayGestureView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.bubbleShown = false;
    BubbleHandler localBubbleHandler = new BubbleHandler(this);
    this.handler = localBubbleHandler;
    init(paramContext);
  }
  
  public PlayGestureView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.bubbleShown = false;
    BubbleHandler localBubbleHandler = new BubbleHandler(this);
    this.handler = localBubbleHandler;
    init(paramContext);
  }
  
  /**
   * Static route for other classes to reach the private setBubbleBarShow.
   */
  public static void showBubbleBar(PlayGestureView paramView, int paramInt)
  {
    paramView.setBubbleBarShow(paramInt);
  }
  
  public final void init(Context paramContext)
  {
    this.context = paramContext;
    View.inflate(paramContext, 2131361946, this);
    ProgressBar localProgressBar1 = (ProgressBar)findViewById(R.id.video_gesture_volume_bar);
    this.volumeBar = localProgressBar1;
    ProgressBar localProgressBar2 = (ProgressBar)findViewById(R.id.video_gesture_brightness_bar);
    this.brightnessBar = localProgressBar2;
    VideoProgressBar localVideoProgressBar = (VideoProgressBar)findViewById(R.id.video_gesture_seek_bar);
    this.seekProgressBar = localVideoProgressBar;
    View localView1 = findViewById(R.id.video_gesture_volume_bubble);
    this.volumeBubble = localView1;
    View localView2 = findViewById(R.id.video_gesture_brightness_bubble);
    this.brightnessBubble = localView2;
    // Sets the 0 to 255 scale that adjustBrightness divides by.
    this.brightnessBar.setMax(255);
  }
  
  public final void scheduleMessage(int paramInt, boolean paramBoolean, long paramLong)
  {
    // With the flag set, pending messages 0, 1, 2 and 4 are removed before the new one is queued.
    if (paramBoolean)
    {
      this.handler.removeMessages(0);
      this.handler.removeMessages(1);
      this.handler.removeMessages(2);
      this.handler.removeMessages(4);
    }
    this.handler.sendEmptyMessageDelayed(paramInt, paramLong);
  }
  
  public int adjustBrightness(GestureState paramState)
  {
    // The new brightness is the start value plus offset percent of max, clamped to [0, max]. Start
    // 100, max 255 and offset 20 give 20 * 255 / 100 = 51, so 151; offset -60 gives -153 + 100 =
    // -53, clamped to 0. The window gets that value over 255, so 151 becomes about 0.59.
    int i = paramState.startBrightness;
    int j = paramState.maxBrightness;
    int k = paramState.offset;
    float f2 = k * j / 100.0F;
    int m = (int)f2 + i;
    int n;
    if (m <= j)
    {
      int i1 = 0;
      n = Math.max(m, i1);
    }
    else
    {
      n = j;
    }
    f2 = n / 255.0F;
    // The context must be an Activity; a failure while applying the attributes is ignored, and the
    // bar and message still update.
    Window localWindow = ((Activity)this.context).getWindow();
    try
    {
      WindowManager.LayoutParams localLayoutParams2 = localWindow.getAttributes();
      localLayoutParams2.screenBrightness = f2;
      localWindow.setAttributes(localLayoutParams2);
    }
    catch (Exception localException)
    {
    }
    this.brightnessBar.setProgress(n);
    sendMessage(1, true);
    return n;
  }
  
  public int adjustVolume(GestureState paramState)
  {
    // The new volume is the start value plus offset percent of maxVolume, capped at
    // volumePercentLimit percent of maxVolume and floored at 0. With max 15, limit 100, start 5
    // and offset 40: 5 + 6 = 11, bar 1100 / 15 = 73, volume 11.
    float f1 = paramState.startVolume;
    int i = paramState.maxVolume;
    float f4 = paramState.offset * i / 100.0F;
    float f5 = f1 + f4;
    float f6 = 1.0F * i;
    int j = paramState.volumePercentLimit;
    float f7 = j;
    float f8 = (f6 * f7 / 100.0F);
    // Clamp the new volume to [0, limit]
    if (!(f5 > f8))
    {
      f8 = f5 < 0.0F ? 0.0F : f5;
    }
    float f10 = f8 * 100.0F;
    int k = paramState.maxVolume;
    int m = (int)(f10 / k);
    // The system volume never goes above maxVolume, but the returned value and the bar percent use
    // the uncapped result: with limit 150 and max 15 a result of 20 sets 15 and returns 20.
    j = (int)f8;
    if (j <= k)
    {
      ViewUtils.setVolume(this.context, j);
    }
    else
    {
      ViewUtils.setVolume(this.context, k);
    }
    setVolumeProgress(m);
    sendMessage(0, true);
    return j;
  }
  
  /**
   * Instant hide with no fade, unlike setBubbleBarHide.
   */
  public void hideBubbles()
  {
    if (this.bubbleShown)
    {
      this.bubbleShown = false;
      setVisibleGone(this.volumeBubble);
      setVisibleGone(this.brightnessBubble);
      setVisibleGone(this.seekProgressBar);
    }
  }
  
  // Longer videos seek by a larger step for the same gesture distance
  public void seekByGesture(GestureState paramState)
  {
    // The offset is a percentage of a step chosen by duration and is added to startPosition. A
    // 120,000 ms video uses the 42,000 step, so offset -50 from 10,000 gives -11,000, clamped to
    // 0; 3,600,000 ms or longer uses 600,000.
    int i = paramState.offset;
    double d1 = paramState.startPosition;
    int j = paramState.duration;
    double d2;
    // A 300,000 ms video with offset 10 jumps 6,000 ms. Durations of exactly 600,000 or 1,200,000
    // ms take the 60,000 or 120,000 step, and the result is clamped to [0, duration].
    if (j <= 120000) {
      d2 = i * 42000.0D / 100.0D;
    } else if (j <= 600000) {
      d2 = i * 60000.0D / 100.0D;
    } else if ((j > 600000) && (j <= 1200000)) {
      d2 = i * 120000.0D / 100.0D;
    } else if ((j > 1200000) && (j < 3600000)) {
      d2 = i * 300000.0D / 100.0D;
    } else {
      d2 = i * 600000.0D / 100.0D;
    }
    int m = (int)(d2 + d1);
    if (m < 0)
    {
      m = 0;
    }
    else if (m > j)
    {
      m = j;
    }
    paramState.seekPosition = m;
    int i1 = paramState.offset;
    int i2 = paramState.seekPosition;
    int i3 = paramState.duration;
    updateSeekProgress(i1, i2, i3);
  }
  
  /**
   * Static route for other classes to call scheduleMessage with a delay.
   */
  public static void sendDelayedMessage(PlayGestureView paramView, int paramInt, boolean paramBoolean, long paramLong)
  {
    paramView.scheduleMessage(paramInt, paramBoolean, paramLong);
  }
  
  /**
   * Posts with zero delay.
   */
  public void sendMessage(int paramInt, boolean paramBoolean)
  {
    long l = 0L;
    scheduleMessage(paramInt, paramBoolean, l);
  }
  
  public void setMaxVolumeProgress(int paramInt)
  {
    this.volumeBar.setMax(paramInt);
  }
  
  public void setVisibleGone(View paramView)
  {
    // 4 is View.INVISIBLE, so the view keeps its layout space; clearing the animation drops any
    // alpha that fillAfter kept from a fade.
    paramView.setVisibility(4);
    paramView.clearAnimation();
  }
  
  public void setVolumeProgress(int paramInt)
  {
    this.volumeBar.setProgress(paramInt);
  }
  
  /**
   * Fades out the whole overlay rather than the single bubbles.
   */
  private void setBubbleBarHide()
  {
    if (this.bubbleShown)
    {
      this.bubbleShown = false;
      setVisibleByAnim(this, false);
    }
  }
  
  /**
   * All three are hidden first, then type 0 fades in volume, 1 brightness and 2 the seek bar; any
   * other type leaves all hidden while bubbleShown is still true.
   */
  private void setBubbleBarShow(int paramInt)
  {
    this.bubbleShown = true;
    View localView1 = this.volumeBubble;
    setVisibleGone(localView1);
    View localView2 = this.brightnessBubble;
    setVisibleGone(localView2);
    View localView3 = this.seekProgressBar;
    setVisibleGone(localView3);
    VideoProgressBar localVideoProgressBar;
    View localView4;
    switch (paramInt)
    {
    case 0:
    	localView4 = this.volumeBubble;
        setVisibleByAnim(localView4, true);
    	break;
    case 1:
    	localView4 = this.brightnessBubble;
        setVisibleByAnim(localView4, true);
    	break;
    case 2:
    	localVideoProgressBar = this.seekProgressBar;
        setVisibleByAnim(localVideoProgressBar, true);
    	break;
    }
  }
  
  private void setVisibleByAnim(View paramView, boolean paramBoolean)
  {
    AlphaAnimation localAlphaAnimation;
    // Alpha runs from 0 to 1 to show and from 1 to 0 to hide.
    float f0 = 0.0F;
    float f1 = 1.0F;
    if (paramBoolean) {
      localAlphaAnimation = new AlphaAnimation(f0, f1);
    } else {
      localAlphaAnimation = new AlphaAnimation(f1, f0);
    }
    // fillAfter keeps the final alpha, and visibility is set to VISIBLE (0) in both cases, so a
    // faded-out view stays visible at zero alpha.
    localAlphaAnimation.setDuration(500L);
    localAlphaAnimation.setFillAfter(true);
    paramView.startAnimation(localAlphaAnimation);
    paramView.setVisibility(0);
  }
  
  public void updateSeekProgress(int paramInt1, int paramInt2, int paramInt3)
  {
    // Passes offset, position and duration to the seek bar, then posts message 2 after clearing
    // pending ones.
    this.seekProgressBar.setProgress(paramInt1, paramInt2, paramInt3);
    sendMessage(2, true);
  }
}
