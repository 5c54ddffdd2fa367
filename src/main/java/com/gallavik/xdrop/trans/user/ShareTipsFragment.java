/*
 * A tips dialog whose width fills the screen less a common_32 margin and whose content comes from
 * the tips layout. onCreateView takes the view inflated by the base class, sets the rocket and
 * rocket-fire images, and wires the OK button to a ClickListener2 built with code 5 and this
 * fragment. showDialog and hideTips are thin wrappers over the base class's show and
 * dismissSafely.
 */
package com.gallavik.xdrop.trans.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.ClickListener2;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.GroupFactory;

public class ShareTipsFragment extends BaseDialogFragment {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    public ShareTipsFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getDialogWidth() {
        // Width is measured against the whole screen, not the parent, e.g. a 1080 px screen with a
        // 96 px common_32 gives 984 px.
        return DisplayUtils.getScreenWidth() - activity.getResources().getDimensionPixelSize(R.dimen.common_32);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.share_tips_dialog_fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId, so the ids looked up below must
        // exist in share_tips_dialog_fragment.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ImageView rocket = view.findViewById(R.id.rocket);
        ImageView fire = view.findViewById(R.id.rocket_fire);
        GroupFactory.setImageResourceSafe(rocket, R.drawable.trans_result_send_anim_rocket);
        GroupFactory.setImageResourceSafe(fire, R.drawable.trans_result_send_anim_rocket_fire);

        view.findViewById(R.id.ok_btn).setOnClickListener(new ClickListener2(5, this));
        return view;
    }

    /** Closes the tips. */
    public final void hideTips() {
        dismissSafely();
    }

    /** Shows the tips unless the screen is gone. */
    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
