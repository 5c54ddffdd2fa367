/*
 * Turns received transfer items into analytics events in one of two modes fixed at construction.
 * Mode 0 reports each item that is not canceled: it gathers peer device and app details and a tag
 * from the item's detector, picks an event name from the collection or content type, and adds
 * fields for that type. Any other mode reports the whole batch once: a count for each content
 * type, the item count, and a size bucket label for the summed size in megabytes. In mode 0 a
 * failure costs only that item's event.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReceiveReportTask extends BaseTask3 {
    public final int mode;
    public final Collection items;
    public final Context context;

    public ReceiveReportTask(Collection items, Context context, int mode) {
        super(4);
        this.mode = mode;
        this.items = items;
        this.context = context;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0:
                for (TransferItem item : (Collection<TransferItem>) items) {
                    // Canceled items produce no event at all.
                    if (item.isCanceled()) {
                        continue;
                    }
                    String device_info;
                    String peer_app_ver;
                    HashMap<String, String> hashMap0;
                    ItemKind itemKind;
                    try {
                        UserRequest userRequest = UserManager.findUser(item.peerId);
                        // An unknown peer leaves device_info and peer_app_ver null, and both are
                        // still added as null values later. A local model X and a peer model Y on
                        // os 12 give "X_to_Y_12".
                        if (userRequest != null) {
                            device_info = UserManager.localUser.deviceModel + "_to_" + userRequest.deviceModel
                                    + "_" + userRequest.osVersion;
                            peer_app_ver = String.valueOf(userRequest.appVersion);
                        } else {
                            peer_app_ver = null;
                            device_info = null;
                        }
                        QrCodeDetector taskAndUiController = item.detector;
                        // Insertion order sets the parameter order: tag first, then the type
                        // fields, then device_info and peer_app_ver last.
                        hashMap0 = new LinkedHashMap<>();
                        String tag = null;
                        // An empty or null detector cache yields a null tag; otherwise the cache
                        // string itself is used.
                        boolean warn = (String) taskAndUiController.cache == null
                                || TextUtils.isEmpty((String) taskAndUiController.cache);
                        tag = warn ? tag : (String) taskAndUiController.cache;
                        hashMap0.put("tag", tag);
                        itemKind = item.getKind();
                    } catch (Exception e0) {
                        continue;
                    }
                    try {
                        String event_name;
                        if (itemKind == ItemKind.COLLECTION) {
                            CollectionInfo collectionInfo = item.getCollection();
                            // Collections map photo, music, video and file types to album or
                            // folder events.
                            ContentType type = item.getCollection().contentType;
                            if (type == ContentType.PHOTO) {
                                event_name = "SH_ReceivePhotoAlbum";
                            } else if (type == ContentType.MUSIC) {
                                event_name = "SH_ReceiveMusicAlbum";
                            } else if (type == ContentType.VIDEO) {
                                event_name = "SH_ReceiveVideoAlbum";
                            } else {
                                if (type != ContentType.FILE) {
                                    // Collections of any other type, such as APP or CONTACT, send
                                    // nothing for this item.
                                    continue;
                                }
                                event_name = "SH_ReceiveFolder";
                            }

                            // Collection events carry the total size, name and file count.
                            hashMap0.put("file_size", String.valueOf(collectionInfo.totalSize));
                            hashMap0.put("name", collectionInfo.name);
                            hashMap0.put("itemcount", String.valueOf(collectionInfo.fileCount));
                        } else {
                            ContentType type = item.getContent().contentType;
                            if (type == ContentType.APP) {
                                event_name = "SH_ReceiveApp";
                                AppInfo appInfo = (AppInfo) item.getContent();
                                String name = appInfo.packageName;
                                String version = appInfo.versionName;

                                hashMap0.put("file_size", String.valueOf(appInfo.size));
                                hashMap0.put("name", name);
                                hashMap0.put("version", version);
                                // The md5 key is always sent with a null value.
                                hashMap0.put("filemd5", null);
                                // "none" remains when the package is not installed and
                                // getPackageInfo throws NameNotFoundException.
                                String appInstalledStatus = "none";
                                try {
                                    PackageInfo installedPackageInfo =
                                            context.getPackageManager()
                                                    .getPackageInfo(appInfo.packageName, 0);
                                    // Installed versionCode 5 against received 3 gives "above", 3
                                    // against 3 "equal", and 2 against 3 "below".
                                    appInstalledStatus =
                                            installedPackageInfo.versionCode > appInfo.versionCode
                                                    ? "above"
                                                    : installedPackageInfo.versionCode
                                                                    == appInfo.versionCode
                                                            ? "equal"
                                                            : "below";
                                } catch (
                                        final PackageManager.NameNotFoundException
                                                localNameNotFoundException) {
                                    // Ignored.
                                }
                                // This status event is sent on its own before the main event, so
                                // it still goes out if building the main event fails later.
                                ItemClickListener.logEvent(
                                        context,
                                        "SH_ReceiveAppInstalledStatus",
                                        appInstalledStatus);
                            } else if (type == ContentType.PHOTO) {
                                event_name = "SH_ReceivePhoto";
                                PhotoItem photo = (PhotoItem) item.getContent();
                                hashMap0.put("file_size", String.valueOf(photo.size));
                                hashMap0.put("name", photo.name);
                                hashMap0.put("orientation", String.valueOf(photo.orientation));
                            } else if (type == ContentType.MUSIC) {
                                event_name = "SH_ReceiveMusic";
                                MusicItem music = (MusicItem) item.getContent();

                                hashMap0.put("file_size", String.valueOf(music.size));
                                hashMap0.put("name", music.name);
                                hashMap0.put("album", music.album);
                                hashMap0.put("artist", music.artist);
                            } else if (type == ContentType.VIDEO) {
                                event_name = "SH_ReceiveVideo";
                                VideoInfo video = (VideoInfo) item.getContent();

                                hashMap0.put("file_size", String.valueOf(video.size));
                                hashMap0.put("name", video.name);
                                hashMap0.put("duration", String.valueOf(video.duration));
                            } else {
                                if (type != ContentType.FILE) {
                                    // Single items of any unlisted type, CONTACT for example, send
                                    // no event.
                                    continue;
                                }
                                event_name = "SH_ReceiveFile";
                                FileItem file = (FileItem) item.getContent();

                                hashMap0.put("file_size", String.valueOf(file.size));
                                hashMap0.put("name", file.name);
                                // The extension keeps its dot: "song.mp3" gives ".mp3", "a.tar.gz"
                                // gives ".gz", and a name without a dot gives an empty string.
                                String ext = "";
                                int lastIndexOf = file.getName().lastIndexOf(".");
                                if (lastIndexOf != -1) {
                                    ext = file.getName().substring(lastIndexOf);
                                }
                                hashMap0.put("ext", ext);
                            }
                        }
                        // These are added last so they follow the type fields, and they may be
                        // null.
                        hashMap0.put("device_info", device_info);
                        hashMap0.put("peer_app_ver", peer_app_ver);
                        ItemClickListener.logEventParams(context, event_name, hashMap0);
                    } catch (Exception e1) {
                        // Reporting failures are ignored.
                    }
                }
                break;
            default:
                // Every item's type must be one of these six keys, because get on any other type
                // returns null and unboxing it throws, which ends execute.
                Map<ContentType, Integer> fileTypeCount = new LinkedHashMap();
                fileTypeCount.put(ContentType.MUSIC, 0);
                fileTypeCount.put(ContentType.VIDEO, 0);
                fileTypeCount.put(ContentType.PHOTO, 0);
                fileTypeCount.put(ContentType.APP, 0);
                fileTypeCount.put(ContentType.CONTACT, 0);
                fileTypeCount.put(ContentType.FILE, 0);

                // Keys are the types' key strings in order of first appearance; types never seen
                // are left out.
                HashMap<String, String> fileTypeCountMap = new LinkedHashMap<>();
                Iterator<TransferItem> iterator = items.iterator();
                long fileSize = 0;

                while (iterator.hasNext()) {
                    TransferItem item = iterator.next();
                    ContentType type = null;
                    if (item.getKind() == ItemKind.COLLECTION) {
                        type = item.getCollection().contentType;
                    } else {
                        type = item.getContent().contentType;
                    }
                    int count = fileTypeCount.get(type) + 1;
                    fileTypeCount.put(type, count);
                    // After the increment the count is at least 1, so every type that appears gets
                    // an entry.
                    if (count > 0) {
                        fileTypeCountMap.put(type.key, String.valueOf(count));
                    }
                    // A collection adds its totalSize and a single item adds getSize.
                    fileSize +=
                            item.getKind() == ItemKind.COLLECTION
                                    ? item.getCollection().totalSize
                                    : item.getContent().getSize();
                }

                ItemClickListener.logEventParams(
                        context, "SH_ReceiveFileTypeCount", fileTypeCountMap);

                ItemClickListener.logEvent(
                        context, "SH_ReceiveFileCount", String.valueOf(items.size()));

                // Integer division rounds down: 5,500,000 bytes gives 5 MB.
                long fileSizeMB = fileSize / (1024 * 1024);
                String sizeTag = null;
                int[] sizeRange = SizeBuckets.bounds;
                SparseArray sizeLabels = SizeBuckets.labels;
                try {
                    // The loop finds the i where bounds[i-1] is at most the size and the size is
                    // below bounds[i], then takes the label stored under bounds[i]. With bounds 0,
                    // 10 and 100, a 5 MB total takes the label stored under 10.
                    for (int i = 1; i < sizeRange.length; i++) {
                        if (fileSizeMB >= sizeRange[i - 1]
                                && fileSizeMB < sizeRange[i]) {
                            sizeTag = (String) sizeLabels.get(sizeRange[i]);

                            break;
                        }
                    }
                } catch (Exception e) {
                    // No size label is reported.
                }
                // A size outside every range, or a failure during lookup, sends the event with a
                // null tag.
                ItemClickListener.logEvent(context, "SH_ReceiveFileSize", sizeTag);
                break;
        }
    }
}
