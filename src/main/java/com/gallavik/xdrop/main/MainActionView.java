/*
 * Action bar of the main screen: user avatar, title, a history entry with an unread badge, a menu
 * button and an invite button. After inflation it casts its context to FragmentActivity, finds its
 * child views and gives history, menu and invite the same ClickDispatcher, then fills the badge.
 * refreshHistoryTip also reloads the local avatar, so one call refreshes both. setUserIconListener
 * lets an outer view attach a listener to the avatar and title; it has an effect only after
 * inflation.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.MenuItem;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.R;

import java.util.ArrayList;
import java.util.List;

public class MainActionView extends RelativeLayout {
    public static final int NO_ID = 0;

    public FragmentActivity activity;
    public ImageView userIcon;
    public TextView title;
    public TextView historyTip;

    public MainActionView(Context context) {
        super(context);
    }

    public MainActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Field initialisers run before the constructor bodies, so this listener exists by the time
     * onFinishInflate attaches it.
     */
    public final ClickDispatcher historyClickListener = new ClickDispatcher(10, this);

    public final ErrorReporter menuClickListener = new ErrorReporter(15,this);


    /**
     * Builds the five menu entries in display order, with ids 4097 to 4101 (0x1001 to 0x1005),
     * each with its own icon and label and a shared text colour.
     */
    public List getActionMenuItemList() {
        List<MenuItem> menuItemList = new ArrayList<MenuItem>();
        MenuItem item = new MenuItem(4097, R.drawable.main_actionbar_invite_bg, R.string.invite_title,
                R.color.main_action_bar_menu_item_text_color);
        menuItemList.add(item);

        MenuItem item2 = new MenuItem(4098, R.drawable.main_actionbar_received_bg, R.string.history_files_title,
                R.color.main_action_bar_menu_item_text_color);
        menuItemList.add(item2);

        MenuItem item3 = new MenuItem(4099, R.drawable.main_actionbar_connect_jio_bg, R.string.main_connect_jio_title,
                R.color.main_action_bar_menu_item_text_color);
        menuItemList.add(item3);

        MenuItem item4 = new MenuItem(4100, R.drawable.main_actionbar_pc_bg, R.string.pc_connect_name,
                R.color.main_action_bar_menu_item_text_color);
        menuItemList.add(item4);

        MenuItem item5 = new MenuItem(4101, R.drawable.main_actionbar_setting_bg, R.string.setting_name,
                R.color.main_action_bar_menu_item_text_color);
        menuItemList.add(item5);

        return menuItemList;
    }

    public final void refreshHistoryTip() {
        AvatarImageLoader.loadLocalAvatar(activity, userIcon);

        // The badge needs both the "id_history" flag and a positive count. A count of 3 shows "3"
        // and 12 shows "9+". The mixed String/int ternary yields an Object, so String.valueOf
        // prints either form.
        int unfinishedCount = PrefUtils.getInt("KEY_TRANS_TIP_UNREAD_COUNT");
        if(PrefUtils.getBoolean("id_history") && unfinishedCount > 0) {
            historyTip.setVisibility(View.VISIBLE);
            historyTip.setText(String.valueOf(unfinishedCount > 9 ? "9+" : unfinishedCount));
        } else {
            historyTip.setVisibility(View.GONE);
        }
    }

    public View getHistoryView() {
        return historyTip;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // This view must be inflated under a FragmentActivity, or this cast throws
        // ClassCastException.
        activity = (FragmentActivity)getContext();

        userIcon = (ImageView) findViewById(R.id.user_icon);

        title = (TextView) findViewById(R.id.title);

        findViewById(R.id.history_entry).setOnClickListener(historyClickListener);
        // The menu and invite buttons share the listener; ClickDispatcher mode 10 tells the two apart by id.
        findViewById(R.id.more).setOnClickListener(historyClickListener);
        findViewById(R.id.invite_view).setOnClickListener(historyClickListener);

        historyTip = (TextView) findViewById(R.id.history_tip);
        // Runs after historyTip and userIcon are found, since refreshHistoryTip writes to both.
        refreshHistoryTip();
    }

    public void setUserIconListener(final View.OnClickListener listener)
    {
        // Before inflation both fields are null, so a call that early attaches nothing.
        if(userIcon != null)
            userIcon.setOnClickListener(listener);
        if(title != null)
            title.setOnClickListener(listener);
    }
}
