package com.gallavik.xdrop;

import android.widget.CompoundButton;

import com.gallavik.xdrop.settings.BackSettingsActivity;

/**
 * Battery-optimisation switch of the developer settings: stores the choice and, when turned on
 * while the app is not yet exempt, opens the system screen where the user exempts it.
 */
public final class IgnorePowerModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackSettingsActivity activity;

    public IgnorePowerModeCheckedListener(BackSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsPrefs.setIgnorePowerMode(isChecked);
        if (isChecked && !PowerModeHelper.isIgnoringPowerMode(activity)) {
            PowerModeHelper.openSettings(activity);
        }
    }
}
