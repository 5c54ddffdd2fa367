/*
 * Shows a full-width dialog with a highlighted message and the remove-ad expiry status from
 * UserSettings.getRemoveAdExpireTime. onCreateView fills the base layout in two parts. The content
 * text gets its three-day phrase coloured and resized. The extra text is either a green line with
 * a grade icon and the end date, or a red line with the past end date. The icon is an HTML img tag
 * whose source imageGetter resolves, and every date goes through formatDate.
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
import com.gallavik.xdrop.GroupFactory;
import com.gallavik.xdrop.HtmlDrawableGetter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.UserSettings;
import com.gallavik.xdrop.base.BaseDialogFragment;

import java.util.Date;

public class RemoveAdRateDialogFragment extends BaseDialogFragment {

    /**
     * Passed to Html.fromHtml below as its image getter, so it receives each img src string, here
     * a drawable resource id written in decimal.
     */
    public final HtmlDrawableGetter imageGetter = new HtmlDrawableGetter(this,
            RATE_MODE);

    public RemoveAdRateDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getDialogWidth() {
        return DisplayUtils.getScreenWidth();
    }

    @Override
    public final int getDialogHeight() {
        // Height scales with width for a fixed aspect: a 1080 px wide screen gives 1080 × 1.183 =
        // 1277.64, truncated to 1277.
        return (int) (DisplayUtils.getScreenWidth() * 1.183f);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.widget_remove_ad_rate_dialog_fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView tvContent = v.findViewById(R.id.content);
        TextView tvExtra = v.findViewById(R.id.extra);

        long expire_date_ms = UserSettings.getRemoveAdExpireTime();

        tvContent.setVisibility(View.VISIBLE);

        String message = AppContext.context.getResources().getString(
                R.string.feed_feature_remove_ad_rate_msg,
                AppContext.context.getResources().getString(
                        R.string.feed_feature_remove_ad_tip_3_days));
        // The phrase is fetched separately so its position in the formatted message can be found.
        // If the message lacks it, indexOf returns -1 and the text is shown without spans.
        String keyword = AppContext.context.getResources().getString(
                R.string.feed_feature_remove_ad_tip_3_days);
        int startPosition = message.indexOf(keyword);
        SpannableString builder = new SpannableString(message);
        if (startPosition >= 0) {
            final int color = 0xff22d49f;
            builder.setSpan(new ForegroundColorSpan(color), startPosition,
                    startPosition + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int textSize = AppContext.context.getResources()
                    .getDimensionPixelSize(R.dimen.common_20);
            // false means the size is in pixels, which matches the value from
            // getDimensionPixelSize.
            builder.setSpan(new AbsoluteSizeSpan(textSize, false),
                    startPosition, startPosition + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(builder);

        tvExtra.setVisibility(View.VISIBLE);
        long now = System.currentTimeMillis();

        // A past time, and also an expiry of 0, takes the red branch, with that time formatted as
        // the end date.
        if (expire_date_ms > now) {
            tvExtra.setTextColor(0xff22d49f);
            long elapse = expire_date_ms - now;
            int id = R.drawable.remove_ad_grade3;
            // Remaining time picks the icon: 259200000 ms is 72 hours and 777600000 ms is 216
            // hours. An expiry 1 day away gives grade3, 5 days away grade2, and 10 days away
            // grade1.
            if (elapse < 259200000L) {
                id = R.drawable.remove_ad_grade3;
            } else if (elapse < 777600000L) {
                id = R.drawable.remove_ad_grade2;
            } else {
                id = R.drawable.remove_ad_grade1;
            }
            // The img tag is substituted into the string resource before parsing, so the icon
            // appears wherever the resource places its first argument.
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

        // Applied after the content is filled, on the root view returned by the base class.
        GroupFactory.setBackgroundSafe(v, R.drawable.remove_ad_rate_bg);

        return v;
    }

    /**
     * Appends a 24-hour time of day to the date pattern from resources, then formats through
     * FileUtils.
     */
    public static String formatDate(long date) {
        Date date1 = new Date(date);
        String pattern = AppContext.context
                .getString(R.string.share_content_date_format_no_years)
                + " HH:mm:ss";
        return FileUtils.formatDate(pattern, date1);
    }

    public static final int RATE_MODE = 0;
}
