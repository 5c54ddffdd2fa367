package com.gallavik.xdrop;

import android.view.View;

/**
 * Click on a settings row: a switch row flips its switch (which stores the setting through
 * CheckedChangeListener), an arrow row runs its action.
 */
public final class SettingClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof SettingItemHolder)) {
            return;
        }
        SettingItemHolder holder = (SettingItemHolder) tag;
        SettingItem item = holder.item;
        if (item == null) {
            return;
        }
        if (item.switchable && holder.slipButton != null) {
            holder.slipButton.toggle();
        } else {
            item.onClick(view);
        }
    }
}
