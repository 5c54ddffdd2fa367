package com.gallavik.xdrop;

import android.widget.CompoundButton;

import com.gallavik.xdrop.settings.BackSettingsActivity;

/** Debug-log switch of the developer settings; the flag is kept as the text "true" / "false". */
public final class DebugLoggerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackSettingsActivity activity;

    public DebugLoggerCheckedListener(BackSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        new Preferences(activity.getApplicationContext()).putString("KEY_DEBUG_LOGGER", String.valueOf(isChecked));
    }
}
