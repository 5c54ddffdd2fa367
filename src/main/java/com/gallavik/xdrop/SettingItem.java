package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

/**
 * One row of the settings list (MultiTypeAdapter kind 2): a category header (string resource),
 * a title, a message line, and either a switch bound to a stored flag or an arrow.
 *
 * Row ids of the switches: 21 hidden files, 2 automatic connection, 3 mobile data, 29 / 30 / 31
 * peers' apps / music / videos.
 */
public class SettingItem {
    /** Stable row id (the adapter's item id). */
    public final int id;
    /** String resource of the row's category header. */
    public final int category;
    public String title;
    public String message;
    /** true: the row shows a switch; false: an arrow that opens something. */
    public final boolean switchable;
    /** State the switch shows. */
    public boolean checked;
    /** Preference key the switch is stored under. */
    public final String key;
    /**
     * The stored flag is the inverse of the switch (the switch turns the behaviour off, the flag
     * says whether it is on and defaults to true).
     */
    public boolean enabled;
    /** Shows the row's "new" dot; hidden once the switch is used. */
    public boolean showTip;

    public SettingItem(int id, int category, String title, String message, boolean switchable, boolean checked, String key) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.message = message;
        this.switchable = switchable;
        this.checked = checked;
        this.key = key;
    }

    /**
     * The switch was moved to the other state: keep the new state and store it where the code
     * that uses the setting reads it (Preferences for the connection and file settings, PrefUtils
     * for the peers' content flags; both read the same "Settings" file).
     */
    public void onToggle(CompoundButton button) {
        checked = !checked;
        showTip = false;
        if (key == null) {
            return;
        }
        Context context = button != null ? button.getContext().getApplicationContext() : AppContext.context;
        new Preferences(context).putBoolean(key, enabled ? !checked : checked);
    }

    /** Click on a row without a switch; plain rows do nothing. */
    public void onClick(View view) {
    }
}
