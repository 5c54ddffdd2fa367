/*
 * Bundles nine unrelated UI jobs into one task type. kind selects the job, target holds the object
 * it works on, and data carries input into run and results from run into onError. The shorter
 * constructors fix the kind and fill the fields: a Context and Bitmap make kind 7, a ScanAnimator
 * kind 1, and a ClickListener kind 4 with an empty list to collect into. Each job stores what it
 * produces in data or on its target so the matching onError branch can update views, and kind 7's
 * branch reads a null exception as success. Kinds outside 0 to 8 fall to the TransFragment batch
 * job.
 */
package com.gallavik.xdrop;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.trans.OuterTransActivity;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Task whose background work in {@link #run()} and follow-up in {@link #onError(Exception)}
 * are picked by {@code kind}.
 */
public final class DispatchTask extends BaseTask {
    public final int kind;
    /**
     * Input or result depending on kind, for example the Intent for kind 6, the decoded value for
     * kind 1, or the deleted items for kind 3.
     */
    public Object data;
    public final Object target;

    public DispatchTask(BaseActivity activity, int kind) {
        super();
        this.kind = kind;
        this.target = activity;
    }

    public DispatchTask(Object obj, Object obj2, int i) {
        super();
        this.kind = i;
        this.target = obj;
        this.data = obj2;
    }

    /**
     * The roles are reversed compared with the other constructors: data holds the Context and
     * target the Bitmap, as run's kind 7 branch expects.
     */
    public DispatchTask(Context context, Bitmap bitmap) {
        super();
        this.kind = 7;
        this.data = context;
        this.target = bitmap;
    }

    public DispatchTask(ScanAnimator scanAnimator) {
        super();
        this.kind = 1;
        this.target = scanAnimator;
        this.data = null;
    }

    public DispatchTask(ClickListener clickListener) {
        super();
        this.kind = 4;
        this.target = clickListener;
        this.data = new ArrayList<>();
    }

    /**
     * Every branch ends with return, so no kind falls through to the next.
     */
    @Override
    public final void onError(Exception exc) {
        Object obj = this.target;
        switch (this.kind) {
            // Removes the deleted app from the system group. The first container holding an item
            // with the same path loses that item, and a container left empty is dropped. The
            // search stops after that first match.
            case 0: {
                AppMainActivity activity = (AppMainActivity) ((AppQuery) obj).owner;
                AppSizeManager appSizeManager = activity.appSizeManager;
                FileItem item = activity.appItem;
                AppGroup appGroup = appSizeManager.systemAppGroup;
                if (appGroup != null) {
                    List containers = appGroup.containers;
                    for (AppGroup group : (List<AppGroup>) containers) {
                        List items = group.items;
                        FileItem match = null;
                        for (Object candidate : items) {
                            if (((FileItem) candidate).path.equals(item.path)) {
                                match = (FileItem) candidate;
                                break;
                            }
                        }
                        if (match == null) {
                            continue;
                        }
                        items.remove(match);
                        if (items.size() == 0) {
                            containers.remove(group);
                        }
                        break;
                    }
                }
                // The adapter's own group list is then purged of every empty group, and a message
                // replaces the list when no groups remain.
                BrowseExpandView browseExpandView = (BrowseExpandView) this.data;
                Iterator groupIterator = browseExpandView.expandAdapter.groups.iterator();
                while (groupIterator.hasNext()) {
                    if (((AppGroup) groupIterator.next()).items.size() == 0) {
                        groupIterator.remove();
                    }
                }
                browseExpandView.expandAdapter.notifyDataSetChanged();
                if (browseExpandView.expandAdapter.getGroupCount() == 0) {
                    browseExpandView.browseView.showMessage(R.string.common_content_no_local_file_info);
                }
                return;
            }
            // Hands the value run decoded to the animator. It is null when no frame, camera,
            // preview size or decode result was available.
            case 1:
                ((ScanAnimator) obj).onDecoded((PortalName) this.data);
                return;
            // Hides the progress bar, where 8 is View.GONE and 0 View.VISIBLE. It shows the device
            // count with a leading space, then either the empty view or the device list.
            case 2: {
                DevicePage page = (DevicePage) obj;
                page.mAppUpdateProgressBar.setVisibility(8);
                SpannableString countText = page.highlight(" "
                        + page.context.getString(R.string.share_discover_scan_device_count, Integer.valueOf(page.devices.size())));
                ((TextView) this.data).setText(countText);
                if (page.devices.isEmpty()) {
                    page.mFullScreenView.findViewById(R.id.header_view).setVisibility(8);
                    page.mEmptyView.setVisibility(0);
                } else {
                    page.mEmptyView.setVisibility(8);
                    MultiTypeAdapter adapter = page.mAdapter;
                    List devices = page.devices;
                    List items = adapter.items;
                    // An adapter without items adopts the page's list object itself. Otherwise the
                    // devices are appended to what it already shows.
                    if (items == null) {
                        adapter.items = devices;
                    } else {
                        items.addAll(devices);
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The view drops the deleted items kept in data. The right button is disabled when
            // nothing selectable is left, and shown and enabled otherwise. Edit mode ends on both
            // paths.
            case 3: {
                AppConfig.hideProgress();
                HistoryManagerActivity historyManagerActivity = (HistoryManagerActivity) obj;
                historyManagerActivity.browseView.removeItems((List) this.data);
                historyManagerActivity.browseView.refresh();
                if (historyManagerActivity.browseView.getAllSelectable().isEmpty()) {
                    historyManagerActivity.rightButton.setEnabled(false);
                    historyManagerActivity.setEditMode(false);
                    return;
                }
                historyManagerActivity.rightButton.setVisibility(0);
                historyManagerActivity.rightButton.setEnabled(true);
                historyManagerActivity.setEditMode(false);
                return;
            }
            // Starts a SEND_MEDIA transfer with the items run collected into data.
            case 4: {
                AppConfig.hideProgress();
                HistoryManagerActivity historyManagerActivity = ((ClickListener) obj).activity;
                FileSizeUtils.startTransfer(historyManagerActivity, null, TransferType.SEND_MEDIA, null, "recv_file_forward", (ArrayList) this.data);
                return;
            }
            // The upgrade is offered only when run found update info and no confirm dialog is
            // visible, so a repeated check does not stack dialogs.
            case 5: {
                UpdateInfo charCursor = (UpdateInfo) this.data;
                if (charCursor != null) {
                    MainActivity mainActivity = (MainActivity) obj;
                    Fragment confirmDialog = mainActivity.confirmDialog;
                    if (confirmDialog == null || !confirmDialog.isVisible()) {
                        Bundle bundle = new Bundle();
                        String message = mainActivity.getString(R.string.upgrade_p2p_new_version);
                        String string = mainActivity.getString(R.string.upgrade_p2p_btn_start_upgrade);
                        bundle.putString("msg", message);
                        bundle.putString("btn1", string);
                        ConfirmDialogFragment newInstance = new ConfirmDialogFragment(mainActivity);
                        mainActivity.confirmDialog = newInstance;
                        newInstance.listener = new AppQuery(mainActivity, charCursor, 18);
                        newInstance.buttonMode = 1;
                        newInstance.setArguments(bundle);
                        mainActivity.confirmDialog.showDialog(mainActivity.getSupportFragmentManager(), "confirm");
                    }
                }
                return;
            }
            // Prefers the uris run gathered in pendingUris, and a failure to start that transfer
            // shows the not-supported toast. Without uris it still opens a SEND_NORMAL transfer
            // with the intent's extras. It then toasts a transfer failure when the intent carried
            // text, and not-supported otherwise.
            case 6: {
                OuterTransActivity outerTransActivity = (OuterTransActivity) obj;
                Intent intent = (Intent) this.data;
                String action = intent.getAction();
                int notSupported = R.string.content_file_send_not_support;
                ArrayList pendingUris = outerTransActivity.pendingUris;
                if (pendingUris != null && !pendingUris.isEmpty()) {
                    try {
                        FileSizeUtils.startTransfer(outerTransActivity, null, TransferType.SEND_EXTERNAL, action, "send_ext", outerTransActivity.pendingUris);
                    } catch (Exception e) {
                        ApkUriProvider.showToast(notSupported, 1);
                    }
                } else {
                    int message = intent.hasExtra("android.intent.extra.TEXT") ? R.string.content_file_transfer_failed
                            : notSupported;
                    FileSizeUtils.startTransfer(outerTransActivity, intent.getExtras(), TransferType.SEND_NORMAL, null, "send_ext_empty", null);
                    ApkUriProvider.showToast(message, 1);
                }
                return;
            }
            // Kind 7 looks only at the exception: null means setBitmap succeeded.
            case 7:
                if (exc != null) {
                    ApkUriProvider.showToast(R.string.photo_set_wallpaper_fail, 0);
                } else {
                    ApkUriProvider.showToast(R.string.photo_set_wallpaper_success, 0);
                }
                return;
            // Clears the selection run has sent and lets the select fragment release its
            // resources.
            case 8: {
                Listener jobHelper = (Listener) obj;
                jobHelper.activity.selectedItems.clear();
                SelectFragment selectFragment = jobHelper.activity.selectFragment;
                if (selectFragment != null) {
                    selectFragment.releaseResources();
                }
                return;
            }
            // Refreshes the fragment's list after run reported the batches.
            default:
                ((TransFragment) obj).adapter.notifyDataSetChanged();
                return;
        }
    }

    /**
     * Each kind leaves its result in data or on the target object for onError to apply.
     */
    @Override
    public final void run() throws IOException {
        Object obj = this.target;
        switch (this.kind) {
            // Deletes the app item's file only when it exists and is not a directory. The removal
            // is announced only when the file is really gone afterwards.
            case 0: {
                DataFile file = DataFile.fromPathOrUri(((AppMainActivity) ((AppQuery) obj).owner).appItem.path);
                if (!file.isDirectory() && file.exists() && deleted(file)) {
                    FileUtils.notifyRemoved(file);
                }
                return;
            }
            // Decodes the camera's last preview frame. result stays null when there is no frame,
            // camera or preview size, and a failing getParameters counts as no size.
            case 1: {
                ScanAnimator scanAnimator = (ScanAnimator) obj;
                byte[] frame = scanAnimator.previewData;
                Object result = null;
                if (frame != null) {
                    Camera camera = scanAnimator.camera;
                    if (camera != null) {
                        Camera.Size previewSize;
                        try {
                            previewSize = camera.getParameters().getPreviewSize();
                        } catch (Exception e) {
                            previewSize = null;
                        }
                        if (previewSize != null) {
                            int width = previewSize.width;
                            int height = previewSize.height;
                            try {
                                if (DisplayUtils.isPortrait()) {
                                    // rotate the preview frame by 90 degrees
                                    frame = new byte[scanAnimator.previewData.length];
                                    // The source byte at (row, column) lands at new row column and
                                    // new column height-1-row, in rows height bytes long. Example:
                                    // with width 4 and height 2, the byte at row 0, column 1 goes
                                    // to 1*2+2-0-1 = 3. Only the first width*height bytes are
                                    // copied, and the rest of the new array stays zero.
                                    for (int row = 0; row < height; row++) {
                                        for (int column = 0; column < width; column++) {
                                            frame[column * height + height - row - 1] = scanAnimator.previewData[row * width + column];
                                        }
                                    }
                                    // Width and height swap to match the rotated frame before
                                    // decoding.
                                    int rotatedWidth = height;
                                    height = width;
                                    width = rotatedWidth;
                                }
                                result = scanAnimator.decode(frame, width, height);
                            } catch (Exception e) {
                                // one more attempt with the same frame
                                if (width != 0 && height != 0) {
                                    try {
                                        // A second failure is swallowed, leaving result null.
                                        result = scanAnimator.decode(frame, width, height);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        }
                    }
                }
                // Kept for onError, which passes it to onDecoded.
                this.data = result;
                return;
            }
            // Without a ScanManager instance the page keeps its previous devices and loaded flag.
            case 2:
                if (ScanManager.getInstance() != null) {
                    ArrayList list = ScanManager.getInstance().getDevices(true);
                    DevicePage page = (DevicePage) obj;
                    page.devices = list;
                    // Sorted in place, so page.devices already holds the sorted order.
                    Collections.sort(list, page.comparator);
                    page.loaded = true;
                }
                return;
            // Deletes the selected items and keeps the list in data for onError. Each item's
            // thumbnail file goes first, then its path. A directory is deleted recursively, and a
            // plain file is deleted and announced as removed.
            case 3: {
                HistoryManagerActivity historyManagerActivity = (HistoryManagerActivity) obj;
                AppConfig.showProgress(historyManagerActivity);
                List selectedItemList = historyManagerActivity.browseView.getSelectedItemList();
                this.data = selectedItemList;
                for (ContentItem item : (List<ContentItem>) selectedItemList) {
                    ContentType category = historyManagerActivity.category;
                    boolean isFileItem = item instanceof FileItem;
                    String thumbPath;
                    if (isFileItem) {
                        thumbPath = ((FileItem) item).thumbPath;
                    } else {
                        thumbPath = null;
                    }
                    String path;
                    if (item instanceof AppGroup) {
                        path = ((AppGroup) item).path;
                    } else if (isFileItem) {
                        path = ((FileItem) item).path;
                    } else {
                        path = null;
                    }
                    // Outside the FILE category a parent directory left empty is also deleted, and
                    // listFiles returning null counts as empty. Example: deleting the last photo
                    // of an album folder removes the folder too.
                    boolean removeEmptyParent = category != ContentType.FILE;
                    if (thumbPath != null) {
                        DataFile.fromPathOrUri(thumbPath).delete();
                    }
                    if (path != null) {
                        DataFile file = DataFile.fromPathOrUri(path);
                        if (file.isDirectory()) {
                            FileUtils.deleteDirectory(file, true);
                        } else {
                            file.delete();
                            FileUtils.notifyRemoved(file);
                        }
                        if (!removeEmptyParent) {
                            continue;
                        }
                        DataFile parent = file.getParentFile();
                        if (parent == null) {
                            continue;
                        }
                        DataFile[] children = parent.listFiles();
                        if (children != null && children.length != 0) {
                            continue;
                        }
                        parent.delete();
                    }
                }
                return;
            }
            // Collects transfer items into the list the ClickListener constructor placed in data.
            // Items that are neither FileItem nor AppGroup are skipped.
            case 4: {
                ClickListener clickListener = (ClickListener) obj;
                AppConfig.showProgress(clickListener.activity);
                HistoryManagerActivity historyManagerActivity = clickListener.activity;
                for (ContentItem item : (List<ContentItem>) historyManagerActivity.browseView.getSelectedItemList()) {
                    boolean isFileItem = item instanceof FileItem;
                    ArrayList items = (ArrayList) this.data;
                    if (isFileItem) {
                        FileItem fileItem = (FileItem) item;
                        // In the PHOTO category the item is swapped for the one resolvePhoto finds
                        // for its path, and kept as is when that returns null.
                        if (historyManagerActivity.category == ContentType.PHOTO) {
                            FileItem photo = HashUtils.resolvePhoto(historyManagerActivity, fileItem.path);
                            if (photo != null) {
                                fileItem = photo;
                            }
                        }
                        items.add(ItemConverter.convert(fileItem));
                        continue;
                    }
                    // An AppGroup becomes a FILE-category container for its path with its children
                    // loaded. A ContentException while loading children is ignored, and the
                    // container is still added.
                    if (item instanceof AppGroup) {
                        ContentType category = ContentType.FILE;
                        String path = ((AppGroup) item).path;
                        ApkUriProvider loader = CategoryRegistry.loaders.get(category);
                        ItemContainer container = loader.loadContainer(category, path);
                        try {
                            loader.loadChildren(container);
                        } catch (ContentException e) {
                        }
                        items.add(container);
                    }
                }
                return;
            }
            // The update checker is created once per activity and bound to the app context. When
            // upgrades are disabled, data stays null and onError shows nothing.
            case 5: {
                MainActivity mainActivity = (MainActivity) obj;
                if (mainActivity.upgradeChecker == null) {
                    mainActivity.upgradeChecker = UpdateManager.getInstance();
                    mainActivity.upgradeChecker.primary = AppContext.context;
                }
                if (!mainActivity.upgradeDisabled) {
                    this.data = mainActivity.upgradeChecker.checkUpdate();
                }
                return;
            }
            // Prepares an incoming share for onError, only for SEND and SEND_MULTIPLE, matched
            // case-insensitively. Shared text may first be saved as a file, then every stream uri
            // is collected into pendingUris. Other actions leave pendingUris untouched.
            case 6: {
                PortalName.checkEmpty("fm_external_send");
                OuterTransActivity outerTransActivity = (OuterTransActivity) obj;
                Intent intent = (Intent) this.data;
                String action = intent.getAction();
                if ("android.intent.action.SEND".equalsIgnoreCase(action)
                        || "android.intent.action.SEND_MULTIPLE".equalsIgnoreCase(action)) {
                    String textPath = null;
                    // shared text without a stream is saved as a .txt file and attached as a stream
                    if ((!"android.intent.action.SEND".equalsIgnoreCase(action)
                            || intent.getParcelableExtra("android.intent.extra.STREAM") == null)
                            && intent.hasExtra("android.intent.extra.TEXT")) {
                        CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
                        if (charSequenceExtra != null) {
                            String text = charSequenceExtra.toString();
                            String name = null;
                            if (intent.hasExtra("android.intent.extra.SUBJECT")) {
                                name = intent.getStringExtra("android.intent.extra.SUBJECT");
                            }
                            // With no subject given, text shorter than 256 characters that starts
                            // with http: takes the website name string. Any other text takes its
                            // first 20 characters.
                            if (TextUtils.isEmpty(name)) {
                                int length = text.length();
                                if (length < 256 && text.startsWith("http:")) {
                                    name = outerTransActivity.getResources().getString(R.string.external_share_website_name);
                                } else {
                                    name = text.substring(0, Math.min(length, 20));
                                    // cut the name back to its last punctuation mark
                                    String[] parts = Pattern.compile("[\r,.:;?!\uff0c\u3002\uff1a\uff1b\uff1f\uff01]")
                                            .split(name);
                                    // A name with no mark, or only one at its end, stays whole.
                                    // Otherwise the last segment and the mark before it are cut
                                    // off. Example: "Hello, world. Nice d" splits into three
                                    // parts, the last 7 characters long, so 20-7-1 = 12 characters
                                    // remain, "Hello, world".
                                    if (parts.length > 1) {
                                        name = name.substring(0, name.length() - parts[parts.length - 1].length() - 1);
                                    }
                                }
                            }
                            // The file goes into the app's temp directory, under the name made
                            // safe for a file name with .txt appended.
                            DataFile file = DataFile.child(DataFile.fromPathOrUri(AppConfig.getTempDir().getAbsolutePath()),
                                    FileUtils.toSafeFileName(name.concat(".txt")));
                            boolean written = false;
                            try {
                                try {
                                    // The file is closed even when writing fails. written turns
                                    // true only after the write and the close both succeed.
                                    file.open(2);
                                    byte[] bytes = text.getBytes("UTF-8");
                                    file.write(bytes, bytes.length);
                                } finally {
                                    file.close();
                                }
                                written = true;
                            } catch (IOException e) {
                                // the text is not attached when it can't be saved
                            }
                            if (written) {
                                Uri uri = Uri.fromFile(file.toFile());
                                if ("android.intent.action.SEND".equalsIgnoreCase(intent.getAction())) {
                                    intent.putExtra("android.intent.extra.STREAM", uri);
                                    // The stream branch below rebuilds the Uri from this path.
                                    textPath = file.getPath();
                                } else if ("android.intent.action.SEND_MULTIPLE".equalsIgnoreCase(intent.getAction())) {
                                    // The saved file's uri is appended to the existing stream
                                    // list, or to a new list when the intent had none.
                                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                    if (parcelableArrayListExtra == null) {
                                        parcelableArrayListExtra = new ArrayList<>();
                                    }
                                    parcelableArrayListExtra.add(uri);
                                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM",
                                            parcelableArrayListExtra);
                                }
                            }
                        }
                    }
                    if (intent.hasExtra("android.intent.extra.STREAM")) {
                        intent.getComponent();
                        intent.getPackage();
                        ArrayList list = new ArrayList<>();
                        // A counter for each content type starts at zero, and the counters go with
                        // the result list into collectUri for each shared uri.
                        HashMap map = new HashMap<>();
                        Integer zero = 0;
                        map.put(ContentType.MUSIC, zero);
                        map.put(ContentType.VIDEO, zero);
                        map.put(ContentType.PHOTO, zero);
                        map.put(ContentType.APP, zero);
                        map.put(ContentType.CONTACT, zero);
                        map.put(ContentType.FILE, zero);
                        String streamAction = intent.getAction();
                        String type = intent.getType();
                        if ("android.intent.action.SEND".equalsIgnoreCase(streamAction)
                                && intent.hasExtra("android.intent.extra.STREAM")) {
                            Uri parcelableExtra = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                            String extraPath = textPath;
                            // If the saved file is missing or its uri can't be built, the uri from
                            // the intent is used.
                            if (!TextUtils.isEmpty(extraPath) && FileUtils.fileExists(extraPath)) {
                                try {
                                    parcelableExtra = DataFile.fromPathOrUri(extraPath).toUri();
                                } catch (Exception e) {
                                }
                            }
                            OuterTransActivity.collectUri(outerTransActivity, list, map, type, parcelableExtra);
                        } else if ("android.intent.action.SEND_MULTIPLE".equalsIgnoreCase(streamAction)
                                && intent.hasExtra("android.intent.extra.STREAM")) {
                            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                            if (parcelableArrayListExtra != null) {
                                for (Parcelable parcelable : (ArrayList<Parcelable>) parcelableArrayListExtra) {
                                    OuterTransActivity.collectUri(outerTransActivity, list, map, type, (Uri) parcelable);
                                }
                            }
                        }
                        // pendingUris is replaced even when no uri was collected, and onError
                        // treats an empty list as nothing to send.
                        outerTransActivity.pendingUris = list;
                    }
                }
                return;
            }
            // Sets the wallpaper from the Bitmap in target, using the Context in data.
            case 7:
                WallpaperManager.getInstance((Context) this.data).setBitmap((Bitmap) obj);
                return;
            // Sends to the single peer in data the activity's selected items, and the select
            // fragment adapter's selection when a fragment exists. Each list is copied first, so
            // the clearing in onError leaves the copies intact.
            case 8: {
                ArrayList list = new ArrayList<>();
                list.add((PeerInfo2) this.data);
                Listener jobHelper = (Listener) obj;
                TransActivity activity = jobHelper.activity;
                TransActivity.sendItems(activity, list, new ArrayList<>(activity.selectedItems));
                if (activity.selectFragment != null) {
                    TransActivity.sendItems(activity, list,
                            new ArrayList<>(((GiftBoxAdapter) activity.selectFragment.selectController.primary).selectedItems));
                }
                return;
            }
            // Reports each entry of the HashMap in data, a key and its list, to the fragment as a
            // SEND batch change.
            default:
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.data).entrySet()) {
                    TransferDirection direction = TransferDirection.SEND;
                    String key = (String) entry.getKey();
                    List value = (List) entry.getValue();
                    ((TransFragment) obj).onBatchChanged(direction, key, value);
                }
                return;
        }
    }

    /** Deletes file and tells whether it is gone. */
    private static boolean deleted(DataFile file) {
        file.delete();
        // The result comes from exists after the attempt, not from delete's own return value.
        return !file.exists();
    }
}
