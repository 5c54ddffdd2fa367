/*
 * A compact panel that shows position and duration labels, a percentage progress bar and a state
 * icon. The panel is inflated from its own layout in initViews. The three-argument setProgress
 * sets all of these at once, and the single-value override ignores its argument.
 */
package com.gallavik.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SizeFormatter;

public class VideoProgressBar extends BaseProgressControlBar {
    public ProgressBar progressBar;
    public ImageView stateIcon;

    public TextView positionText;
    public TextView durationText;

    public VideoProgressBar(Context context) {
        super(context);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        inflate(context, R.layout.layout_progress_bar_panel, this);
        this.progressBar = (ProgressBar) this.findViewById(R.id.pb_duration);
        this.positionText = (TextView) this.findViewById(R.id.tv_position_text);
        this.durationText = (TextView) this.findViewById(R.id.tv_duration_text);
        this.stateIcon = (ImageView) this.findViewById(R.id.state_icon);
    }

    public void setProgress(int state, int position, int duration) {
        this.positionText.setText(SizeFormatter.format(position));
        this.durationText.setText(SizeFormatter.format(duration));
        // The percentage is computed in float: 30000 of 120000 gives 25. With a duration of 0, the
        // division yields Infinity, or NaN if the position is also 0, and the cast turns these
        // into Integer.MAX_VALUE or 0.
        this.progressBar.setProgress((int) (100f * position / duration));
        // A state of zero or above shows the progress icon, and a negative state shows the pause
        // icon.
        if (state >= 0) {
            this.stateIcon.setImageResource(R.drawable.download_state_progress);
        } else {
            this.stateIcon.setImageResource(R.drawable.download_state_pause);
        }
    }

    @Override
    public void setProgress(int progress) {
    }
}
