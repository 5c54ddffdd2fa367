/*
 * Compact audio preview widget: it inflates a layout with position and duration labels, a seek bar
 * and a play/pause button, and drives an AudioPlayer obtained from PlayerManager. The player calls
 * back through PlayerListener and the buffering listener, which update the bar and labels.
 * refreshProgress re-posts message 2 on progressHandler after refreshInterval for as long as
 * playback should keep refreshing. Callers run attach before playDelayed, pause or resume, and
 * detach when done; detach releases the player, drops the noisy-audio receiver and gives up audio
 * focus. Completion and errors go to the optional status listener.
 */
package com.gallavik.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.ConfigCodec;
import com.gallavik.xdrop.AudioPlayer;
import com.gallavik.xdrop.MusicPlayStatusListener;
import com.gallavik.xdrop.MusicPreviewStatusListener;
import com.gallavik.xdrop.PlayErrorHelper;
import com.gallavik.xdrop.PlayerListener;
import com.gallavik.xdrop.PlayerManager;
import com.gallavik.xdrop.PlayerState;
import com.gallavik.xdrop.PreviewAudioFocusListener;
import com.gallavik.xdrop.PreviewClickListener;
import com.gallavik.xdrop.PreviewNoisyReceiver;
import com.gallavik.xdrop.PreviewPlayTask;
import com.gallavik.xdrop.PreviewProgressHandler;
import com.gallavik.xdrop.PreviewSeekBarListener;

