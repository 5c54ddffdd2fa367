/*
 * Header bar for the main screen. Once inflated, it binds the user icon, the name and the tip
 * badge, loads the avatar, and sends clicks on the right header area to itemListener.
 * refreshUnreadState and playUnreadAnimation both make the badge visible from an unread count. The
 * first reads a stored preference count; the second reads UnreadHolder.info and animates from 1 up
 * to its count. Both use unreadBadge and userIcon directly, so they depend on onFinishInflate
 * having run first.
 */
package com.gallavik.xdrop.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.ActionBarAnimListener;
import com.gallavik.xdrop.ActionBarClickListener;
import com.gallavik.xdrop.ActionMenuCallback;
import com.gallavik.xdrop.ActionMenuItem;
import com.gallavik.xdrop.ActionMenuListener;
import com.gallavik.xdrop.AvatarLoader;
import com.gallavik.xdrop.BaseAnimator;
import com.gallavik.xdrop.DeviceUtils;
import com.gallavik.xdrop.PrefStore;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.UnreadHolder;
import com.gallavik.xdrop.UnreadInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView extends RelativeLayout {
     public FragmentActivity activity;
     public TextView unreadBadge;
     public TextView nameView;
     public ImageView userIcon;
     /**
      * Both listeners are built by field initializers holding this view, so they exist before any
      * constructor body runs.
      */
     public View.OnClickListener itemListener = new ActionBarClickListener(ActionBarView.this);
     public ActionMenuCallback menuItemListener = new ActionMenuListener(ActionBarView.this);

    public ActionBarView(Context context) {
        super(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static accessor that exposes the private menu builder to other classes.
     */
    public static List getMenuItems(ActionBarView view) {
        return view.getActionMenuItemList();
    }

    private List getActionMenuItemList() {

    // A fresh list is built on each call: five items with ids 4097 to 4101 in order, all sharing
    // the same last argument.
    List itemList = new ArrayList();
    
    itemList.add(new ActionMenuItem(4097, 2131099979, 2131558878, 2130968770));
    itemList.add(new ActionMenuItem(4098, 2131099988, 2131558837, 2130968770));
    itemList.add(new ActionMenuItem(4099, 2131099973, 2131558882, 2130968770));
    itemList.add(new ActionMenuItem(4100, 2131099986, 2131558915, 2130968770));
    itemList.add(new ActionMenuItem(4101, 2131099990, 2131559092, 2130968770));
    return itemList;
    }
    /**
     * The avatar is reloaded, then the badge is shown only when the device check passes and the
     * stored count is positive. Counts above 9 show as "9+", so 12 gives "9+" and 3 gives "3". A
     * zero count leaves the badge's visibility unchanged, so this call never hides it.
     */
    public void refreshUnreadState() {
        AvatarLoader.loadAvatar(getContext(), userIcon);

        int count = PrefStore.getInt("KEY_TRANS_TIP_UNREAD_COUNT");
        if (DeviceUtils.isSupported() && count > 0) {
            unreadBadge.setVisibility(VISIBLE);
            unreadBadge.setText(String.valueOf((count > 9)? "9+" : count));
        }
    }

    public View getHistoryView() {
        return unreadBadge;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The view must be inflated inside a FragmentActivity; any other context makes this cast
        // throw.
        activity = (FragmentActivity) getContext();
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        AvatarLoader.loadAvatar((Context) activity, userIcon);
        findViewById(R.id.header_right).setOnClickListener(itemListener);
        unreadBadge = (TextView) findViewById(R.id.tv_tip_badge);
    }

    /**
     * A view that is still null is skipped, so calling this before onFinishInflate has no effect.
     */
    public void setUserIconListener(OnClickListener listener) {
        if (userIcon != null) {
            userIcon.setOnClickListener(listener);
        }
        if (nameView != null) {
            nameView.setOnClickListener(listener);
        }
    }

    /**
     * ActivityNotFoundException is swallowed, so an intent that no app handles does nothing
     * instead of crashing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            // Ignore if no activity handles the intent
        }
    }

    /**
     * The badge is shown whenever UnreadHolder.info is set, but only a positive count animates.
     * The int animator runs from 1 to count over 200 ms per step, capped at five steps: count 3
     * takes 600 ms and count 20 takes 1000 ms. ActionBarAnimListener receives the animation
     * events.
     */
    public void playUnreadAnimation() {
        if (!DeviceUtils.isSupported()) {
            return;
        }

        UnreadInfo info = UnreadHolder.info;
        if (info == null) {
            return;
        }

        unreadBadge.setVisibility(VISIBLE);
        if (info.count > 0) {
            BaseAnimator animator = BaseAnimator.ofInt(new int[]{1, info.count});
            animator.setDuration(Math.min(info.count, 5) * 200);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new ActionBarAnimListener(this));
            animator.start();
        }
    }

}
