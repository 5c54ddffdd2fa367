/*
 * Finds the row container and the prompt, wires OK to saveSelection, builds the rows and registers
 * a receiver for storage_changed and media_state_changed, which posts a delayed UiTask on the
 * dialog. updateStorage makes one row per mounted volume and tags it with an ItemTag of a type
 * code and the StorageInfo. It marks the stored volume, or the primary one when nothing is stored.
 * store writes the preferences, drops the ApkStorage and CacheHelper caches and broadcasts
 * storage_changed. For the SD card, selectExternalStorage opens the system folder picker;
 * onActivityResult keeps the granted URI, stores the card with that URI and dismisses the dialog.
 */
package com.gallavik.xdrop.settings;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.CacheHelper;
import com.gallavik.xdrop.DefaultHolder;
import com.gallavik.xdrop.ItemTag;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.PathUtils;
import com.gallavik.xdrop.PreferenceEditor;
import com.gallavik.xdrop.Preferences;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.StorageInfo;
import com.gallavik.xdrop.SwitchClickListener;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.base.BaseDialogFragment;

import java.io.File;
import java.util.List;

/**
 * Settings dialog that chooses the volume received files are stored on. One row per volume;
 * clicks go to SwitchClickListener action 2. "OK" stores the choice (SETTING_STORAGE and the
 * folder under it) and announces storage_changed, which the settings screen listens to.
 */
public class StorageSetDialogFragment extends BaseDialogFragment {
    /** Request code of the SD card folder grant. */
    public static final int REQUEST_SDCARD_TREE = 257;

    public LinearLayout storageContainer;
    /** Row picked in the dialog, or null while the stored choice stands. */
    public ItemTag selectedTag;
    /**
     * Shown only when no secondary-volume row was built.
     */
    public TextView addPrompt;

    public final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast posts the task 150 ms later instead of running it at once.
            TaskExecutor.postDelayed(new UiTask(19, StorageSetDialogFragment.this), 150L);
        }
    };

    public StorageSetDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_storage_dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storageContainer = view.findViewById(R.id.storage_set_list);
        addPrompt = view.findViewById(R.id.storage_add_prompt);
        // OK stores something only if a row was picked; otherwise it just dismisses the dialog.
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(StorageSetDialogFragment.this);
            }
        });
        updateStorage(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gallavik.xdrop.action.storage_changed");
        filter.addAction("com.gallavik.xdrop.action.media_state_changed");
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the dialog's view.
        LocalBroadcastHelper.getInstance(activity).registerReceiver(storageReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastHelper.getInstance(activity).unregisterReceiver(storageReceiver);
        super.onDestroyView();
    }

    /** Rebuilds the rows from the volumes the system reports now. */
    public static void updateStorage(StorageSetDialogFragment dialog) {
        LinearLayout container = dialog.storageContainer;
        FragmentActivity activity = dialog.activity;
        // Does nothing before the views exist or while the activity is finishing.
        if (container == null || activity == null || activity.isFinishing()) {
            return;
        }
        container.removeAllViews();
        // A rebuild drops any pick not yet saved, so a storage broadcast discards an unsaved
        // choice.
        dialog.selectedTag = null;
        String chosen = new Preferences(activity).getString("SETTING_STORAGE", "");
        boolean granted = DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<StorageInfo> storages = PathUtils.getStorageList(activity);
        boolean hasCard = false;
        LayoutInflater inflater = LayoutInflater.from(activity);
        SwitchClickListener listener = new SwitchClickListener(2, dialog);
        for (StorageInfo info : storages) {
            if (!info.mounted) {
                continue;
            }
            int type;
            // Type codes: 4 means no write permission (for every volume), 1 the primary volume, 2
            // a secondary volume that is writable or has a stored SD URI, 3 a secondary volume
            // with neither. Because hasCard is set only in the granted branch, the add prompt
            // stays visible without permission.
            if (!granted) {
                type = 4;
            } else if (info.isPrimary) {
                type = 1;
            } else {
                hasCard = true;
                type = info.writable || !TextUtils.isEmpty(new Preferences(activity).getString("AUTH_EXTRA_SDCARD_URI", "")) ? 2 : 3;
            }
            View row = inflater.inflate(R.layout.setting_storage_item, container, false);
            ((TextView) row.findViewById(R.id.storage_position)).setText(info.label);
            File dir = new File(info.path);
            String detail = info.path;
            // Space figures are added only when the total is above zero, e.g. "/storage/emulated/0
            // 12 GB / 64 GB"; otherwise just the path is shown.
            if (dir.getTotalSpace() > 0) {
                detail = detail + "  " + Formatter.formatFileSize(activity, dir.getUsableSpace()) + " / " + Formatter.formatFileSize(activity, dir.getTotalSpace());
            }
            ((TextView) row.findViewById(R.id.storage_position_dir)).setText(detail);
            // With no stored choice the primary volume is marked; otherwise the row whose path
            // matches the stored one, ignoring case.
            boolean selected = TextUtils.isEmpty(chosen) ? info.isPrimary : chosen.equalsIgnoreCase(info.path);
            row.findViewById(R.id.checkbox).setSelected(selected);
            row.setTag(new ItemTag(type, info));
            row.setOnClickListener(listener);
            container.addView(row);
        }
        if (dialog.addPrompt != null) {
            dialog.addPrompt.setVisibility(hasCard ? View.GONE : View.VISIBLE);
        }
    }

    /** The SD card needs folder access: ask the system picker; the answer comes to onActivityResult. */
    public static void selectExternalStorage(StorageSetDialogFragment dialog) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            dialog.startActivityForResult(intent, REQUEST_SDCARD_TREE);
        } catch (Exception ignored) {
            // no picker on this device: the card stays unusable
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and an empty result are ignored.
        if (requestCode != REQUEST_SDCARD_TREE || resultCode != android.app.Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The card is looked up again; if none is found, the grant is dropped without saving
        // anything.
        StorageInfo card = PathUtils.findSdCard(activity);
        if (card == null) {
            return;
        }
        try {
            // A failure to keep the permission is ignored, and the URI is still saved.
            activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        PreferenceEditor prefs = new PreferenceEditor(AppContext.application);
        prefs.putString("AUTH_EXTRA_SDCARD_URI", uri.toString());
        // Here the storage path is the tree URI string, not a folder under the volume as in
        // saveSelection.
        store(card.path, uri.toString());
        dismissSafely();
    }

    /** Stores the picked row (if any) and closes the dialog. */
    public static void saveSelection(StorageSetDialogFragment dialog) {
        ItemTag tag = dialog.selectedTag;
        if (tag != null && tag.info != null) {
            // The folder is the volume path with ApkStorage.ROOT_NAME appended, e.g.
            // <volume>/<ROOT_NAME>.
            dialog.store(tag.info.path, new File(tag.info.path, ApkStorage.ROOT_NAME).getAbsolutePath());
        }
        dialog.dismissSafely();
    }

    private void store(String volumePath, String storagePath) {
        PreferenceEditor prefs = new PreferenceEditor(AppContext.application);
        prefs.putString("SETTING_STORAGE", volumePath);
        prefs.putString("storage_path_setting", storagePath);
        // the folder layout is rebuilt on the new volume at next use
        ApkStorage.cache = null;
        CacheHelper.instance = null;
        // The broadcast reaches every registered local receiver, including this dialog's own while
        // its view exists.
        LocalBroadcastHelper.getInstance(AppContext.application).sendBroadcast(new Intent("com.gallavik.xdrop.action.storage_changed"));
    }
}
