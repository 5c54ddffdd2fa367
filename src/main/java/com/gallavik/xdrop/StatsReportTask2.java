/*
 * Builds analytics events from finished transfers and sends them through ErrorReporter.report. The
 * type given at construction decides how the items list is read. With type 0 it holds
 * TransferItems, and each non-ignored item is reported on its own under an action named for its
 * content type. Any other type treats the list as transfer list rows: it walks every section's
 * children, totals successes, failures, size and directions, and sends one summary event, plus an
 * error event when failures carry errors. Parameters are kept in LinkedHashMaps, so they are
 * passed in the order they were added.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public final class StatsReportTask2 extends BaseTask3 {

    public final int type;
    public final List items;
    public final Context context;

    public StatsReportTask2(final Object items, final Context context, final int type) {
        super(4);
        this.type = type;

        this.items = (List) items;
        this.context = context;
    }

    @Override
    public void execute() {
        switch (type) {
            case 0: {
                final List<TransferItem> items = this.items;
                for (final TransferItem item : items) {
                    // Ignored items produce no event at all.
                    if (item.isIgnored()) {
                        continue;
                    }

                    try {
                        final UserRequest peer = UserManager.findPeer(item.peerAddress);
                        String deviceInfo = null;
                        String version = null;
                        // If the peer is found, device_info takes the form "<local brand>_to_<peer
                        // brand>_<peer model>" and its app version is added. If not, both stay
                        // null.
                        if (null != peer) {
                            deviceInfo = UserManager.localUser.brand + "_to_" + peer.brand + "_" + peer.model;
                            version = String.valueOf(peer.appVersion);
                        }

                        final QrCodeDetector qrInfo = item.qrInfo;

                        String action = null;
                        final HashMap<String, String> params = new LinkedHashMap<>();
                        // An empty cache string is sent as null rather than "".
                        params.put("tag", TextUtils.isEmpty((String) qrInfo.cache) ? null : (String) qrInfo.cache);

                        // A collection is reported as one album or folder event with its total
                        // size, name and file count. Collection types other than the four listed
                        // produce no event.
                        if (item.getKind() == ItemKind.COLLECTION) {
                            final CollectionInfo collection = item.getCollection();
                            final ContentType type = collection.type;

                            if (type == ContentType.PHOTO) {
                                action = "SH_SendPhotoAlbum";
                            } else if (type == ContentType.MUSIC) {
                                action = "SH_SendMusicAlbum";
                            } else if (type == ContentType.VIDEO) {
                                action = "SH_SendVideoAlbum";
                            } else if (type == ContentType.FILE) {
                                action = "SH_SendFolder";
                            } else {
                                continue;
                            }

                            params.put("file_size", String.valueOf(collection.totalSize));
                            params.put("name", collection.name);
                            params.put("itemcount", String.valueOf(collection.fileCount));
                        } else {
                            final ContentType type = item.getItem().type;

                            if (type == ContentType.APP) {
                                // If reading the app's fields throws, that item is skipped;
                                // filemd5 is always sent as null.
                                try {
                                    action = "SH_SendApp";
                                    final AppItem app = (AppItem) item.getItem();
                                    final String name = app.title;
                                    final String appVersion = app.version;

                                    params.put("file_size", String.valueOf(app.size));
                                    params.put("name", name);
                                    params.put("version", appVersion);
                                } catch (Exception _e) { continue; }
                                params.put("filemd5", null);
                            } else if (type == ContentType.PHOTO) {
                                action = "SH_SendPhoto";
                                final PhotoItem photo = (PhotoItem) item.getItem();

                                params.put("file_size", String.valueOf(photo.size));
                                params.put("name", photo.name);
                                params.put("orientation", String.valueOf(photo.orientation));
                                params.put("isCamera", String.valueOf(ApkStorage.isCameraPath(photo.path)));
                            } else if (type == ContentType.MUSIC) {
                                action = "SH_SendMusic";
                                final MusicItem music = (MusicItem) item.getItem();

                                params.put("file_size", String.valueOf(music.size));
                                params.put("name", music.name);
                                params.put("album", music.album);
                                params.put("artist", music.artist);
                            } else if (type == ContentType.VIDEO) {
                                action = "SH_SendVideo";
                                final VideoInfo video = (VideoInfo) item.getItem();

                                params.put("file_size", String.valueOf(video.size));
                                params.put("name", video.name);
                                params.put("duration", String.valueOf(video.duration));
                                params.put("isCamera", String.valueOf(ApkStorage.isCameraPath(video.path)));
                            } else if (type == ContentType.FILE) {
                                action = "SH_SendFile";
                                final FileItem file = (FileItem) item.getItem();

                                params.put("file_size", String.valueOf(file.size));
                                params.put("name", file.name);

                                // The extension includes the dot, so "notes.txt" gives ".txt". A
                                // name with no dot gives an empty string.
                                final int dotIndex = file.getName().lastIndexOf(".");
                                params.put("ext", dotIndex == -1 ? "" : file.getName().substring(dotIndex));
                            } else {
                                continue;
                            }
                        }

                        // The peer details are added last, after the content parameters. Any
                        // exception while building or sending one item's event is swallowed, so
                        // the rest of the list is still reported.
                        params.put("device_info", deviceInfo);
                        params.put("peer_app_ver", version);
                        ErrorReporter.report(context, action, params);
                    } catch (final Exception _e) {}
                }
                break;
            }
            default: {
                final List<BaseException> items = this.items;

                // Each section adds its first item's device id as a receiver, and all its children
                // are merged into one flat list.
                final HashSet<String> receivers = new HashSet<>();
                final List<BaseException> childList = new ArrayList<>();
                for (final BaseException item : items) {
                    if (item instanceof SectionItem) {
                        final SectionItem section = (SectionItem) item;
                        receivers.add(section.firstItem.deviceId);
                        childList.addAll(section.getChildren());
                    }
                }

                int totalCount = 0;
                int failCount = 0;
                int successCount = 0;
                long totalSize = 0;
                Download sendError = null;
                Download receiveError = null;

                TransferDirection directionFirst = null;
                TransferDirection directionSecond = null;
                // Only ChildItems are counted. An item that neither completed nor holds an
                // undismissed error counts toward the total only.
                for (final BaseException item : childList) {
                    if (!(item instanceof ChildItem)) {
                        continue;
                    }

                    totalCount++;
                    final ChildItem child = (ChildItem) item;
                    final TransferItem transfer = child.transfer;

                    // The first direction seen is recorded, and then the first direction that
                    // differs from it. Two directions together mark a mixed send and receive
                    // session.
                    if (null == directionFirst) {
                        directionFirst = transfer.direction;
                    } else if (null == directionSecond && transfer.direction != directionFirst) {
                        directionSecond = transfer.direction;
                    }

                    // Size is added up for both completed and failed items, so total_size covers
                    // attempted bytes as well as delivered ones.
                    if (transfer.state == ItemState.COMPLETED) {
                        successCount++;
                        totalSize += transfer.getSize();

                    } else if (null != transfer.error) {
                        // For each direction, only the first undismissed error is kept; later
                        // errors only raise failCount.
                        if (!transfer.dismissed) {
                            if (transfer.direction == TransferDirection.SEND && sendError == null) {
                                sendError = transfer.error;
                            }
                            if (transfer.direction == TransferDirection.RECEIVE && receiveError == null) {
                                receiveError = transfer.error;
                            }
                            failCount++;
                            totalSize += transfer.getSize();
                        }
                    }
                }

                // If no ChildItem was found, no event is sent.
                if (totalCount != 0) {
                    String deviceInfo = null;
                    String deviceModule = null;

                    if (receivers.size() > 0) {
                        // Peer details come from a single receiver, whichever the HashSet's
                        // iteration returns first.
                        final UserRequest peer = UserManager.findPeer(receivers.iterator().next());
                        if (null != peer) {
                            deviceInfo = UserManager.localUser.brand + "_to_" + peer.brand + "_" + peer.model;
                            deviceModule = peer.module;
                        }
                    }

                    String typeFirst = null;
                    String typeSecond = null;
                    if (null != directionFirst) typeFirst = directionFirst.toString();
                    if (null != typeFirst && null != directionSecond) typeSecond = directionSecond.toString();

                    // share_type is the first direction's text, with "_" and the second
                    // direction's text added when both directions appeared.
                    String typeTotal = typeFirst;
                    if (null != typeTotal && null != directionSecond) {
                        typeTotal += '_' + typeSecond;
                    }

                    // "success" requires every counted item to have completed, and any failure
                    // gives "failed". Otherwise the result is "canceled". For example, 5 items
                    // with 3 completed and no failures are reported as "canceled".
                    final String result = successCount == totalCount ? "success" :
                            failCount > 0 ? "failed" : "canceled";
                    final String count = ToastUtil.formatCount(totalCount);
                    final String failed = ToastUtil.formatCount(failCount);
                    final String size = SizeBuckets.format(totalSize);

                    final HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("result", result);
                    // The local user is counted too, so two receivers give a user_cnt of "3".
                    params.put("user_cnt", String.valueOf(receivers.size() + 1));
                    params.put("total_cnt", count);
                    params.put("failed_cnt", failed);
                    params.put("device_info", deviceInfo);
                    params.put("share_type", typeTotal);
                    params.put("ap_type", ToastUtil.apActive ? ToastUtil.apType() : null);
                    params.put("total_cnt_ex", String.valueOf(totalCount));
                    params.put("fail_cnt_ex", String.valueOf(failCount));

                    // Stays "ignore" unless the hotspot is active and the SSID starts with
                    // "DIRECT-" followed by two letters or digits and more non-space characters.
                    // In that case the second value of checkWifi picks "connected" or
                    // "unconnected".
                    String ssidType = "ignore";
                    if (ToastUtil.apActive) {
                        final String ssid = ToastUtil.ssid;
                        final int counter = ActivityHolder.counter;
                        if (ssid.matches("^DIRECT-[a-zA-Z0-9]{2}\\S+")) {
                            final boolean connected = ((Boolean) HashUtils.checkWifi(context).second).booleanValue();
                            ssidType = connected ? "connected" : "unconnected";
                        }
                    }

                    params.put("wifi_connected", ssidType);
                    ErrorReporter.report(context, "SH_TransferActionResult", params);

                    // If the task contains an error item, report the [ERR_TransferActionType] event.
                    if (sendError != null || receiveError != null) {
                        // The error event uses the formatted counts from the summary event and
                        // adds the first send and receive error messages.
                        final String recvErr = null == receiveError ? null : receiveError.getErrorMessage();
                        final String sendErr = null == sendError ? null : sendError.getErrorMessage();

                        final LinkedHashMap<String, String> errReport = new LinkedHashMap<>();
                        errReport.put("recv_err", recvErr);
                        errReport.put("send_err", sendErr);
                        errReport.put("user_cnt", String.valueOf(receivers.size() + 1));
                        errReport.put("total_cnt", count);
                        errReport.put("failed_cnt", failed);
                        errReport.put("total_size", size);
                        errReport.put("device_module", deviceModule);
                        errReport.put("ap_type", ToastUtil.apActive ? ToastUtil.apType() : null);
                        ErrorReporter.report(context, "ERR_TransferActionType", errReport);
                    }
                }
                break;
            }
        }
    }

}
