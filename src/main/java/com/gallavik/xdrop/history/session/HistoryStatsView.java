/*
 * Header view showing total bytes sent and received, drawn as two lines of text in two colors and
 * a circular chart, with an ad container above them. All three constructors run init, which
 * inflates the layout and shows "0KB" for both totals. setShareData later formats the real totals
 * through SizeFormatter for the text and passes the raw byte counts to the circle.
 */
package com.gallavik.xdrop.history.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.widget.CircleProgressView;

public class HistoryStatsView extends LinearLayout {
    public Context context;
    public AdFrameLayout adContainer;
    public TextView sendView;
    public TextView receiveView;
    public CircleProgressView circleView;

    @SuppressLint("NewApi")
    public HistoryStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HistoryStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryStatsView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Must run before setShareData, because it looks up the child views that the setters use.
     */
    public final void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.history_summary_view, this);
        adContainer = findViewById(R.id.ad_container);
        sendView = findViewById(R.id.send_summary);
        receiveView = findViewById(R.id.receive_summary);
        circleView = findViewById(R.id.circle_show);
        // The dimension is in pixels and the cast drops any fraction.
        circleView.setProgressWidth((int) this.context.getResources().getDimension(R.dimen.history_summary_circle_progress_width));

        setSendAndReceiveText("0KB", "0KB");
    }

    public void setShareData(long totalSend, long totalReceive) {
        setSendAndReceiveText(SizeFormatter.format(totalSend), SizeFormatter.format(totalReceive));
        circleView.setCircleData(totalSend, totalReceive);
    }

    /**
     * The boundary is total length minus detail length, so any title length works. For example, a
     * 5-character title with "0KB" colors 0 to 5 with the first color and 5 to 8 with the second.
     */
    private void setSpanString(TextView textView, String title, String detail) {
        SpannableString spanText = new SpannableString(StringUtils.concat(title, detail));
        spanText.setSpan(new ForegroundColorSpan(-12303292), 0, spanText.length() - detail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(-7829368), spanText.length() - detail.length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);
    }

    private void setSendAndReceiveText(String sendText, String receiveText) {
        setSpanString(sendView, context.getResources().getString(R.string.history_session_send), sendText);
        setSpanString(receiveView, context.getResources().getString(R.string.history_session_receive), receiveText);
    }

    /**
     * Returns the fixed placement name "banner10".
     */
    public String getAdPlacement() {
        return "banner10";
    }
}
