/*
 * Builds the header of the sender-side transfer-result dialog. The constructor binds the views and
 * routes the dialog's OK button and the more-details view through one ClickRouter. It loads the
 * rocket images, works out the rocket geometry and shows the completed size. It then shows either
 * the average speed or the time used, and starts a typing animation on the dialog title.
 * ClickRouter, TaskRunnable, UiTask and TitleTypingListener each receive this holder, so its
 * public fields are visible to them.
 */
package com.gallavik.xdrop;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.trans.result.TransResultSenderDialog;

import java.util.Random;

public final class TransResultSenderHolder extends BaseViewHolder {
  public final TransResultSenderDialog dialog;

  public final TextView sizeText;
  public final TextView sizeUnitText;

  public final TextView sendText;

  public final TextView speedText;
  public final TextView speedUnitText;
  public final TextView speedLabel;
  public final FrameLayout sendAnimView;
  public final ImageView rocketView;
  public final Random random = new Random();
  /**
   * The number part of the formatted completed size; the unit part goes to sizeUnitText.
   */
  public final float sizeValue;

  /**
   * Set only in the fast branch of the constructor, so it stays 0 when showTimeUsed is true.
   */
  public float speedValue;
  public boolean showTimeUsed;
  public ObjectAnimator sendAnimator;
  public final int rocketWidth;
  /**
   * Left offset that centres a rocketWidth-wide view on the screen, for example (1080 - 540) / 2 =
   * 270 px.
   */
  public final int startX;
  public final int rocketOffset;
  public final int[] sourcePos = new int[2];
  public final int[] targetPos = new int[2];
  public final int[] tempPos = new int[2];

  public final View anchorView;

  public TransResultSenderHolder(final TransResultSenderDialog dialog, ViewGroup parent,
      View anchorView) {
    super(parent, R.layout.trans_result_sender_header_holder_layout);
    this.dialog = dialog;

    // One router instance serves both the OK button and the more-details view.
    final ClickRouter clickRouter = new ClickRouter(10, this);
    this.anchorView = anchorView;

    dialog.okButton.setOnClickListener(clickRouter);

    sizeText = itemView.findViewById(R.id.size);
    AppUtils.applyTypeface(itemView.getContext(), sizeText);

    sizeUnitText = itemView.findViewById(R.id.size_unit);

    sendText = itemView.findViewById(R.id.send_str);

    speedText = itemView.findViewById(R.id.speed);
    AppUtils.applyTypeface(itemView.getContext(), speedText);

    speedUnitText = itemView.findViewById(R.id.speed_unit);

    speedLabel = itemView.findViewById(R.id.speed_str);

    sendAnimView = itemView.findViewById(R.id.send_anim_view);

    rocketView = itemView.findViewById(R.id.speed_trans_rocket);
    // post queues the task on the view's message queue, so it runs after this constructor has
    // finished.
    rocketView.post(new TaskRunnable(4, this));
    MediaImageLoader.loadResourceId(
        SizeFormatter.requestManagerOf(itemView.getContext()),
        R.drawable.trans_result_send_anim_rocket,
        rocketView
    );
    ImageView rocketFire = itemView.findViewById(R.id.rocket_fire);
    MediaImageLoader.loadResourceId(SizeFormatter.requestManagerOf(itemView.getContext()),
        R.drawable.trans_result_send_anim_rocket_fire, rocketFire);
    rocketWidth = AppContext.context.getResources()
        .getDimensionPixelSize(R.dimen.common_dimens_180dp);
    startX = (AndroidUtils.getScreenWidthOf(AppContext.context) - rocketWidth) / 2;
    rocketOffset = AppContext.context.getResources()
        .getDimensionPixelSize(R.dimen.common_dimens_130dp);

    TransSummaryInfo state = dialog.state;
    long size = state.completedSize;
    // Although named sent, this holds the average speed, which the branch below compares against
    // the threshold and shows as a rate.
    long sent = state.transAveSpeed;

    View moreDetails = itemView.findViewById(R.id.more_details);
    moreDetails.setOnClickListener(clickRouter);

    final Pair<String, String> sizeInfo = SizeFormatter.formatSizeParts(size);

    // parseFloat needs a plain decimal string; any other number format throws
    // NumberFormatException out of the constructor.
    sizeValue = Float.parseFloat(sizeInfo.first);

    sizeUnitText.setText(sizeInfo.second);

    // below 5 MB/s the time used is shown instead of the speed
    if (sent < 5242880L) {
      showTimeUsed = true;
      // The same duration feeds both the number and its unit, so the two always agree.
      final long timeUsed = dialog.state.transDuration;
      speedText.setText(SizeFormatter.formatSpeed(timeUsed));
      speedUnitText.setText(GroupFactory.formatDurationUnit(dialog.activity, timeUsed));
      speedLabel.setText(R.string.share_session_transfer_progress_time_used_info);
    } else {
      // Caps the shown speed at the completed size, for example 3 MB sent at 8 MB/s shows 3 MB/s.
      sent = Math.min(sent, size);
      final Pair<String, String> sentInfo = SizeFormatter.formatSizeParts(sent);
      speedValue = Float.parseFloat(sentInfo.first);

      speedUnitText.setText(sentInfo.second + "/s");
    }
    String title = AppContext.context.getResources()
        .getString(R.string.share_trans_result_sender_anim_dialog_title);
    // Clearing the title first lets the typing animation reveal it from nothing.
    dialog.titleView.setText("");
    int[] values = {
        0,
        title.length()
    };
    // Counts from 0 to the title length over 500 ms after a 500 ms delay, and the listener
    // receives each count.
    ValueAnimator titleAnimator = ValueAnimator.ofInt(values);
    titleAnimator.setDuration(500);
    titleAnimator.setStartDelay(500);
    titleAnimator.addUpdateListener(new TitleTypingListener(this, title));
    titleAnimator.start();
    TaskExecutor.executeDelayed(new UiTask(24, this), 500);
  }

  /**
   * Builds, but does not start, a fade from transparent to opaque, and the caller must start it.
   */
  public static ObjectAnimator createAlphaAnimator(View view, long duration, long delay) {
    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
    alpha.setDuration(duration);
    alpha.setStartDelay(delay);
    return alpha;
  }
}
