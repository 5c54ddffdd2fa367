/*
 * Background task with two modes fixed by its constructor; loadItems fills result and onFinished
 * consumes it. Mode 0 picks a browse screen's container, falling back to the file root "/", and
 * loads it if needed. It then collects the folders, when loadFolder is set, and the items;
 * onFinished places them in the activity's list and refreshes its browse view. Mode 1 sorts
 * received, completed transfers into app, video, music, photo and plain groups by cache directory,
 * and records per-type counts in an ordered map. onFinished then shows the sender dialog when the
 * map is empty or the receiver dialog with those counts, and may show a rate prompt.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.content.browse.BrowseViewActivity;
import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;
import com.gallavik.xdrop.trans.result.TransResultSenderDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class TransResultTask extends BaseTask {
    /**
     * 0 for browse loading, 1 for the transfer summary.
     */
    public final int mode;
    /**
     * host is the browse activity in mode 0 and null in mode 1. input is the container or the
     * transfer list. extra is the content type or the activity that hosts the dialogs.
     */
    public final Object host;
    public final Object input;
    public final Object extra;
    /**
     * In mode 0, an ArrayList of folders and items, left null when loading failed. In mode 1, a
     * LinkedHashMap from type to count.
     */
    public Object result;

    @Override
    public final void onFinished(Exception ex) {
        switch(this.mode) {
            case 0:
                BrowseViewActivity browseViewActivity = (BrowseViewActivity)this.host;
                // Cleared first, so a failed load leaves the list empty rather than stale.
                browseViewActivity.items.clear();
                if (this.result == null)
                    break;
                browseViewActivity.items.addAll((ArrayList)this.result);
                // Photo lists show every child of the container. Other types show an album's files
                // only when the container is an AlbumNode, and otherwise leave the view untouched.
                if ((ContentType)this.extra != ContentType.PHOTO) {
                    ItemContainer itemContainer = browseViewActivity.secondaryEntry;
                    if (itemContainer instanceof AlbumNode) {
                        AlbumNode albumNode = (AlbumNode)itemContainer;
                        browseViewActivity.browseView.setFilesData(browseViewActivity.config, albumNode.files, false);
                        break;
                    }
                } else {
                    browseViewActivity.browseView.setListData(browseViewActivity.adapter, browseViewActivity.config, browseViewActivity.secondaryEntry.getAllChildren());
                }
                break;
            default:
                LinkedHashMap<ContentType, Object> linkedHashMap = (LinkedHashMap<ContentType, Object>)this.result;
                boolean bool = linkedHashMap.isEmpty();
                InitCallback initCallback = (InitCallback)this.host;
                FragmentActivity fragmentActivity = (FragmentActivity)this.extra;
                // An empty map, meaning no received item was counted, selects the sender dialog.
                // The tag lookup skips showing a dialog while one with that tag is already
                // present.
                if (bool) {
                    TransSummaryInfo transferInfo = HtmlUtils.lastTransferInfo;
                    if (fragmentActivity != null && fragmentActivity.getSupportFragmentManager().findFragmentByTag("send_dlg") == null) {
                        TransResultSenderDialog transResultSenderDialog = new TransResultSenderDialog(fragmentActivity);
                        // Both dialogs get the window's decor view as container and the last
                        // transfer summary from HtmlUtils.
                        transResultSenderDialog.container = (ViewGroup)fragmentActivity.getWindow().getDecorView();
                        transResultSenderDialog.state = transferInfo;
                        transResultSenderDialog.dismissListener = initCallback;
                        transResultSenderDialog.show(fragmentActivity.getSupportFragmentManager(), "send_dlg");
                    }
                } else {
                    TransSummaryInfo transferInfo = HtmlUtils.lastTransferInfo;
                    if (fragmentActivity != null && fragmentActivity.getSupportFragmentManager().findFragmentByTag("recv_dlg") == null) {
                        TransResultReceiverDialog transResultReceiverDialog = new TransResultReceiverDialog(fragmentActivity);
                        transResultReceiverDialog.container = (ViewGroup)fragmentActivity.getWindow().getDecorView();
                        transResultReceiverDialog.state = transferInfo;
                        transResultReceiverDialog.entries = linkedHashMap;
                        transResultReceiverDialog.items.clear();
                        // The receiver dialog lists the map keys in their insertion order.
                        transResultReceiverDialog.items.addAll(linkedHashMap.keySet());
                        transResultReceiverDialog.dismissListener = initCallback;
                        transResultReceiverDialog.show(fragmentActivity.getSupportFragmentManager(), "recv_dlg");
                    }
                }
                TransSummaryInfo transferInfo1 = HtmlUtils.lastTransferInfo;
                // Rate prompt: shown at most three times, a week apart, and never after the rate card was clicked.
                if (transferInfo1 != null && transferInfo1.errorCount == 0 && transferInfo1.isCompleted && transferInfo1.completedSize >= 5242880L &&
                        PrefUtils.getInt("CLICK_RATE_CARD_COUNT") < 1 &&
                        PrefUtils.getInt("KEY_SHOW_RATE_COUNT") < 3 &&
                        System.currentTimeMillis() - PrefUtils.getLong("KEY_SHOW_RATE_TIME") >= 604800000L)
                    ToastUtil.showRateDialog(fragmentActivity, "from_trans_end", 5);
                break;
        }
    }

    @Override
    public final void loadItems() {
        ItemContainer itemContainer;
        switch(this.mode) {
            case 0:
                BrowseViewActivity browseViewActivity = (BrowseViewActivity)this.host;
                try {
                    itemContainer = (ItemContainer)this.input;
                    if (itemContainer == null) {
                        // With no container given, the root "/" of the file type is used.
                        ItemContainer itemContainer2 = browseViewActivity.config.getContainer(ContentType.FILE, "/");
                        browseViewActivity.secondaryEntry = itemContainer2;
                    } else {
                        browseViewActivity.secondaryEntry = itemContainer;
                    }
                    // A null container from the lookup ends the load with result still null.
                    if (browseViewActivity.secondaryEntry == null)
                        break;
                    // A load is requested only for a container not yet loaded, so a reused
                    // container is not reloaded.
                    if (!browseViewActivity.secondaryEntry.loadState.isLoaded()) {
                        browseViewActivity.config.loadContainer(browseViewActivity.secondaryEntry);
                    }
                    ArrayList<Object> arrayList = new ArrayList<>();
                    // Folders come before items in the list.
                    if (browseViewActivity.loadFolder) {
                        arrayList.addAll(browseViewActivity.secondaryEntry.containers);
                    }
                    arrayList.addAll(browseViewActivity.secondaryEntry.items);
                    this.result = arrayList;
                    break;
                } catch (ContentException contentException) {
                    // On a load failure the entry is cleared and result stays null, so onFinished
                    // only empties the list.
                    browseViewActivity.secondaryEntry = null;
                    break;
                }
            default:
                int i;
                boolean bool;
                ArrayList<FileItem> arrayList1 = new ArrayList<>();
                ArrayList<FileItem> arrayList2 = new ArrayList<>();
                ArrayList<FileItem> arrayList3 = new ArrayList<>();
                ArrayList<FileItem> arrayList4 = new ArrayList<>();
                ArrayList<Object> arrayList5 = new ArrayList<>();
                // The four directory paths are computed once for the prefix tests below.
                String videoDirName = CacheHelper.getTypeDirectory(ContentType.VIDEO, null).getPath();
                String musicDirName = CacheHelper.getTypeDirectory(ContentType.MUSIC, null).getPath();
                String photoDirName = CacheHelper.getTypeDirectory(ContentType.PHOTO, null).getPath();
                String appDirName = CacheHelper.getTypeDirectory(ContentType.APP, null).getPath();
                for (TransferItem item : (List<TransferItem>)this.input) {
                    // Only received items count; sent ones are skipped.
                    if (TransferDirection.SEND == item.direction) {
                        continue;
                    }
                    if (item instanceof ContentItem) {
                        // A single file counts only when it is completed and its FileItem is
                        // valid.
                        if (ItemState.COMPLETED != item.state) {
                            continue;
                        }
                        FileItem fileItem = ((ContentItem) item).file;
                        if (fileItem == null ? true : !fileItem.isValid()) {
                            continue;
                        }
                        // A file goes to the first type whose cache directory path begins its
                        // path, tested in the order video, music, photo, app.
                        if (fileItem.path.startsWith(videoDirName)) {
                            arrayList2.add(fileItem);
                        } else if (fileItem.path.startsWith(musicDirName)) {
                            arrayList3.add(fileItem);
                        } else if (fileItem.path.startsWith(photoDirName)) {
                            arrayList4.add(fileItem);
                        } else if (fileItem.path.startsWith(appDirName)) {
                            arrayList1.add(fileItem);
                        } else {
                            arrayList5.add(fileItem);
                        }
                    } else if (item instanceof CollectionItem) {
                        CollectionInfo collectionInfo = ((CollectionItem)item).collection;
                        if (collectionInfo == null) {
                            continue;
                        }
                        // i stays 1 until a file of this collection lands in one of the four typed
                        // lists.
                        i = 1;
                        ItemContainer itemContainer2 = collectionInfo.toContainer(true);
                        List<FileItem> arrayList6 = itemContainer2.items;
                        if (arrayList6.isEmpty()) {
                            // An empty collection counts as a single plain entry.
                            arrayList5.add(itemContainer2);
                            continue;
                        }
                        // Collection files are checked one by one. A file counts only when its
                        // path resolves to an existing DataFile and its FileItem is valid.
                        for (FileItem view : arrayList6) {
                            bool = false;
                            try {
                                DataFile dataFile = (view != null) ? DataFile.fromPathOrUri(view.path) : null;
                                if (dataFile != null) {
                                    if (dataFile.exists())
                                        bool = true;
                                }
                            } catch (Exception exception) {
                                // A failure to resolve or test the path counts as missing.
                                bool = false;
                            }
                            if (bool && (view == null ? false : view.isValid())) {
                                if (view.path.startsWith(videoDirName)) {
                                    arrayList2.add(view);
                                } else if (view.path.startsWith(musicDirName)) {
                                    arrayList3.add(view);
                                } else if (view.path.startsWith(photoDirName)) {
                                    arrayList4.add(view);
                                } else if (view.path.startsWith(appDirName)) {
                                    arrayList1.add(view);
                                } else {
                                    arrayList5.add(view);
                                    // Plain files continue before i is reset, so only typed files
                                    // clear the flag.
                                    continue;
                                }
                                i = 0;
                            }
                        }
                        // Without a categorized file the whole collection counts as one plain entry.
                        if (i != 0) {
                            // Removes this collection's files that were added one by one, then
                            // adds the container as one entry. For example, a collection of three
                            // plain documents adds one entry, not three.
                            arrayList5.removeAll(arrayList6);
                            arrayList5.add(itemContainer2);
                        }
                    }
                }
                // Counts go in as APP, VIDEO, MUSIC, then PHOTO, and only non-empty groups get a
                // key.
                if (!arrayList1.isEmpty())
                    ((LinkedHashMap<ContentType, Object>)this.result).put(ContentType.APP, arrayList1.size());
                if (!arrayList2.isEmpty())
                    ((LinkedHashMap<ContentType, Object>)this.result).put(ContentType.VIDEO, arrayList2.size());
                if (!arrayList3.isEmpty())
                    ((LinkedHashMap<ContentType, Object>)this.result).put(ContentType.MUSIC, arrayList3.size());
                if (!arrayList4.isEmpty())
                    ((LinkedHashMap<ContentType, Object>)this.result).put(ContentType.PHOTO, arrayList4.size());
                // FILE is added only while fewer than four types are present, so when all four
                // typed groups are non-empty the plain count is left out.
                if (((LinkedHashMap<ContentType, Object>)this.result).size() < 4 && !arrayList5.isEmpty())
                    ((LinkedHashMap<ContentType, Object>)this.result).put(ContentType.FILE, arrayList5.size());
                break;
        }
    }

    public TransResultTask(BrowseViewActivity browseViewActivity, ItemContainer itemContainer, ContentType contentType) {
        this.mode = 0;
        this.host = browseViewActivity;
        this.input = itemContainer;
        this.extra = contentType;
    }

    public TransResultTask(List<TransferItem> transferItems, FragmentActivity fragmentActivity) {
        this.mode = 1;
        this.input = (transferItems);
        this.extra = (fragmentActivity);
        this.host = null;
        // Created here so loadItems can put counts straight into it and the insertion order is
        // kept.
        this.result = new LinkedHashMap<ContentType, Object>();
    }
}
