/*
 * Header view that shows sent and received totals as two two-colour text lines, plus a circle bar
 * fed with both values. Every constructor calls init, which inflates the layout into this view,
 * finds the children, sets the bar width and shows "0KB" placeholders. setShareData then replaces
 * the text with formatted sizes and passes the raw byte counts to the bar. setVisibility acts on
 * the inflated content, not on this layout.
 */
package com.gallavik.xdrop.history.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.StringFormat;
import com.gallavik.xdrop.widget.CircleBarView;

public class HistorySummaryView extends LinearLayout {

    public View contentView;
    /**
     * Kept from init so strings can be resolved later.
     */
    public Context context;

    public CircleBarView circleBar;
    public TextView sendText;
    public TextView receiveText;

    public HistorySummaryView(Context context) {
        super(context);
        init(context);
    }

    public HistorySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public HistorySummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void setSendAndReceiveText(String send, String received) {
        setSpanString(sendText, context.getResources().getString(R.string.text_send_size), send);
        setSpanString(receiveText, context.getResources().getString(R.string.text_receive_size), received);
    }

    /**
     * The split assumes the size ends the formatted text: the last size.length() characters get
     * GRAY, everything before gets DKGRAY. If the title formats to "Sent: 0KB" with size "0KB",
     * DKGRAY covers 0 to 6 and GRAY covers 6 to 9.
     */
    private void setSpanString(TextView textView, String title, String size) {
        SpannableString spanString = new SpannableString(StringFormat.format(title, size));
        spanString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanString.length() - size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.GRAY), spanString.length() - size.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }

    public final void init(Context context) {
        this.context = context;

        inflate(context, R.layout.item_history_summary, this);

        contentView = findViewById(R.id.content);
        sendText = (TextView) findViewById(R.id.text_send);
        receiveText = (TextView) findViewById(R.id.text_receive);
        circleBar = (CircleBarView) findViewById(R.id.circle_bar_view);
        // getDimension returns pixels as a float; the cast truncates the fraction.
        circleBar.setProgressWidth((int) this.context.getResources().getDimension(R.dimen.circle_bar_width));

        setSendAndReceiveText("0KB", "0KB");
    }

    public View getView() {
        return contentView;
    }

    public void setShareData(long send, long received) {
        setSendAndReceiveText(SizeFormatter.formatSize(send), SizeFormatter.formatSize(received));
        // The bar gets the raw byte counts, not the formatted text.
        circleBar.setCircleData(send, received);
    }

    /**
     * Only the inflated content changes visibility while this layout keeps its own; contentView is
     * already set because every constructor runs init.
     */
    @Override
    public void setVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

}
