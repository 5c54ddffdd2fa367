/*
 * Shows a transfer's progress and its final totals in one inflated summary layout.
 * setTransSummarizer stores a TransSummarizer and points its view field back at this view.
 * showProgress then reads the done size, percent and elapsed time from it. While a transfer runs
 * it shows the bar, the bytes done and the speed. Once nothing is transferring and items exist, it
 * hands off to updateSummary, which hides the bar and shows the totals. Every constructor calls
 * initViews first, so the child fields are set before either method runs.
 */
package com.gallavik.xdrop.trans.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.TransSummarizer;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.GroupFactory;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.widget.StatsProgressBar;

public class TransStatsView extends FrameLayout {
    public StatsProgressBar progressBar;
    public TextView sizeText, sizeUnitText, timeText, timeUnitText, timeInfoText;
    public long lastTime = 0L;
    public int mode = 0;
    public TransSummarizer summarizer;

    public TransStatsView(Context context) {
        super(context);
        initViews(context);
    }

    public TransStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TransStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflating with this view as parent attaches the layout here, so the findViewById lookups
     * that follow search the new children; only the two number texts get the digit typeface.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.share_progress_summary_view, this);
        progressBar = findViewById(R.id.progress);
        sizeText = findViewById(R.id.size);
        sizeUnitText = findViewById(R.id.size_unit);
        timeText = findViewById(R.id.time);
        timeUnitText = findViewById(R.id.time_unit);
        timeInfoText = findViewById(R.id.time_info);

        ApkStorage.applyNumberTypeface(context, sizeText);
        ApkStorage.applyNumberTypeface(context, timeText);
    }

    /**
     * The bar is made INVISIBLE rather than GONE, so it keeps its space and the texts do not shift
     * when live progress switches to the summary.
     */
    public final void updateSummary(Context context, long size, long time) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);

        String durationText = SizeFormatter.formatDurationValue(time);
        timeText.setText(durationText);
        String timeUnit = GroupFactory.formatDurationUnit(context, time);
        timeUnitText.setText(timeUnit);
        timeInfoText.setText(context.getString(R.string.share_session_transfer_progress_time_used_info));
        timeText.setTextColor(FileUtils.getColor(context,
                R.color.common_high_light_blue));

        Pair<String, String> sizePair = SizeFormatter.formatSizeParts(size);
        sizeText.setText(sizePair.first);
        sizeUnitText.setText(sizePair.second);
        sizeText.setTextColor(FileUtils.getColor(context,
                R.color.common_high_light_blue));
    }

    /**
     * A null summarizer is stored as-is but gets no back link, so this view simply forgets the old
     * one.
     */
    public void setTransSummarizer(TransSummarizer summarizer) {
        this.summarizer = summarizer;
        if (summarizer != null) {
            summarizer.view = this;
        }
    }

    /**
     * While items run: the bar follows the percent, the size text shows the bytes moved and the
     * time text the speed per second. Once nothing is left running, the final totals are shown.
     */
    public final void showProgress(TransSummarizer s) {
        Context context = getContext();
        // Totals are shown only when the transfer has stopped and the item list is not empty; an
        // empty list falls through to the live branch and shows zero progress.
        if (!s.isTransferring() && !s.allItems.isEmpty()) {
            updateSummary(context, s.getDoneSize(), s.elapsed());
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(s.getPercent());
        long done = s.getDoneSize();
        Pair<String, String> sizePair = SizeFormatter.formatSizeParts(done);
        sizeText.setText(sizePair.first);
        sizeUnitText.setText(sizePair.second);
        long elapsed = s.elapsed();
        // Multiplying by 1000 turns elapsed milliseconds into a per-second rate, e.g. 5,000,000
        // done over 2,000 gives 2,500,000 per second; zero elapsed yields 0 instead of dividing by
        // zero.
        long speed = elapsed > 0 ? done * 1000L / elapsed : 0L;
        Pair<String, String> speedPair = SizeFormatter.formatSizeParts(speed);
        timeText.setText(speedPair.first);
        // The time slot is reused for speed here, so the size unit gets a "/s" suffix.
        timeUnitText.setText(speedPair.second + "/s");
    }
}