public class MusicPlayerPreview
  extends FrameLayout
  implements PlayerListener, MediaPlayer.OnBufferingUpdateListener
{
  public AudioManager audioManager;
  public BroadcastReceiver noisyReceiver;
  public Context context;
  public TextView durationText;
  public View container;
  public AudioManager.OnAudioFocusChangeListener audioFocusListener;
  public PreviewProgressHandler progressHandler;
  public TextView positionText;
  public ImageView playPauseIcon;
  /**
   * Null until attach creates or reuses one; everything except getState, isPlaying, attach,
   * detach, pause and resume uses it without a null check.
   */
  public AudioPlayer player;
  /**
   * Delay in milliseconds between refresh messages; starts at 500 and is retuned by updateProgress
   * from the track duration.
   */
  public int refreshInterval;
  public SeekBar seekBar;
  public MusicPlayStatusListener statusListener;
  public View.OnClickListener playToggleListener;
  /**
   * Time in ms and view of the last click that was not counted as a double click; 0 and null until
   * the first click.
   */
  public long lastClickTime;
  public View lastClickedView;
  public SeekBar.OnSeekBarChangeListener seekListener;
  
  /**
   * All three constructors set the same defaults, and inflateLayout must come last because
   * bindViews attaches seekListener, playToggleListener and noisyReceiver, which would still be
   * null if created afterwards.
   */
  public MusicPlayerPreview(Context paramContext)
  {
    super(paramContext);
    this.refreshInterval = 500;
    this.progressHandler = new PreviewProgressHandler(this, Looper.getMainLooper());
    this.playToggleListener = new PreviewClickListener(this);
    this.seekListener = new PreviewSeekBarListener(this);
    this.statusListener = null;
    this.lastClickTime = 0L;
    this.lastClickedView = null;
    this.audioFocusListener = new PreviewAudioFocusListener(this);
    this.noisyReceiver = new PreviewNoisyReceiver(this);
    inflateLayout(paramContext);
  }
  
  /**
   * Static forwarder to refreshProgress for code outside this class that holds a preview instance.
   */
  public static void refreshProgressOf(MusicPlayerPreview paramPreview, boolean paramBoolean1, boolean paramBoolean2)
  {
    paramPreview.refreshProgress(paramBoolean1, paramBoolean2);
  }
  
  /**
   * Reads the position through syncPosition, passing the first flag on, and shows it on the seek
   * bar and label. Any pending message 2 is removed first so at most one refresh is queued, and it
   * is re-posted only when the second flag is true, as resume does; pause, syncProgress and
   * completion pass false and end the cycle.
   */
  public final void refreshProgress(boolean paramBoolean1, boolean paramBoolean2)
  {
    int i = this.player.syncPosition(paramBoolean1);
    this.seekBar.setProgress(i);
    String str = SizeFormatter.formatTime(i);
    this.positionText.setText(str);
    int j = !paramBoolean2 ? 0 : 1;
    this.progressHandler.removeMessages(2);
    if (j != 0)
    {
      this.progressHandler.sendEmptyMessageDelayed(2, this.refreshInterval);
    }
  }
  
  public final void inflateLayout(Context paramContext) {
    // Inflates with this view as root, so the children attach here and the returned view is this
    // one.
    View localView = View.inflate(paramContext, 2131361947, this);
    bindViews(paramContext, localView);
  }
  
  public MusicPlayerPreview(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.refreshInterval = 500;
    this.progressHandler = new PreviewProgressHandler(this, Looper.getMainLooper());
    this.playToggleListener = new PreviewClickListener(this);
    this.seekListener = new PreviewSeekBarListener(this);
    this.statusListener = null;
    this.lastClickTime = 0L;
    this.lastClickedView = null;
    this.audioFocusListener = new PreviewAudioFocusListener(this);
    this.noisyReceiver = new PreviewNoisyReceiver(this);
    inflateLayout(paramContext);
  }
  
  public MusicPlayerPreview(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.refreshInterval = 500;
    this.progressHandler = new PreviewProgressHandler(this, Looper.getMainLooper());
    this.playToggleListener = new PreviewClickListener(this);
    this.seekListener = new PreviewSeekBarListener(this);
    this.statusListener = null;
    this.lastClickTime = 0L;
    this.lastClickedView = null;
    this.audioFocusListener = new PreviewAudioFocusListener(this);
    this.noisyReceiver = new PreviewNoisyReceiver(this);
    inflateLayout(paramContext);
  }
  
  /**
   * Finds every child under the container view; the click listener goes on a separate view, not on
   * the play/pause icon itself.
   */
  public void bindViews(Context paramContext, View paramView)
  {
    this.context = paramContext;
    View localView = paramView.findViewById(2131165580);
    this.container = localView;
    TextView localTextView1 = (TextView)this.container.findViewById(2131165627);
    this.durationText = localTextView1;
    TextView localTextView2 = (TextView)this.container.findViewById(2131165637);
    this.positionText = localTextView2;
    SeekBar localSeekBar = (SeekBar)this.container.findViewById(2131165634);
    this.seekBar = localSeekBar;
    this.seekBar.setOnSeekBarChangeListener(this.seekListener);
    ImageView localImageView = (ImageView)this.container.findViewById(2131165626);
    this.playPauseIcon = localImageView;
    View localView1 = this.container.findViewById(2131165629);
    View.OnClickListener localOnClickListener = this.playToggleListener;
    localView1.setOnClickListener(localOnClickListener);
    // The AudioManager comes from ConfigCodec.context, not from the view's own context.
    Object localObject1 = ConfigCodec.context.getSystemService("audio");
    AudioManager localAudioManager = (AudioManager)localObject1;
    this.audioManager = localAudioManager;
    // First registration of the noisy-audio receiver; any exception is swallowed so construction
    // continues.
    try
    {
      Context localContext = this.context;
      BroadcastReceiver localBroadcastReceiver = this.noisyReceiver;
      IntentFilter localIntentFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
      localContext.registerReceiver(localBroadcastReceiver, localIntentFilter);
    }
    catch (Exception localException)
    {
    }
  }
  
  @Override
  public void syncProgress()
  {
    // Refreshes the display once without queuing another refresh.
    refreshProgress(false, false);
  }
  
  @Override
  public void updateProgress()
  {
    // Sets the bar range and labels from the player and starts the refresh cycle. Boundaries fall
    // to the longer band: 4,999 ms gives 100, exactly 5,000 gives 200, 45,000 gives 300 and
    // exactly 60,000 gives 500.
    int i = this.player.getDuration();
    int j = this.player.getPosition();
    // Shorter tracks refresh the progress more often
    if (i < 5000)
    {
      this.refreshInterval = 100;
    }
    else if (i < 10000)
    {
      this.refreshInterval = 200;
    }
    else if (i < 60000)
    {
      this.refreshInterval = 300;
    }
    else
    {
      this.refreshInterval = 500;
    }
    this.seekBar.setMax(i);
    this.seekBar.setProgress(j);
    this.positionText.setText(SizeFormatter.formatTime(j));
    this.durationText.setText(SizeFormatter.formatTime(i));
    // Unlike refreshProgress, this always queues the next refresh, replacing any pending one.
    this.progressHandler.removeMessages(2);
    this.progressHandler.sendEmptyMessageDelayed(2, this.refreshInterval);
  }
  
  /**
   * Errors from AudioManager are ignored so pause and detach still finish.
   */
  public void abandonAudioFocus()
  {
    try
    {
      AudioManager localAudioManager = this.audioManager;
      AudioManager.OnAudioFocusChangeListener localOnAudioFocusChangeListener = this.audioFocusListener;
      localAudioManager.abandonAudioFocus(localOnAudioFocusChangeListener);
    }
    catch (Exception localException)
    {
    }
  }
  
  /**
   * Hands the current player to the PlayerManager singleton's activate; used on re-attach and
   * before each delayed play.
   */
  public void registerPlayer()
  {
    AudioPlayer localPlayer = this.player;
    PlayerManager.getInstance().activate(localPlayer);
  }
  
  /**
   * Unregisters first, ignoring the failure when nothing is registered, so repeated attach calls
   * leave a single registration.
   */
  private void registerNoisyReceiver()
  {
    try
    {
      this.context.unregisterReceiver(this.noisyReceiver);
    }
    catch (Exception localException)
    {
    }
    try
    {
      this.context.registerReceiver(this.noisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
    }
    catch (Exception localException)
    {
    }
  }
  
  /**
   * Requires an attached player, unlike getState.
   */
  public int getDuration()
  {
    return this.player.getDuration();
  }
  
  public int getPlayPosition()
  {
    return this.player.getPosition();
  }
  
  /**
   * Returns null before attach instead of throwing.
   */
  public PlayerState getState()
  {
    Object localObject1;
    if (this.player == null) {
      localObject1 = null;
    } else {
    	localObject1 = this.player.state;
    }
    return (PlayerState)localObject1;
  }
  
  /**
   * An existing player is wired to this view again and re-activated. A new one is created and wired to this view, but it
   * is not activated until playDelayed.
   */
  public void attach()
  {
    // Runs on both paths, so the receiver is registered again even after detach removed it.
    registerNoisyReceiver();
    if (this.player != null)
    {
      this.player.playerListener = this;
      this.player.bufferingListener = this;
      registerPlayer();
      return;
    }
    PlayerManager localObject = PlayerManager.getInstance();
    boolean bool = false;
    AudioPlayer localPlayer = localObject.createPlayer(bool);
    this.player = localPlayer;
    this.player.playerListener = this;
    AudioPlayer localPlayer1 = this.player;
    localPlayer1.bufferingListener = this;
  }
  
  public void detach()
  {
    // With no player only the receiver is dropped; audio focus is left as it is on this path.
    if (this.player == null)
    {
      try
      {
        this.context.unregisterReceiver(this.noisyReceiver);
      }
      catch (Exception localException)
      {
      }
      return;
    }
    // Pending messages are cleared, and the player's listeners and callback are nulled before
    // release, so the released player no longer holds references back to this view.
    PreviewProgressHandler localHandler = this.progressHandler;
    localHandler.removeCallbacksAndMessages(null);
    this.player.playerListener = null;
    this.player.bufferingListener = null;
    this.player.callback = null;
    PlayerManager localManager = PlayerManager.getInstance();
    AudioPlayer localPlayer = this.player;
    localManager.release(localPlayer);
    try
    {
      Context localContext = this.context;
      BroadcastReceiver localBroadcastReceiver = this.noisyReceiver;
      localContext.unregisterReceiver(localBroadcastReceiver);
    }
    catch (Exception localException)
    {
    }
    abandonAudioFocus();
  }
  
  public boolean isPlaying()
  {
    AudioPlayer localPlayer = this.player;
    // True only for an attached player in STARTED state; no player gives false.
    return localPlayer != null && localPlayer.state == PlayerState.STARTED;
  }
  
  @Override
  public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt)
  {
    PlayerState localState = this.player.state;
    // Buffering reports are skipped in IDLE, PREPARING and ERROR states.
    if (localState != PlayerState.IDLE && localState != PlayerState.PREPARING && localState != PlayerState.ERROR)
    {
      int k = getDuration();
      // Turns the percent into ms for the secondary bar: a 200,000 ms track at 40 percent gives
      // 200,000 * 40 / 100 = 80,000.
      int m = k * paramInt / 100;
      this.seekBar.setSecondaryProgress(m);
    }
  }
  
  @Override
  public void onPlayCompleted()
  {
    // Shows the same icon pause and error use, syncs once with the first flag true and no further
    // refresh, then reports true to the status listener.
    this.playPauseIcon.setImageResource(2131100032);
    refreshProgress(true, false);
    MusicPlayStatusListener localListener = this.statusListener;
    if (localListener != null)
    {
      MusicPreviewStatusListener localStatusListener = (MusicPreviewStatusListener)localListener;
      boolean bool = true;
      localStatusListener.onPlayStatusChanged(bool);
    }
  }
  
  @Override
  public void onPlayError(String paramString, Throwable paramThrowable)
  {
    // Stops the refresh cycle without syncing the position, then passes the string and error to
    // PlayErrorHelper together with the listener's owner.
    this.playPauseIcon.setImageResource(2131100032);
    this.progressHandler.removeMessages(2);
    MusicPlayStatusListener localListener = this.statusListener;
    if (localListener != null)
    {
      PlayErrorHelper.handleError(((MusicPreviewStatusListener)localListener).owner, paramString, paramThrowable);
    }
  }
  
  @Override
  public void onPlayPaused()
  {
  }
  
  @Override
  public void onReset()
  {
  }
  
  public void playDelayed(String paramString, int paramInt)
  {
    // Activates the player at once, while the PreviewPlayTask for the given string runs later
    // through ThreadUtils with paramInt as its delay; attach must have set the player first.
    registerPlayer();
    PreviewPlayTask localTask = new PreviewPlayTask(this, paramString);
    ThreadUtils.execute(localTask, paramInt);
  }
  
  // Returns true for a second click on the same view within 300 ms
  public boolean isDoubleClick(View paramView)
  {
    // A true result leaves the stored click as it is, so timing runs from the last accepted click:
    // clicks at 1,000, 1,200 and 1,350 ms on one view return false, true (200 ms), then false (350
    // ms), and 1,350 is stored.
    boolean bool = false;
    long l1 = System.currentTimeMillis();
    long l2 = this.lastClickTime;
    if (paramView == this.lastClickedView)
    {
      long l3 = 0L;
      boolean bool1 = l3 < l2;
      
      if (bool1)
      {
        long l4 = l1 - l2;
        long l5 = 300L;
        boolean bool2 = l4 < l5;
        if (bool2)
        {
        	bool = true;
          return bool;
        }
      }
    }
    this.lastClickTime = l1;
    this.lastClickedView = paramView;
    return bool;
  }
  
  public void pause()
  {
    // No-op before attach; otherwise one sync without rescheduling, then focus is given up.
    if (this.player == null) {
      return;
    }
    this.player.pause();
    this.playPauseIcon.setImageResource(2131100032);
    refreshProgress(false, false);
    abandonAudioFocus();
  }
  
  public void requestAudioFocus()
  {
    try
    {
      AudioManager localAudioManager = this.audioManager;
      AudioManager.OnAudioFocusChangeListener localOnAudioFocusChangeListener = this.audioFocusListener;
      // 3 is AudioManager.STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN; the result is not checked, so
      // playback started by resume goes on even if focus is refused.
      int i = 3;
      int j = 1;
      localAudioManager.requestAudioFocus(localOnAudioFocusChangeListener, i, j);
    }
    catch (Exception localException)
    {
    }
  }
  
  public void resume()
  {
    if (this.player == null) {
      return;
    }
    // Playback starts before focus is requested, and true is passed to refreshProgress so refresh
    // messages keep being posted while playing.
    this.player.start();
    this.playPauseIcon.setImageResource(2131100031);
    refreshProgress(false, true);
    requestAudioFocus();
  }
  
  public void setOnPlayStatusChangedListener(MusicPlayStatusListener paramListener)
  {
    // Null clears it; a non-null listener must be a MusicPreviewStatusListener, because completion
    // and error handling cast to that type.
    this.statusListener = paramListener;
  }
}
