/*
 * Transfer summary card showing the amount transferred, a remaining-time figure, a status line and
 * a progress bar. It is driven by a TransferSummarizer that must be set before any update. The
 * state field orders the display: 0 before anything is shown, 1 after the first updateProgress, 2
 * once the finish flip has started, and 3 when finished without a flip. isUpdateDue lets callers
 * limit updates to one per 50 ms unless the transfer is finished. flipToFinished either shows the
 * finished view at once or rotates the card about the X axis, handing the final figures to the
 * animation listeners.
 */
package com.gallavik.xdrop.share.session.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gallavik.xdrop.AnimatorFactory;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BaseAnimator;
import com.gallavik.xdrop.ColorResolver;
import com.gallavik.xdrop.FlipEndListener;
import com.gallavik.xdrop.FlipStartListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.TimeFormatter;
import com.gallavik.xdrop.TransferSummarizer;
import com.gallavik.xdrop.widget.CustomProgressBar;

public class TransSummaryView extends FrameLayout {

    public TextView   transferredView;
    public TextView   totalView;
    public TextView   rateView;
    public TextView   timeView;
    public TextView   statusView;
    public CustomProgressBar progressBar;

    /**
     * Dereferenced without a null check in updateProgress and flipToFinished, so it has to be set
     * first.
     */
    public TransferSummarizer summarizer;

    public TransSummaryView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        inflate(context, 2131361988, this);

        progressBar = (CustomProgressBar) findViewById(R.id.pb_trans);

