package com.gallavik.xdrop;

import android.view.ViewGroup;
import android.widget.TextView;

/** Header row of the permission checklist: its title (send, receive or share preparations). */
public final class PermissionHeaderHolder extends BaseViewHolder {
    public TextView titleView;
    public int titleRes;

    public PermissionHeaderHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (titleView != null && titleRes != 0) {
            titleView.setText(titleRes);
        }
    }
}
