/*
 * Builds the navigation drawer panel once its layout has been inflated. The header shows the local
 * avatar and nickname, and the list shows only the menu items whose visible flag is set. A footer
 * shows the device model, OS release and app version. List clicks go to the shared
 * itemClickListener field, and callers register a NaviItemClickCallback with
 * setOnNaviItemClickCallback, which stores it in itemClickCallback. Every constructor casts its
 * context to FragmentActivity, so this view must be inflated inside one.
 */
package com.gallavik.xdrop.main.navi;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.ButtonListeners;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.MenuItemClickListener;
import com.gallavik.xdrop.NaviAdapter;
import com.gallavik.xdrop.NaviItemClickCallback;
import com.gallavik.xdrop.NaviMenu;
import com.gallavik.xdrop.NaviMenuItem;
import com.gallavik.xdrop.R;

import java.util.ArrayList;
import java.util.List;

public class NaviView extends LinearLayout {

    public NaviAdapter adapter;

    public final FragmentActivity activity;

    public NaviView(final Context context) {
        super(context);

        // The cast throws ClassCastException when the view is created from any other kind of
        // context.
        activity = (FragmentActivity) context;
    }

    public ButtonListeners naviHeader;

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        naviHeader = new ButtonListeners(activity, this);
        // The header helper is created first, because the avatar and nickname views are read from
        // it.
        AvatarImageLoader.loadLocalAvatar((FragmentActivity) naviHeader.activity, (ImageView) naviHeader.avatarView);
        ((TextView) naviHeader.nicknameView).setText(DeviceInfo.getNickname());

        ListView listView = findViewById(R.id.navi_list);

        final NaviMenuItem[] naviMenuItems = NaviMenu.items;
        final List<NaviMenuItem> menuItems = new ArrayList<>();
        // Hidden items are dropped here, so list positions count only visible items. For example,
        // with four items where the second is hidden, position 1 is the third item.
        for (final NaviMenuItem item : naviMenuItems) {
            if (item.visible) {
                menuItems.add(item);
            }
        }
        adapter = new NaviAdapter(activity, menuItems, 0);

        listView.setOnItemClickListener(itemClickListener);

        // The footer is added only if the list has none yet, so the same list never gets a second
        // footer.
        if (listView.getFooterViewsCount() == 0) {
            View footer = View.inflate(getContext(), R.layout.main_navigation_footer_view, null);
            AppUtils.setTextSafe(footer.findViewById(R.id.device_name),
                    activity.getString(R.string.navigation_device_brand_name,
                            Build.MODEL + " (" + Build.DEVICE) + ")");
            AppUtils.setTextSafe(footer.findViewById(R.id.os_version),
                    activity.getString(R.string.navigation_os_version, Build.VERSION.RELEASE));
            AppUtils.setTextSafe(footer.findViewById(R.id.app_version),
                    activity.getString(R.string.navigation_app_version, AndroidUtils.getAppVersionName()));
            // The footer is attached before setAdapter, which ListView required before API 19.
            listView.addFooterView(footer);
        }

        listView.setAdapter(adapter);
    }

    public NaviItemClickCallback itemClickCallback;

    public void setOnNaviItemClickCallback(final NaviItemClickCallback callback) {
        itemClickCallback = callback;
    }

    /**
     * A field initializer runs before the constructor body, so this listener holds a reference to
     * the view before activity is assigned.
     */
    public final MenuItemClickListener itemClickListener = new MenuItemClickListener(3, this);

    public NaviView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        activity = (FragmentActivity) context;
    }

    public NaviView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activity = (FragmentActivity) context;
    }

}
