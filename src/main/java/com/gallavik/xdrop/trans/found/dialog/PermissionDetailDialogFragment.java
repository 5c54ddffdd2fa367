/*
 * Dialog fragment for permission details, sized to the screen width minus the same margin on each
 * side.
 */
package com.gallavik.xdrop.trans.found.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;

public class PermissionDetailDialogFragment extends BaseDialogFragment {
    /**
     * The base class is given null instead of an activity.
     */
    protected PermissionDetailDialogFragment() {
        super(null);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.share_discover_permission_detail_dialog;
    }

    @Override
    public final int getDialogWidth() {
        // Example: a 1080 px screen with common_15 at 45 px gives 1080 - 2 * 45 = 990 px.
        return AndroidUtils.getScreenWidth() - this.activity.getResources().getDimensionPixelSize(R.dimen.common_15) * 2;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup itemContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState).findViewById(R.id.item_container);
        throw null;
    }
}
