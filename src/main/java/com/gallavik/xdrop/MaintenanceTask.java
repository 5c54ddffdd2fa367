/*
 * Runs one of several housekeeping jobs on a background task, chosen by the type code given at
 * construction; the untyped payload is cast in each branch to what that branch needs, so a payload
 * that does not match its type code fails with a ClassCastException. Type 0 deletes fixed hidden
 * folders under a storage root, 1 syncs the media index for a single file, 2 and 3 update a ready
 * flag or flush a store, 4 hands receivers to a report task, and 5 waits on a lock before maybe
 * re-enabling the hotspot. Every other code restores saved Wi-Fi and Bluetooth settings. Most
 * failures are caught and ignored, so a branch can stop part way without any report.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class MaintenanceTask extends BaseTask3 {
    public final int type;
    public final Object payload;

    /**
     * The type code selects the branch in doRun, and the payload must be of the type that branch
     * casts it to.
     */
    public MaintenanceTask(final int type, final Object payload) {
        super(4);
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void doRun() {
        switch (this.type) {
            // Any code other than 0 to 5 lands here, and the payload must be a Context.
            default: {
                final Context context = (Context) this.payload;
                try {
                    // The saved Wi-Fi configuration is applied only when the device is on the
                    // network whose SSID was cached under "our_ssid"; both names are normalized
                    // first, so differences in their format do not block the match.
                    if (WifiHelper.isSupported()) {
                        final String cache = new Preferences(context, "SsidHistory").getString("our_ssid", "");
                        if (!TextUtils.isEmpty(cache)) {
                            final Object system = context.getApplicationContext().getSystemService("wifi");
                            final WifiManager wifiManager = (WifiManager) system;
                            final WifiHelper wifiHelper = new WifiHelper(wifiManager);
                            final WifiConfiguration wifiConfiguration = wifiHelper.getCurrentConfiguration();
                            if (wifiConfiguration != null) {
                                final String current = wifiConfiguration.SSID;
                                final int mode = WifiCompat.mode;
                                if (NetworkUtils.sameSsid(SsidUtils.normalize(cache), SsidUtils.normalize(current))) {
                                    final WifiConfiguration wifiConfiguration2 = WifiConfigStore.loadSaved(context);
                                    if (wifiConfiguration2 != null) {
                                        wifiManager.updateNetwork(wifiConfiguration2);
                                        wifiHelper.apply(wifiConfiguration2);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {}
                finally {
                    // Runs even when the Wi-Fi checks return early or throw, so the current
                    // configuration is saved on every pass through this branch.
                    WifiConfigStore.save(context);
                }
                try {
                    if (!HotspotManager2.isAvailable()) {
                        return;
                    }
                    final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (defaultAdapter == null) {
                        return;
                    }
                    final String name = defaultAdapter.getName();
                    final boolean empty = TextUtils.isEmpty(name);
                    // The name must start with 0 or 1, then four letters or digits, then an
                    // underscore followed by a digit and a 0, 1 or 2; for example "1ab3C_02x"
                    // matches, while "1ab3C_05" does not, because 5 is outside 0 to 2.
                    if (empty || !name.matches("^[0-1][0-9a-zA-Z]{4}\\S*_[0-9][0-2]\\S*")) {
                        // A name that does not match only clears the Bluetooth prefs, and the
                        // saved name and state are not applied.
                        BluetoothPrefs.reset("");
                        return;
                    }
                    final BluetoothPrefs bluetoothPrefs = new BluetoothPrefs(AppContext.context, 0);
                    final String string = bluetoothPrefs.getString("bt_user_config", "");
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    boolean boolean1 = false;
                    String string2 = null;
                    // If the JSON is bad or lacks a key, status stays false and name stays null;
                    // the name is then left as it is, but an enabled adapter is still turned off
                    // below.
                    try {
                        final JSONObject jsonObject = new JSONObject(string);
                        boolean1 = jsonObject.getBoolean("status");
                        string2 = jsonObject.getString("name");
                    }
                    catch (Exception ex2) {}
                    if (!TextUtils.isEmpty(string2)) {
                        defaultAdapter.setName(string2);
                    }
                    // Turning the adapter off is only tried below Android 12 (API 31), so on newer
                    // systems the adapter stays on whatever the saved status is.
                    if (defaultAdapter.isEnabled() && !boolean1 && Build.VERSION.SDK_INT < 31) {
                        defaultAdapter.disable();
                    }
                    // Cleared only after the saved values are applied, so they are used once per
                    // run.
                    BluetoothPrefs.reset("");
                }
                catch (Throwable t) {}
                return;
            }
            case 1: {
                final Context context2 = AppContext.context;
                final File file = ((DataFile) this.payload).getFile();
                final Uri usage = MediaStoreUtils.IMAGE_URI;
                // A null file skips both the index cleanup and the rescan.
                if (file != null) {
                    final HashMap types = ContentTypeResolver.TYPE_MAP;
                    final String type = ContentTypeResolver.resolveType(file.getName());
                    try {
                        final String mimeType;
                        if (TextUtils.isEmpty(type)) {
                            mimeType = ContentTypeResolver.resolveType(file.getName());
                        } else {
                            mimeType = type;
                        }
                        // When the file is gone, its media-index rows are deleted by exact path in
                        // the image, video or audio table, chosen by the MIME prefix; other MIME
                        // types leave the index untouched, and a null MIME type throws here, which
                        // the catch below absorbs.
                        if (!file.exists()) {
                            final Locale type2 = Locale.US;
                            final String[] array = {file.getAbsolutePath()};
                            if (mimeType.startsWith("image")) {
                                context2.getContentResolver().delete(MediaStoreUtils.IMAGE_URI, "_data = ?", array);
                            } else if (mimeType.startsWith("video")) {
                                context2.getContentResolver().delete(MediaStoreUtils.VIDEO_URI, "_data = ?", array);
                            } else if (mimeType.startsWith("audio")) {
                                context2.getContentResolver().delete(MediaStoreUtils.AUDIO_URI, "_data = ?", array);
                            }
                        }
                    }
                    catch (Exception ex3) {}
                    // The scan runs whether or not the file exists, with the type resolved from
                    // its name.
                    try {
                        MediaScannerConnection.scanFile(context2, new String[] { file.getAbsolutePath() }, new String[] { type }, null);
                    }
                    catch (Exception ex4) {}
                }
                return;
            }
            case 2: {
                // Only ever sets the flag to true; nothing in this branch clears it.
                if (PreferenceStore.isValid((List) this.payload)) {
                    PreferenceStore.ready = true;
                }
                return;
            }
            case 3: {
                // The store is reached through the listener's target sender, and the flush is
                // skipped when that sender has no callback.
                final HistoryStore store = ((BatchSender) ((SessionEventListener) this.payload).target).callback;
                if (store != null) {
                    ((CacheHolder) store).flush();
                }
                return;
            }
            case 4: {
                final Application context3 = AppContext.context;
                final Collection receivers = (Collection) this.payload;
                // The report work is handed on to the fixed pool instead of running on this task's
                // thread.
                final ReceiveReportTask task = new ReceiveReportTask(receivers, context3, 1);
                DelayedTaskUtils.submitToFixedPool(task);
                return;
            }
            case 5: {
                // The lock must be held for the wait below, or it throws
                // IllegalMonitorStateException; holding it also keeps the set, wait and check in
                // one step against other threads using the same flag.
                synchronized (((WaitLock) this.payload).flag) {
                    final WaitLock payload = (WaitLock) this.payload;
                    payload.waiting = true;
                    try {
                        // The flag is set true before waiting so that another thread can clear it
                        // and notify to cancel the follow-up; if it is still true after up to 6000
                        // ms, or after an interrupt, the hotspot restore and state change go
                        // ahead.
                        payload.flag.set(true);
                        ((WaitLock) this.payload).flag.wait(6000L);
                    }
                    catch (InterruptedException ex6) {}
                    if (((WaitLock) this.payload).flag.get()) {
                        final SettingsHolder settings = ((WaitLock) this.payload).owner;
                        // Clearing shouldRestore first means the hotspot is turned back on at most
                        // once for each time the flag is set.
                        if (settings.shouldRestore) {
                            settings.shouldRestore = false;
                            final Context context4 = settings.context;
                            if (!FileUtils.isHotspotEnabled(context4)) {
                                FileUtils.setHotspotEnabled(context4, true);
                            }
                        }
                        settings.setState(2);
                    }
                    ((WaitLock) this.payload).waiting = false;
                }
                return;
            }
            case 0: {
                // Each of the seven fixed hidden folders under the root is removed if it exists; a
                // null from createChild skips that folder.
                final DataFile root = ((StorageDirectories) this.payload).root;
                final DataFile child = DataFile.createChild(root, ".tmp");
                if (child != null && child.exists()) {
                    FileUtils.deleteRecursively(child);
                    child.isFile();
                }
                final DataFile child2 = DataFile.createChild(root, ".cache");
                if (child2 != null && child2.exists()) {
                    FileUtils.deleteRecursively(child2);
                    child2.isFile();
                }
                final DataFile child3 = DataFile.createChild(root, ".cloudthumbs");
                if (child3 != null && child3.exists()) {
                    FileUtils.deleteRecursively(child3);
                    child3.isFile();
                }
                final DataFile child4 = DataFile.createChild(root, ".data");
                if (child4 != null && child4.exists()) {
                    FileUtils.deleteRecursively(child4);
                    child4.isFile();
                }
                final DataFile child5 = DataFile.createChild(root, ".log");
                if (child5 != null && child5.exists()) {
                    FileUtils.deleteRecursively(child5);
                    child5.isFile();
                }
                final DataFile child6 = DataFile.createChild(root, ".packaged");
                if (child6 != null && child6.exists()) {
                    FileUtils.deleteRecursively(child6);
                    child6.isFile();
                }
                final DataFile child7 = DataFile.createChild(root, ".packageData");
                if (child7 != null && child7.exists()) {
                    FileUtils.deleteRecursively(child7);
                    child7.isFile();
                }
                return;
            }
        }
    }
}
