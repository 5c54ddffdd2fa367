package com.gallavik.xdrop;

import android.widget.CompoundButton;

import com.gallavik.xdrop.settings.BackSettingsActivity;

/** Log-to-file switch of the developer settings; the flag is kept as the text "true" / "false". */
public final class LoggerFileCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackSettingsActivity activity;

    public LoggerFileCheckedListener(BackSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        new Preferences(activity.getApplicationContext()).putString("KEY_LOGGER_FILE", String.valueOf(isChecked));
    }
}