        transferredView = (TextView) findViewById(R.id.tv_transferred);
        totalView = (TextView) findViewById(R.id.tv_total);
        rateView = (TextView) findViewById(R.id.tv_rate);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);

        AppText.applyTypeface(context, transferredView);
        AppText.applyTypeface(context, rateView);
    }

    public void setTransSummarizer(TransferSummarizer summary) {
        this.summarizer = summary;
    }

    public TransSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public long lastUpdateTime = 0L;
    public int state = 0;

    /**
     * True when finished, or when at least 50 ms have passed since updateProgress last ran. For
     * example, with a last update at 1000, a check at 1049 gives false and one at 1050 gives true.
     */
    public boolean isUpdateDue(boolean finished) {
        if(finished) {
            return true;
        }

        long now = System.currentTimeMillis();

        return finished || (now - lastUpdateTime) >= 50;
    }

    public void updateProgress(Context context, long amount, long total, long elapsed) {
        if(context==null) {
            return;
        }

        long now = System.currentTimeMillis();

        // Visibility, white text and the status string are set only on the first progress update.
        // Later calls skip this block.
        if(state != 1) {
            state = 1;
            setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            transferredView.setTextColor(Color.WHITE);
            rateView.setTextColor(Color.WHITE);
            statusView.setText(getResources().getString(2131559327));
        }

        final long MAX_PB_PROG = 1000000L;
        // Progress is scaled to millionths, so 250 of 1000 gives 250000. A total of zero or less
        // gives 0 and avoids dividing by zero.
        int progress = total <=0 ?
                0 : (int)(MAX_PB_PROG * elapsed / total);

        progressBar.setProgress(progress);

        Pair<String, String> p = SizeFormatter.formatSizeParts(amount);
        transferredView.setText(p.first);
        totalView.setText(p.second);

        long remains = total- elapsed;
        TransferSummarizer summary = summarizer;
        // Uses the recent speed over 10, and falls back to the summarizer's average when that is
        // zero.
        long speed = summary.getRecentSpeed(10);
        if (speed == 0L) {
            speed = summary.averageSpeed;
        }
        // For example, 5000000 remaining at a speed of 1000000 gives 5000. A speed of zero or less
        // gives 0.
        long remainTime = speed > 0L ? remains * 1000L / speed : 0L;
        long lastRemainTime = summary.lastRemainTime;

        Pair<Long, Long> p2;
        // For example, with a last value of 60000 the tenth is 6000, so a new 64000 rises by only
        // 4000 and 60000 stays shown. With a last value of 30000 the tenth is 3000, so the 5000
        // floor applies. Decreases are always taken at once.
        if (lastRemainTime > 0L && remainTime > lastRemainTime) {
            // 剩余时间变大时，只有超过上次值的十分之一（限制在 5 秒到 120 秒之间）才更新，避免显示抖动
            long tenth = lastRemainTime / 10L;
            long minIncrease = 5000L;
            if (tenth > 120000L) {
                minIncrease = 120000L;
            } else if (tenth >= 5000L) {
                minIncrease = tenth;
            }
            long shownTime = summary.lastRemainTime;
            if (remainTime - shownTime < minIncrease) {
                p2 = Pair.create(shownTime, speed);
            } else {
                summary.lastRemainTime = remainTime;
                p2 = Pair.create(summary.lastRemainTime, speed);
            }
        } else {
            summary.lastRemainTime = remainTime;
            p2 = Pair.create(summary.lastRemainTime, speed);
        }

        // The chosen remaining time feeds both the rate view and the time view.
        long displayTime = p2.first;
        rateView.setText(SizeFormatter.formatShort(displayTime));
        timeView.setText(TimeFormatter.format(context, displayTime));

        // Read by isUpdateDue to space out later updates.
        lastUpdateTime = now;
    }

    public void flipToFinished(Context context, long total) {
        if(context==null) {
            return;
        }

        // The duration and the speed computed from it are passed to the flip listener for the
        // finished display.
        long elapsed = summarizer.getDuration();

        long speed = summarizer.calcSpeed(total, elapsed);

        // State 3 also comes back here, so repeated calls simply redraw the finished view.
        if(state == 0 || state == 3) {// 尚未显示进度时直接显示完成状态，不做翻转动画
            state = 3;
            showFinished(context, total, elapsed);
            return;
        }

        // A flip already under way ignores further finish calls.
        if(state == 2) {
            return;
        }

        state = 2;
        // Fills the bar to full scale and shows final figures on the front face before it turns
        // away.
        progressBar.setProgress(1000000);

        Pair<String, String> p = SizeFormatter.formatSizeParts(total);
        transferredView.setText(p.first);
        totalView.setText(p.second);

        rateView.setText("0");
        timeView.setText(TimeFormatter.format(context, 0));

        // A hardware layer is used for the rotation. The first animator turns the card from 0 to
        // -90 degrees, edge-on. The second, handed to FlipStartListener rather than started here,
        // turns it from 90 back to 0.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        AnimatorFactory start = AnimatorFactory.ofFloat(this, "RotationX", new float[]{0f, -90f});
        AnimatorFactory end = AnimatorFactory.ofFloat(this, "RotationX", new float[]{90f, 0f});

        long duration = 300;
        ((BaseAnimator) start).setDuration(duration);
        ((BaseAnimator) end).setDuration(duration);

        start.addListener(new FlipStartListener(this, end, context, total, elapsed, speed));
        end.addListener(new FlipEndListener(this));
        start.start();
    }

    /**
     * Hides the bar with INVISIBLE, so it keeps its space. The elapsed duration goes to both the
     * rate and time views, and the transferred and rate texts take a color resolved from the
     * theme.
     */
    public final void showFinished(Context context, long total, long elapsed) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);

        rateView.setText(SizeFormatter.formatShort(elapsed));
        timeView.setText(TimeFormatter.format(context, elapsed));

        statusView.setText(context.getString(2131559328));

        rateView.setTextColor(ColorResolver.resolveColor(context, 2130968684));
        Pair<String, String> p = SizeFormatter.formatSizeParts(total);
        transferredView.setText(p.first);
        totalView.setText(p.second);

        transferredView.setTextColor(ColorResolver.resolveColor(context, 2130968684));
    }
}
