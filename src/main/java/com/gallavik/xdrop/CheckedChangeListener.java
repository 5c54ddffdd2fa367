/*
 * Forwards a switch change to the SettingItem stored in the switch's SettingItemHolder tag and
 * hides that holder's tip view.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        if (switchView.getTag() != null) {
            if (switchView.getTag() instanceof SettingItemHolder) {
                SettingItemHolder holder = (SettingItemHolder) switchView.getTag();
                SettingItem item = holder.item;
                // A change that already matches item.checked, such as the switch being set to
                // mirror the item, does not call onToggle again.
                if (isChecked != item.checked) {
                    item.onToggle(switchView);
                    holder.tipView.setVisibility(View.GONE);
                }
            }
        }
    }
}
