/*
 * Shows a permission prompt dialog whose layout comes from getLayoutId. onCreate copies the title,
 * icon resource id and content out of the arguments Bundle into fields. onViewCreated, which runs
 * later in the fragment lifecycle, applies each field only when it is set, so missing values leave
 * the layout's defaults. The open button's click is routed through a ClickRouter with code 3.
 */
package com.gallavik.xdrop.permission;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.ClickRouter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;

public class PermissionDialogFragment extends BaseDialogFragment {

    public PermissionDialogFragment(final FragmentActivity activity) {
        super(activity);
    }

    @LayoutRes
    @Override
    public final int getLayoutId() {
        return R.layout.permission_dialog_fragment;
    }

    public String title;
    public int iconRes;
    public String content;

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // Without arguments, the fields stay null and 0, and the view keeps its defaults.
        if (arguments == null) {
            return;
        }

        title = arguments.getString("title");
        // getInt returns 0 for a missing key, and the check in onViewCreated skips an icon of 0.
        iconRes = arguments.getInt("icon");
        content = arguments.getString("content");
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView rocketViewSend = view.findViewById(R.id.rocket);
        final ImageView rocketViewFireSend = view.findViewById(R.id.rocket_fire);
        AppUtils.setImageResourceSafe(rocketViewSend, R.drawable.trans_result_send_anim_rocket);
        AppUtils.setImageResourceSafe(rocketViewFireSend, R.drawable.trans_result_send_anim_rocket_fire);

        final TextView titleTextView = view.findViewById(R.id.permission_title);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        final ImageView iconView = view.findViewById(R.id.icon);
        if (iconRes > 0) {
            AppUtils.setImageResourceSafe(iconView, iconRes);
        }

        final TextView contentView = view.findViewById(R.id.permission_content);
        if (!TextUtils.isEmpty(content)) {
            // Html.fromHtml folds newlines into plain spaces, so they are turned into line breaks
            // first. For example, "A\nB" becomes "A<br>B" and shows on two lines.
            final String changedContent = content.replaceAll("\n", "<br>");
            final Spanned text = Html.fromHtml(changedContent);
            contentView.setText(text);
        }

        view.findViewById(R.id.permission_open).setOnClickListener(new ClickRouter(3, this));
    }

}
