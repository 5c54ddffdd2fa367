/*
 * Footer row with a text, a progress bar and left and right views. onFinishInflate finds the four
 * views; showLoading switches to the loading state and then queues a UiTask built on this view to
 * run after the given delay. showLoading dereferences all four views, so it must not be called
 * before inflation.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.UiTask;

public class MainFooterView extends LinearLayout {

    public TextView footerText;
    public ProgressBar progressBar;
    public View leftView;
    public View rightView;

    public final Context context;

    public MainFooterView(Context context) {
        super(context);

        this.context = context;
    }

    public MainFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public MainFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        footerText = (TextView) findViewById(R.id.footer_text);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        leftView = findViewById(R.id.left);
        rightView = findViewById(R.id.right);
    }

    public final void showLoading(long duration) {
        footerText.setText(context.getResources().getString(R.string.common_tip_loading));
        progressBar.setVisibility(View.VISIBLE);
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);

        // The task is only queued here; whatever the footer shows once loading ends is left to
        // that UiTask.
        TaskExecutor.executeDelayed(new UiTask(11,this), duration);
    }
}
