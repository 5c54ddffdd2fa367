/*
 * Builds the settings screen as a list of ActionItem and SettingItem rows shown by a
 * MultiTypeAdapter. Most rows read their current value from Preferences or PrefUtils. onCreate
 * also hands a StorageSizeTask to TaskExecutor and registers mediaReceiver for media-state and
 * storage-change broadcasts. The AtomicBoolean flag ensures the receiver is registered at most
 * once and is unregistered in onDestroy only if it was registered. refreshStorageItem updates or
 * drops the storage row, and confirmCleanCaches asks for confirmation before caches are cleaned.
 */
package com.gallavik.xdrop.settings;

import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.ActionItem;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.ConnectionSwitchItem;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.MultiTypeAdapter;
import com.gallavik.xdrop.PathUtils;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.Preferences;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SettingItem;
import com.gallavik.xdrop.StorageSizeTask;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsActivity extends BaseTitleActivity {
    public ArrayList items;
    public MultiTypeAdapter adapter;
    public SettingItem storageItem, cacheItem;
    public static final int NONE = 0;
    /**
     * Set by onCreate's compareAndSet(false, true) and cleared by onDestroy's compareAndSet(true,
     * false), so a second onCreate cannot register twice.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);
    public long lastTime = 0;
    public final MultiReceiver mediaReceiver = new MultiReceiver(10, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        setTitleText(R.string.setting_name);
        final ListView listView = (ListView) findViewById(R.id.setting_list);
        adapter = new MultiTypeAdapter(this, 2);
        final ArrayList lst = new ArrayList();
        Pair sizePair = AppConfig.getStorageSummary(this, PathUtils.getPrimaryStorage(this), AppConfig.getSecondaryStorage(this));

        // The storage row is added only when the summary's second element holds text.
        if (!TextUtils.isEmpty((CharSequence) sizePair.second)) {
            lst.add(new ActionItem(R.string.setting_tab_common, getString(R.string.setting_storage), (String) sizePair.second, this, 0));
        }

        lst.add(new ActionItem(R.string.setting_tab_common, getString(R.string.setting_clean_caches), getString(R.string.setting_cache_size), this, 1));

        SettingItem item = new SettingItem(21, R.string.setting_tab_common, getString(R.string.setting_hide), getString(R.string.setting_hide_info), true, new Preferences(AppContext.context).getBoolean("KEY_DISPLAY_HIDE_FILE", false), "KEY_DISPLAY_HIDE_FILE");
        lst.add(item);

        // The checked state is the negation of the stored flag: with KEY_CONNECT_AUTOMATIC unset,
        // the default true gives a row value of false.
        item = new SettingItem(2, R.string.setting_tab_common, getString(R.string.setting_connect), getString(R.string.setting_connect_info), true, !new Preferences(AppContext.context).getBoolean("KEY_CONNECT_AUTOMATIC", true), "KEY_CONNECT_AUTOMATIC");
        item.enabled = true;
        lst.add(item);

        // Because of short-circuiting, the telephony service is queried only when isFirstVersion
        // is false; with no ready SIM, the data-connection row is left out entirely.
        if (AndroidUtils.isFirstVersion(this) || ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
            // Like the connect row, this stores the negation of KEY_ALLOW_DATA_CONNECTION, which
            // defaults to true.
            item = new ConnectionSwitchItem(3, R.string.setting_tab_common, getString(R.string.setting_3g), getString(R.string.setting_3g_info), true, !new Preferences(AppContext.context).getBoolean("KEY_ALLOW_DATA_CONNECTION", true), "KEY_ALLOW_DATA_CONNECTION");
            item.enabled = true;
            lst.add(item);
        }

        ActionItem langchange = new ActionItem(R.string.setting_tab_common, getString(R.string.setting_language_change), getString(R.string.setting_language_change), this, 2);
        // Shows the stored language choice as the row's value.
        langchange.value = PrefUtils.getString("id_setting_language");
        lst.add(langchange);
        item = new SettingItem(29, R.string.setting_tab_advanced, getString(R.string.setting_show_app_info), getString(R.string.setting_show_app_info_desc), true, PrefUtils.getBoolean("peer_app_use"), "peer_app_use");
        lst.add(item);
        item = new SettingItem(30, R.string.setting_tab_advanced, getString(R.string.setting_show_music_info), getString(R.string.setting_show_music_info_desc), true, PrefUtils.getBoolean("peer_music_use"), "peer_music_use");
        lst.add(item);
        item = new SettingItem(31, R.string.setting_tab_advanced, getString(R.string.setting_show_movie_info), getString(R.string.setting_show_movie_info_desc), true, PrefUtils.getBoolean("peer_movie_use"), "peer_movie_use");
        lst.add(item);
        // The same list object becomes both this.items and adapter.items, so removing a row from
        // items also removes it from what the adapter shows.
        this.items = lst;

        adapter.items = lst;
        listView.setAdapter(adapter);
        TaskExecutor.postWithPoolNow(new StorageSizeTask(SettingsActivity.this, 0));
        // compareAndSet lets only the first successful call register mediaReceiver on the local
        // broadcast helper.
        if (registered.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.gallavik.xdrop.action.media_state_changed");
            intentFilter.addAction("com.gallavik.xdrop.action.storage_changed");

            LocalBroadcastHelper.getInstance(this).registerReceiver(mediaReceiver, intentFilter);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (registered.compareAndSet(true, false))
            LocalBroadcastHelper.getInstance(this).unregisterReceiver(mediaReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws the rows so that values changed while the screen was hidden, such as the storage
        // message, become visible.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Acts only when both items and storageItem are set; otherwise it does nothing.
     */
    public static void refreshStorageItem(SettingsActivity activity) {
        if (activity.items != null && activity.storageItem != null) {
            final Pair sizePair = AppConfig.getStorageSummary(activity, PathUtils.getPrimaryStorage(activity), AppConfig.getSecondaryStorage(activity));
            // An empty summary removes the storage row; otherwise the row's message is replaced.
            // Either way, the adapter is not notified here, so the change shows up on the next
            // notifyDataSetChanged.
            if (TextUtils.isEmpty((CharSequence) sizePair.second))
                activity.items.remove(activity.storageItem);
            else activity.storageItem.message = (String) sizePair.second;
        }
    }

    public void confirmCleanCaches(View view) {
        // The dialog reads its text from the "msg" argument, and its result goes to an
        // ActionHandler bound to this activity.
        final Bundle confirm = new Bundle();
        confirm.putString("msg", getString(R.string.setting_clean_confirm));
        final ConfirmDialogFragment fragment = new ConfirmDialogFragment(this);
        fragment.listener = new ActionHandler(24, this);
        fragment.setArguments(confirm);
        // The fragment is shown under the "clean" tag in the support fragment manager.
        fragment.show(getSupportFragmentManager(), "clean");
    }

    @Override
    public final void onReturnClick() {
        this.finish();
    }
}
