package com.gallavik.xdrop;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        if (switchView.getTag() != null) {
            if (switchView.getTag() instanceof SettingViewHolder) {
                SettingViewHolder holder = (SettingViewHolder) switchView.getTag();
                SettingItem item = holder.setting;
                // Only a real change from the item's stored flag toggles it, so setting the switch
                // to the value it already holds does nothing.
                if (isChecked != item.checked) {
                    item.onToggle(switchView);
                    holder.view.setVisibility(View.GONE);
                }
            }
        }
    }
}
