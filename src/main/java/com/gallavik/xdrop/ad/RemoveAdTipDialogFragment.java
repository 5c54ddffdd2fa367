/*
 * Extends the confirm dialog with remove-ad status. The base messageView shows a tip with its
 * three-day phrase highlighted, and the extra line shows when the ad-free period ends. An expiry
 * time of exactly 0 selects the first tip message and hides the extra line. Any other value
 * selects the second message, with a green line and grade icon for a future end or a red line for
 * a past one.
 */
package com.gallavik.xdrop.ad;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.HtmlDrawableGetter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.UserSettings;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.util.Date;

public class RemoveAdTipDialogFragment extends ConfirmDialogFragment {

    /**
     * Resolves the img tag built below when Html.fromHtml renders the extra line; it receives the
     * drawable id as its src string.
     */
    public final HtmlDrawableGetter imageGetter = new HtmlDrawableGetter(this,
            1);

    public RemoveAdTipDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.widget_remove_ad_tip_dialog_fragment;
    }

    @Override
    public final int getDialogWidth() {
        // Width leaves a margin taken from the common_30 dimension; if that dimension is 90 px on
        // a 1080 px screen, the dialog is 990 px wide.
        return DisplayUtils.getScreenWidth()
                - activity.getResources()
                .getDimensionPixelSize(R.dimen.common_30);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView tvExtra = v.findViewById(R.id.extra);

        long expire_date_ms = UserSettings.getRemoveAdExpireTime();

        messageView.setVisibility(View.VISIBLE);
        // Only exactly 0 counts as unset; a negative value takes the else branch and shows the red
        // past-time line.
        if (expire_date_ms == 0) {
            setHighlightText(messageView, R.string.feed_feature_remove_ad_tip_msg1);
            tvExtra.setVisibility(View.GONE);
        } else {
            setHighlightText(messageView, R.string.feed_feature_remove_ad_tip_msg2);
            tvExtra.setVisibility(View.VISIBLE);
            long now = System.currentTimeMillis();
            // Equal to now counts as past, so the red message shows at the exact moment of expiry.
            if (expire_date_ms > now) {
                tvExtra.setTextColor(0xff22d49f);
                long elapse = expire_date_ms - now;
                int id = R.drawable.remove_ad_grade3;
                // Same bands as the rate dialog: under 72 hours (259200000 ms) gives grade3, under
                // 216 hours (777600000 ms) gives grade2, otherwise grade1. For example, 8 days
                // left gives grade2.
                if (elapse < 259200000L) {
                    id = R.drawable.remove_ad_grade3;
                } else if (elapse < 777600000L) {
                    id = R.drawable.remove_ad_grade2;
                } else {
                    id = R.drawable.remove_ad_grade1;
                }

                tvExtra.setText(Html.fromHtml(
                        activity.getResources().getString(
                                R.string.feed_feature_remove_ad_tip_msg3,
                                "<img src=\"" + id + "\" />",
                                formatDate(expire_date_ms)), imageGetter, null));
            } else {
                tvExtra.setTextColor(0xffd81f06);
                String msg = activity.getString(
                        R.string.feed_feature_remove_ad_tip_msg4,
                        formatDate(expire_date_ms));
                tvExtra.setText(msg);
            }
        }

        return v;
    }

    /**
     * Adds a 24-hour time of day to the date pattern from resources, so both dialogs show the end
     * time in the same form.
     */
    public static String formatDate(long date) {
        Date date1 = new Date(date);
        String pattern = AppContext.context
                .getString(R.string.share_content_date_format_no_years)
                + " HH:mm:ss";
        return FileUtils.formatDate(pattern, date1);
    }

    /**
     * Formats the message resource with the three-day phrase as its argument, then colours and
     * resizes that phrase in place. A null view returns at once, and if the text lacks the phrase
     * it is left unstyled.
     */
    public static void setHighlightText(TextView textView, int message_id) {
        if (textView == null)
            return;
        String message = AppContext.context.getResources().getString(message_id,
                AppContext.context.getResources().getString(
                        R.string.feed_feature_remove_ad_tip_3_days));

        String keyword = AppContext.context.getResources().getString(
                R.string.feed_feature_remove_ad_tip_3_days);
        int startPosition = message.indexOf(keyword);
        SpannableString builder = new SpannableString(message);
        if (startPosition >= 0) {
            final int color = 0xff22d49f;
            builder.setSpan(new ForegroundColorSpan(color), startPosition,
                    startPosition + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int textSize = AppContext.context.getResources().getDimensionPixelSize(
                    R.dimen.common_20);
            // The size is given in pixels (false), since getDimensionPixelSize returns pixels.
            builder.setSpan(new AbsoluteSizeSpan(textSize, false),
                    startPosition, startPosition + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    public static final int TIP_MODE = 0;
}
