/*
 * Navigation panel. setupView inflates its layout, fills the header with the avatar and user name,
 * and lists the provided items through NaviAdapter. It also adds a footer describing the device
 * model, OS release and screen resolution. Item clicks go to NaviItemClickListener, which holds
 * this view; setOnNaviItemClickCallback only stores the callback. Every constructor casts the
 * context to FragmentActivity, so the view can only be created inside one.
 */
package com.gallavik.xdrop.main.navigation;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.AvatarLoader;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.NaviAdapter;
import com.gallavik.xdrop.NaviCallback;
import com.gallavik.xdrop.NaviDelayTask;
import com.gallavik.xdrop.NaviHeader;
import com.gallavik.xdrop.NaviItemClickListener;
import com.gallavik.xdrop.NaviItemProvider;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.ViewUtils;

import java.util.List;

public class NavigationView extends FrameLayout {
    public FragmentActivity activity;

    public NaviHeader header;
    public ListView listView;
    public NaviAdapter adapter;

    public NaviCallback itemCallback;

    public AdapterView.OnItemClickListener itemClickListener =
            new NaviItemClickListener(this);

    public NavigationView(Context context) {
        super(context);
        this.activity = (FragmentActivity) context;
    }

    public NavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.activity = (FragmentActivity) context;
    }

    public NavigationView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.activity = (FragmentActivity) context;
    }

    /**
     * This must be called explicitly after construction; until then header, listView and adapter
     * stay null.
     */
    public void setupView() {
        View view = View.inflate(getContext(), 2131361925, this);

        header = new NaviHeader(activity, view);
        AvatarLoader.loadAvatar(header.activity, header.iconView);
        header.nameView.setText(AppText.getUserName());

        listView = (ListView) view.findViewById(R.id.lv_navi_items);
        List items = NaviItemProvider.getItems();
        adapter = new NaviAdapter(activity, items);
        listView.setOnItemClickListener(itemClickListener);

        // The footer is added only if the list has none yet, so a repeated call does not stack a
        // second footer.
        if (listView.getFooterViewsCount() == 0) {
            View footer = View.inflate(getContext(), 2131361922, null);

            // The open bracket goes into the format argument and the closing one is appended after
            // formatting, so the result reads "<formatted text with MODEL (DEVICE>)".
            String modelInfo = Build.MODEL + " (" + Build.DEVICE;
            TextView device = (TextView) footer.findViewById(R.id.tv_navi_device);
            ViewUtils.setText(device, activity.getString(2131558893, modelInfo) + ")");

            TextView osVersion = (TextView) footer.findViewById(R.id.tv_navi_os_version);
            String osInfo = activity.getString(2131558898,
                    Build.VERSION.RELEASE);
            ViewUtils.setText(osVersion, osInfo);

            TextView resolutionInfo = (TextView) footer.findViewById(R.id.tv_navi_resolution);
            String resolution = activity.getString(2131558892,
                    DensityUtil.getResolution());
            ViewUtils.setText(resolutionInfo, resolution);

            listView.addFooterView(footer);
        }
        // The footer is added before the adapter is set, the order ListView required before API
        // 19.
        listView.setAdapter(adapter);
    }

    /**
     * Posts a NaviDelayTask holding this view with a fixed 200 ms delay.
     */
    public void showDelayed() {
        ThreadUtils.postDelayed(new NaviDelayTask(this), 200L);
    }

    public void setOnNaviItemClickCallback(NaviCallback callback) {
        itemCallback = callback;
    }


}
