package com.gallavik.xdrop;

import android.content.Intent;
import android.widget.CompoundButton;

/**
 * The mobile-data row. Besides storing the flag, it tells the running screens that the
 * connection settings changed, since the transfer service reads the flag when it starts its
 * hotspot.
 */
public final class ConnectionSwitchItem extends SettingItem {

    public ConnectionSwitchItem(int id, int category, String title, String message, boolean switchable, boolean checked, String key) {
        super(id, category, title, message, switchable, checked, key);
    }

    @Override
    public final void onToggle(CompoundButton button) {
        super.onToggle(button);
        Intent intent = new Intent("com.gallavik.xdrop.action.setting_changed");
        intent.putExtra("key", key);
        intent.putExtra("value", enabled ? !checked : checked);
        LocalBroadcastHelper.getInstance(AppContext.context).sendBroadcast(intent);
    }
}
