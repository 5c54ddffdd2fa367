/*
 * Saves each toggle of a developer-settings switch as the language-download preference by passing
 * the switch's new checked state to SettingsPrefs.
 */
package com.gallavik.xdrop;

import android.widget.CompoundButton;

import com.gallavik.xdrop.settings.BackSettingsActivity;

/** Language-download switch of the developer settings. */
public final class DownloadLanguageCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BackSettingsActivity activity;

    public DownloadLanguageCheckedListener(BackSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only isChecked is used; the button itself is not read.
        SettingsPrefs.setDownloadLanguage(isChecked);
    }
}
