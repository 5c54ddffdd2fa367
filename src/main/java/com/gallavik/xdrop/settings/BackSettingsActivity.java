/*
 * Settings screen that sets up its switches from saved values and then attaches a listener to each
 * one, passing this activity. The debug-log and log-file switches read boolean flags that are
 * stored as strings in the "Settings" shared preferences. The power-mode and language-download
 * rows appear only when the device supports them. The screen also shows channel and device-id
 * text. Other screens open it through start(), and the toolbar back action simply finishes it.
 */
package com.gallavik.xdrop.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallavik.xdrop.DebugLoggerCheckedListener;
import com.gallavik.xdrop.LoggerFileCheckedListener;
import com.gallavik.xdrop.IgnorePowerModeCheckedListener;
import com.gallavik.xdrop.DownloadLanguageCheckedListener;
import com.gallavik.xdrop.ClearCloudHistoryClickListener;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.PowerModeHelper;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.StringFormat;
import com.gallavik.xdrop.SettingsPrefs;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.widget.SwitchButton;

public class BackSettingsActivity extends BaseActivity2 {

    /**
     * Uses a plain explicit intent with no extras or flags, so the caller's context decides where
     * the activity is launched.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onToolbarBack() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_settings);

        setTitleText(R.string.title_activity_settings);

        SwitchButton mButtonDbgLog = (SwitchButton) findViewById(R.id.btn_switch_dbg_log);
        Context context = AppContext.context;
        boolean loggerFileEnabled = false;
        // Mode 0 is private mode, and the same "Settings" file is opened again below for the
        // log-file flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Settings", 0);
        if (sharedPreferences != null) {
            sharedPreferences.edit();
        }
        String loggerFileValue = null;
        String debugLoggerValue;
        if (sharedPreferences != null) {
            try {
                // The flag is stored as a string. If the key holds a value of another type,
                // getString throws ClassCastException, which is treated as a missing value and so
                // leaves the switch off.
                debugLoggerValue = sharedPreferences.getString("KEY_DEBUG_LOGGER", null);
            } catch (ClassCastException e) {
                debugLoggerValue = null;
            }
        } else {
            debugLoggerValue = null;
        }
        boolean debugLoggerEnabled;
        if (debugLoggerValue != null) {
            try {
                // Boolean.valueOf(String) returns true only for "true" in any letter case. For
                // example, "TRUE" gives true, while "1" or "yes" give false.
                debugLoggerEnabled = Boolean.valueOf(debugLoggerValue);
            } catch (Exception e) {
                debugLoggerEnabled = false;
            }
        } else {
            debugLoggerEnabled = false;
        }
        // The initial state is set before the listener is attached, so restoring the saved value
        // cannot trigger the listener's change handling.
        mButtonDbgLog.setCheckedImmediately(debugLoggerEnabled);
        mButtonDbgLog.setOnCheckedChangeListener(new DebugLoggerCheckedListener(this));

        SwitchButton mButtonSDLogger = (SwitchButton) findViewById(R.id.btn_switch_sd_logger);
        SharedPreferences loggerPreferences = AppContext.context.getSharedPreferences("Settings", 0);
        if (loggerPreferences != null) {
            loggerPreferences.edit();
        }
        // The log-file flag is parsed the same way as the debug flag. Its fallbacks come from the
        // defaults declared earlier (null value, false result), so the empty catch blocks leave
        // the switch off.
        if (loggerPreferences != null) {
            try {
                loggerFileValue = loggerPreferences.getString("KEY_LOGGER_FILE", null);
            } catch (ClassCastException e) {}
        }
        if (loggerFileValue != null) {
            try {
                loggerFileEnabled = Boolean.valueOf(loggerFileValue);
            } catch (Exception e) {}
        }
        mButtonSDLogger.setCheckedImmediately(loggerFileEnabled);
        mButtonSDLogger.setOnCheckedChangeListener(new LoggerFileCheckedListener(this));

        // Outside the supported case the whole row is hidden, not just the switch, and no listener
        // is attached.
        if (PowerModeHelper.isIgnorePowerModeSupported(AppContext.context)) {
            SwitchButton mCb1 = (SwitchButton) findViewById(R.id.btn_switch_setting_ignore_power_mode);
            mCb1.setCheckedImmediately(SettingsPrefs.isIgnorePowerMode());
            mCb1.setOnCheckedChangeListener(new IgnorePowerModeCheckedListener(this));
        } else {
            findViewById(R.id.ln_setting_ignore_power_mode).setVisibility(View.GONE);
        }

        if (AppText.isLanguageDownloadSupported(AppContext.context)) {
            SwitchButton mCb2 = (SwitchButton) findViewById(R.id.btn_switch_download_language);
            mCb2.setCheckedImmediately(SettingsPrefs.isDownloadLanguage());
            mCb2.setOnCheckedChangeListener(new DownloadLanguageCheckedListener(this));
        } else {
            findViewById(R.id.ln_download_language).setVisibility(View.GONE);
        }

        // The click handling for this item lives entirely in the listener, which receives this
        // activity.
        findViewById(R.id.tv_clear_thumb_to_cloud_history).setOnClickListener(
                new ClearCloudHistoryClickListener(this));

        // Channel
        TextView tvChannel = (TextView) findViewById(R.id.tvChannel);
        // The label is built by appending the channel to a fixed prefix, giving text such as
        // "Channel: " followed by whatever FileUtils.getChannel() returns.
        tvChannel.setText(StringFormat.newBuilder("Channel: ").append(FileUtils.getChannel()).toString());

        // Device id
        TextView tvDataChecksum = (TextView) findViewById(R.id.tvDataChecksum);
        tvDataChecksum.setText(StringFormat.newBuilder("Device Id: ")
                .append(MenuHelper.getDeviceId(getApplicationContext())).toString());
    }

    @Override
    public void onStop() {
        // Only delegates to the superclass, so no state is saved or released when the screen
        // stops.
        super.onStop();
    }
}
