/*
 * Runs one of several small jobs, picked by the integer kind inside perform, on an untyped target
 * and payload. The jobs handle Bluetooth, Wi-Fi and Wi-Fi Direct broadcasts reached through a
 * MultiReceiver's target, log transfer and Wi-Fi statistics through ErrorReporter, finish
 * downloads, wait for a service start flag, and decode a group owner's SSID. Each kind casts
 * target and payload to its own types, so whoever builds the task must pair the kind with matching
 * objects. Kind 5 chains into further tasks: it queues a kind 6 media scan and a kind 1 statistics
 * report. The Wi-Fi handler (kind 11) holds the SettingsHolder lock while it reads mode and state
 * and calls setState.
 */
package com.gallavik.xdrop;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gallavik.trans.found.widi.Ssid;
import com.gallavik.xdrop.service.TranService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Both constructors set all three fields, which are final, so a task never changes once built.
 */
public final class WifiEventTask extends BaseTask3 {

    /**
     * Selects the branch in perform; cases 0 to 11 are listed there, and any other value falls
     * through to the default WifiP2pHelper broadcast handler.
     */
    public final int kind;
    /**
     * The object the job acts on; its runtime type depends on kind, for example a MultiReceiver
     * for broadcast kinds or a DownloadDispatcher for kind 3.
     */
    public final Object target;
    /**
     * The job's input, such as the received Intent, a DownloadTask, a Context, a WifiP2pGroup or a
     * WifiP2pInfo, cast per kind.
     */
    public final Object payload;

    /**
     * Takes the target before the payload; the other constructor takes them in the opposite order
     * and passes the same 4 to BaseTask3.
     */
    public WifiEventTask(Object target, Object payload, int kind) {
        super(4);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 4 job: blocks for up to 15 seconds until the service's started flag is set, then
     * reports the flag's value to an optional ErrorReporter payload.
     */
    private final void notifyServiceReady() {
      // Object.wait may only be called while holding that object's monitor, otherwise it throws
      // IllegalMonitorStateException, so the check and the wait share this block.
      synchronized (((TranService)this.target).started) {
        // Checks once, with no loop, so a timeout, an interrupt or a spurious wakeup all end the
        // wait and the flag is simply read again below.
        if (!((TranService)this.target).started.get()) {
          try {
            ((TranService)this.target).started.wait(15000L);
          }
          catch (Exception exception) {
          }
        }
        // A null payload is allowed; the result is then just not reported.
        ErrorReporter errorReporter = (ErrorReporter)this.payload;
        if (errorReporter != null) {
          // Passes true if the service started before or during the wait, false if 15 seconds
          // passed without it.
          errorReporter.onToggle(((TranService)this.target).started.get());
        }
        return;
      }
    }

    /**
     * Kind 11 job: sends a Wi-Fi Intent to the matching SettingsHolder step, and most branches
     * only act when the holder's mode matches the action.
     */
    private final void handleWifiBroadcast() {
      SettingsHolder settingsHolder = (SettingsHolder)((MultiReceiver)this.target).target;
      Intent intent = (Intent)this.payload;
      int flags = SettingsHolder.flags;
      // Mode and state are read once under the holder's lock, so every branch below decides from
      // the same snapshot, even though setState may run inside the block.
      synchronized (settingsHolder) {
        int mode = settingsHolder.getMode();
        int state = settingsHolder.getState();
        String action = intent.getAction();
        // Scan results are handled only while the holder reports a scan in progress; other scan
        // broadcasts are ignored.
        if ("android.net.wifi.SCAN_RESULTS".equals(action) && settingsHolder.isScanning()) {
          settingsHolder.handleScanResults();
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action) && 3 == mode) {
          // A missing extra gives 4, which the shift below leaves at 4, so it matches none of the
          // branches that follow and nothing happens.
          int apState = intent.getIntExtra("wifi_state", 4);
          // values 0..3 are shifted into the 10..13 range
          if (apState >= 0 && apState <= 3) {
            apState += 10;
          }
          // When the hotspot is enabled and no confirmation is pending, the new state depends on
          // whether the active configuration's SSID is the expected hotspot SSID.
          if (apState == 13 && !ConfirmListener.isPending()) {
            WifiConfiguration configuration = settingsHolder.connectionInfo.getConfiguration();
            String ssid;
            // Without a configuration the SSID stays null, which leads to state 2 below.
            if (configuration == null) {
              ssid = null;
            } else {
              ssid = configuration.SSID;
            }
            if (ssid != null) {
              String hotspotSsid = settingsHolder.ssid;
              int code = ActivityHolder.code;
              // Quotes are stripped from both sides, so "\"abc\"" and "abc" compare equal and give
              // state 4; a different name gives state 2.
              if (AndroidUtils.equalsSafe(NetworkUtils.stripQuotes(hotspotSsid), NetworkUtils.stripQuotes(ssid))) {
                settingsHolder.setState(4);
              } else {
                settingsHolder.setState(2);
              }
            } else {
              settingsHolder.setState(2);
            }
          } else if (apState == 11 && 4 == state || apState == 14) {
            settingsHolder.setState(2);
          }
        } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action) && 2 == mode) {
          intent.getIntExtra("previous_wifi_state", 4);
          int wifiState = intent.getIntExtra("wifi_state", 4);
          // Wi-Fi disabled (1) drops the holder to state 2 unless it is in state 3.
          if (wifiState == 1 && 3 != state) {
            settingsHolder.setState(2);
          }
          // While scanning, Wi-Fi disabling (0) or disabled (1) with airplane mode on tells every
          // callback of every listener.
          if ((wifiState == 1 || wifiState == 0) && settingsHolder.isScanning()) {
            Context appContext = NetworkUtils.appContext;
            // A missing airplane_mode_on setting reads as 0 and counts as off; with no app context
            // nobody is told.
            if (appContext != null && 1 == Settings.System.getInt(appContext.getContentResolver(), "airplane_mode_on", 0)) {
              // Iterating a CopyOnWriteArrayList uses a snapshot, so callbacks may change the
              // lists without a ConcurrentModificationException; the inner try keeps one failing
              // callback from stopping the rest, and the outer one skips a listener whose
              // controller fails.
              for (WifiListener listener : (CopyOnWriteArrayList<WifiListener>) settingsHolder.listeners) {
                try {
                  for (WifiCallback callback : (CopyOnWriteArrayList<WifiCallback>) listener.controller.callbacks) {
                    try {
                      callback.onWifiDisabled();
                    }
                    catch (Exception exception) {}
                  }
                }
                catch (Exception exception) {}
              }
            }
          }
        } else if ("android.net.wifi.STATE_CHANGE".equals(action) && 2 == mode) {
          NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
          if (networkInfo != null) {
            NetworkInfo.State networkState = networkInfo.getState();
            WifiInfo connectionInfo = settingsHolder.wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
              // While a connect for a profile is awaited, seeing that profile's SSID reach
              // AUTHENTICATING or OBTAINING_IPADDR clears awaitingConnect.
              if (settingsHolder.networkCallback != null && settingsHolder.awaitingConnect && settingsHolder.profile != null) {
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                if (networkState == NetworkInfo.State.CONNECTING && (detailedState == NetworkInfo.DetailedState.AUTHENTICATING || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) && TextUtils.equals(NetworkUtils.stripQuotes(connectionInfo.getSSID()), settingsHolder.profile.ssid)) {
                  settingsHolder.awaitingConnect = false;
                }
              }
              // On API 29 and later, the method returns early while a network callback exists or
              // the P2P helper is in state 2 or 3, which releases the lock and skips the profile
              // handling below.
              if (Build.VERSION.SDK_INT >= 29) {
                if (settingsHolder.networkCallback != null) {
                  return;
                }
                WifiP2pHelper p2pHelper = settingsHolder.p2pHelper;
                if (p2pHelper != null) {
                  int p2pState = p2pHelper.state;
                  if (p2pState == 2 || p2pState == 3) {
                    return;
                  }
                }
              }
              WifiProfile profile = settingsHolder.profile;
              // With no profile, a holder in state 4 turns the DateUtils setting back on if
              // shouldRestore is set, then drops to state 2.
              if (profile == null) {
                if (4 == state) {
                  // shouldRestore is cleared before restoring, so the setting is turned back on at
                  // most once per disable.
                  if (settingsHolder.shouldRestore) {
                    settingsHolder.shouldRestore = false;
                    Context context = settingsHolder.context;
                    if (!DateUtils.isEnabled(context)) {
                      DateUtils.setEnabled(context, true);
                    }
                  }
                  settingsHolder.setState(2);
                }
              } else if (NetworkInfo.State.CONNECTED == networkState && profile.isConnected()) {
                settingsHolder.connectWatcher.markConnected(profile.ssid);
                profile.refreshRemoteIp();
                Context context = settingsHolder.context;
                if (DateUtils.isEnabled(context)) {
                  // Keeps setEnabled's result, so a later restore only happens if turning the
                  // setting off succeeded.
                  settingsHolder.shouldRestore = DateUtils.setEnabled(context, false);
                }
                settingsHolder.setState(4);
              } else if (NetworkInfo.State.DISCONNECTED == networkState && 4 == state) {
                WaitLock waitLock = settingsHolder.connectWatcher;
                if (System.currentTimeMillis() - waitLock.connectedAt >= 8000L) {
                  // Uses the lock's owner rather than settingsHolder, with the same
                  // restore-then-state-2 sequence as the no-profile branch.
                  SettingsHolder owner = waitLock.owner;
                  if (owner.shouldRestore) {
                    owner.shouldRestore = false;
                    Context context = owner.context;
                    if (!DateUtils.isEnabled(context)) {
                      DateUtils.setEnabled(context, true);
                    }
                  }
                  owner.setState(2);
                } else {
                  TaskExecutor.postRunnable(new MaintenanceTask(5, waitLock));
                }
              }
            }
          }
        } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action) && 2 == mode) {
          WifiInfo connectionInfo = settingsHolder.wifiManager.getConnectionInfo();
          if (connectionInfo != null) {
            SupplicantState supplicantState = connectionInfo.getSupplicantState();
            // A missing extra gives -1; 1 is WifiManager.ERROR_AUTHENTICATING, so an
            // authentication failure that leaves the supplicant disconnected clears the network
            // and retries the connect.
            int supplicantError = intent.getIntExtra("supplicantError", -1);
            if (supplicantState == SupplicantState.DISCONNECTED && supplicantError == 1) {
              settingsHolder.clearNetwork();
              settingsHolder.retryConnect();
            }
          }
        } else if ("ap_changed".equals(action)) {
          // This action is handled in every mode, unlike the platform actions above.
          settingsHolder.onApChanged(intent);
        }
      }
    }

    @Override
    public final void perform(){
        // Each case casts target and payload to the types its creator supplied; a mismatched pair
        // throws ClassCastException out of perform in the cases that have no catch.
        switch (this.kind) {
            // Kind 0: Bluetooth adapter and device broadcasts for a HotspotManager2.
            case 0: {
                HotspotManager2 manager = (HotspotManager2)((MultiReceiver)this.target).target;
                Intent intent = (Intent)this.payload;
                String action = intent.getAction();
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    // A missing extra gives 10 (BluetoothAdapter.STATE_OFF); 12 is STATE_ON.
                    int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
                    if (adapterState == 12) {
                        // Once the adapter is on, state index 1 restarts discovery and index 2
                        // advertises the current device again; other indexes do nothing.
                        int index = StringUtils.toIndex(manager.state);
                        if (index != 1) {
                            if (index == 2) {
                                manager.advertise(manager.device);
                            }
                        } else {
                            manager.startDiscovery();
                        }
                    } else if (adapterState == 10) {
                        // Adapter off: the manager is marked disabled and reset unless its state
                        // is 1.
                        manager.enabled = false;
                        if (manager.state != 1) {
                            manager.reset();
                        }
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                    // When discovery finishes in state 2, a BluetoothDiscoverTask of kind 0 is run
                    // on the executor.
                    if (manager.state == 2) {
                        TaskExecutor.execute(new BluetoothDiscoverTask(0, manager));
                    }
                } else if ("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED".equals(action)) {
                    // In state 3, the device is advertised again when the adapter's new local name
                    // differs from the name derived from the device; a null device is skipped.
                    if (manager.state == 3) {
                        String localName = intent.getStringExtra("android.bluetooth.adapter.extra.LOCAL_NAME");
                        DeviceInfo2 device = manager.device;
                        if (device != null && !TextUtils.equals(HotspotManager2.nameOf(device), localName)) {
                            manager.advertise(manager.device);
                        }
                    }
                } else if (("android.bluetooth.device.action.NAME_CHANGED".equals(action) || "android.bluetooth.device.action.FOUND".equals(action)) && manager.state == 2) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                    // matches() needs the whole name to fit: 0 or 1, four letters or digits, any
                    // non-space run, an underscore, a digit, then 0 to 2 and more non-space;
                    // "1ab3Cxyz_02" matches, "2ab3C_02" does not.
                    if (!TextUtils.isEmpty(name) && name.matches("^[0-1][0-9a-zA-Z]{4}\\S*_[0-9][0-2]\\S*")) {
                        try {
                            // A name that fails to parse or merge is dropped silently by the catch
                            // below.
                            ShareFileName fileName = new ShareFileName(name);
                            // Merge and insert happen under the devices lock, and the map is keyed
                            // by sessionId, so seeing the same session again replaces its earlier
                            // entry.
                            synchronized (manager.devices) {
                                manager.merge(fileName);
                                manager.devices.put(fileName.sessionId, fileName);
                                if (!manager.isScanning()) {
                                    manager.scheduleScan();
                                }
                            }
                            // The listener is told outside the lock, and only for names that
                            // parsed without an address.
                            if (fileName.address == null) {
                                Object listener = manager.listener;
                                if (listener instanceof DiscoveryListener) {
                                    ((DiscoveryListener) listener).onDeviceFound();
                                }
                            }
                        }
                        catch (Exception exception) {}
                    }
                }
                return;
            }
            // Kind 1: transfer statistics for a finished download; kind 5 creates it with the
            // DownloadTask as payload and the LinkType as target.
            case 1: {
                DownloadTask task = (DownloadTask)this.payload;
                try {
                    // Collection items are not reported.
                    if (((TransferItem)task.item).getKind() != ItemKind.COLLECTION) {
                        // Stays empty when the item is not a TransferItem or the peer is not in
                        // the registry.
                        String label = "";
                        Object item = task.item;
                        if (item instanceof TransferItem) {
                            PeerInfo peer = PeerRegistry.find(((TransferItem)item).peerId);
                            if (peer != null) {
                                String selfBrand = PeerRegistry.self.brand;
                                String peerBrand = peer.brand;
                                String peerModel = peer.model;
                                Locale locale = Locale.US;
                                // For example, own brand "A" with peer brand "B" and model "M1"
                                // gives "A_from_B_M1".
                                label = selfBrand + "_from_" + peerBrand + "_" + peerModel;
                            }
                        }
                        TransferStats stats = task.stats;
                        SizeFormatter.reportTransfer(AppContext.app, (LinkType)this.target, label, task.path, stats.receivedBytes);
                        long total = stats.receivedBytes;
                        // Divides sentBytes by receivedBytes in thousands and rounds, with 0 when
                        // nothing was received; for example, sent 500 with received 2000 gives 500
                        // / 2.0 = 250, which is within the 1048576 limit, so speed and result are
                        // reported.
                        if ((total != 0L ? Math.round(stats.sentBytes / (total / 1000.0)) : 0L) <= 1048576L) {
                            long lastSent = stats.lastSentBytes;
                            float divisor = stats.receivedBytes;
                            float receivedRatio = stats.lastReceivedBytes * 1.0F / divisor;
                            float startRatio = stats.startTime * 1.0F / divisor;
                            float lastRatio = stats.lastTime * 1.0F / divisor;
                            SizeFormatter.reportSpeed(AppContext.app, lastSent, lastSent * 1.0F / divisor, receivedRatio, startRatio, lastRatio);
                            SizeFormatter.reportResult(AppContext.app, task.status, label);
                            if (stats.finished) {
                                Application app = AppContext.app;
                                // Bucket bounds are in bytes, from 10240 up to 51200 in steps of
                                // 10240, then from 102400 up to 972800 in steps of 51200.
                                String rate = SizeBuckets.rateBucket(stats.speed, new long[]{10240L, 20480L, 30720L, 40960L, 51200L, 102400L, 153600L, 204800L, 256000L, 307200L, 358400L, 409600L, 460800L, 512000L, 563200L, 614400L, 665600L, 716800L, 768000L, 819200L, 870400L, 921600L, 972800L});
                                HashMap map = new HashMap<>();
                                map.put("rate", rate);
                                // The rate event is logged only when the stats mark the transfer
                                // finished.
                                ErrorReporter.logEvent(app, "SH_ReceiveInitRate", map);
                            }
                        }
                    }
                }
                catch (Exception exception) {}
                return;
            }
            // Kind 2: logs the current Wi-Fi signal level with the connection type label.
            case 2: {
                Context context = (Context)this.payload;
                WifiInfo connectionInfo = ((WifiManager)context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
                int level = 0;
                // A null BSSID means no access point is associated and the level stays 0;
                // otherwise calculateSignalLevel maps the RSSI into 0 to 4.
                if (connectionInfo.getBSSID() != null) {
                    level = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                }
                LinkType connectType = (LinkType)this.target;
                try {
                    HashMap map = new HashMap<>();
                    map.put("connect_type", connectType.label);
                    map.put("wifi_strength", "" + level);
                    ErrorReporter.logEvent(context, "SH_WifiStrength", map);
                }
                catch (Exception exception) {}
                return;
            }
            // Kind 3: dispatches a transfer request and queues it again when dispatch returns
            // true.
            case 3: {
                TransferTask request = (TransferTask)this.payload;
                DownloadDispatcher dispatcher = (DownloadDispatcher)this.target;
                boolean dispatched;
                try {
                    // If dispatch throws, submitPending still runs before the throwable goes on to
                    // the caller.
                    dispatched = dispatcher.dispatch(request);
                }
                catch (Throwable throwable) {
                    dispatcher.submitPending();
                    throw throwable;
                }
                // A request that dispatch accepts has its retry count raised and is enqueued on
                // the loader again; submitPending is called on every way out of this case.
                if (dispatched) {
                    request.retry++;
                    ((ContentLoader)dispatcher.loader).enqueue(request);
                    dispatcher.submitPending();
                }
                dispatcher.submitPending();
                return;
            }
            case 4: {
                this.notifyServiceReady();
                return;
            }
            // Kind 5: finishes a download, queues its media scan and its statistics report.
            case 5: {
                DownloadTask task = (DownloadTask)this.payload;
                boolean cancelled = task.cancelled.get();
                DownloadHandler handler = (DownloadHandler)this.target;
                // Only downloads that were not cancelled and have a target file get a length set
                // and a media scan.
                if (!cancelled) {
                    StorageFile file = task.targetFile;
                    if (file != null) {
                        TransferItem item = (TransferItem)task.item;
                        if (item.getKind() == ItemKind.ITEM) {
                            FileItem fileItem = item.getFileItem();
                            ContentType type = fileItem.type;
                            long size;
                            // Only photo, music and video items use their recorded size; for
                            // example, a video of 5000 bytes sets the file length to 5000, while
                            // any other type gives 0 and leaves the file as it is.
                            if (type != ContentType.PHOTO && type != ContentType.MUSIC && type != ContentType.VIDEO) {
                                size = 0L;
                            } else {
                                size = fileItem.size;
                            }
                            if (size > 0L) {
                                file.setLength(size);
                            }
                        }
                        // The media scan runs as kind 6 on the fixed pool; a failed submit is
                        // ignored so finishing still goes ahead.
                        BaseTask3 scanTask = new WifiEventTask(handler, file, 6);
                        try {
                            TaskExecutor.submitToFixedPool(scanTask);
                        }
                        catch (Throwable throwable) {
                        }
                    }
                }
                // The handler finishes the task whether or not it was cancelled, before the peer
                // is marked active.
                handler.finish(task, true, null);
                BatchSender finder = handler.finder;
                finder.session.connection.markActive(((TransferItem)task.item).peerId);
                // Cancellation is read again after finish, so a cancel that arrives during finish
                // still suppresses the statistics task.
                if (!task.cancelled.get()) {
                    MessageRegistry session = finder.session;
                    LinkType connectType = session == null ? LinkType.UNKNOWN : session.linkType;
                    // Uses the payload-first constructor, so the DownloadTask becomes the payload
                    // and the link type the target, as kind 1 expects; with no session the type is
                    // UNKNOWN.
                    TaskExecutor.submitToFixedPool(new WifiEventTask(task, connectType, 1, false));
                }
                return;
            }

            // Kind 6: scans the downloaded file into the media store using the finder's context;
            // failures are ignored.
            case 6: {
                try {
                    MediaStoreUtils.scanMediaFile(((DownloadHandler)this.target).finder.context, ((StorageFile)this.payload).getFile());
                }
                catch (Exception exception) {}
                return;
            }
            // Kind 7: logs a transfer summary; the LinkedHashMap keeps the keys in insertion
            // order.
            case 7: {
                HashMap map = new LinkedHashMap<>();
                TransSummaryInfo info = (TransSummaryInfo)this.payload;
                map.put("speed", SizeBuckets.speedLabel(info.transAveSpeed));
                // The user count is the peers plus the local device.
                map.put("user_cnt", String.valueOf(info.peers.size() + 1));
                map.put("file_size", SizeBuckets.sizeLabel(info.completedSize));
                // The duration is converted from milliseconds to seconds as a float before
                // formatting.
                map.put("duration", SizeBuckets.formatDuration(info.transDuration * 1.0F / 1000.0F, SizeBuckets.durationPattern));
                int fileCount = info.completedCount;
                String fileCountLabel;
                int index = 0;
                // find the bucket the file count falls into
                while (true) {
                    int[] buckets = SizeBuckets.countBuckets;
                    if (index >= buckets.length) {
                        fileCountLabel = ">" + SizeBuckets.countLabel(buckets[buckets.length - 1]);
                        break;
                    }
                    int bound = buckets[index];
                    if (fileCount == bound && (index == 0 || bound - buckets[index - 1] == 1)) {
                        fileCountLabel = String.valueOf(bound);
                        break;
                    }
                    if (fileCount <= bound) {
                        fileCountLabel = ">" + SizeBuckets.countLabel(buckets[index - 1]) + ", <=" + SizeBuckets.countLabel(buckets[index]);
                        break;
                    }
                    index++;
                }
                map.put("file_count", fileCountLabel);
                // The AP type is sent only while ToastUtil is active; otherwise the value is null.
                map.put("ap_type", ToastUtil.active ? ToastUtil.getApType() : null);
                ErrorReporter.logEvent((Context)this.target, "SH_ApSpeed", map);
                return;
            }
            // Kind 8: Wi-Fi Direct broadcasts for a WifiDirectHost.
            case 8: {
                WifiDirectHost host = (WifiDirectHost)((MultiReceiver)this.target).target;
                Intent intent = (Intent)this.payload;
                String action = intent.getAction();
                if ("android.net.wifi.p2p.STATE_CHANGED".equals(action)) {
                    // Any P2P state other than 2 (WIFI_P2P_STATE_ENABLED), including a missing
                    // extra, disables the host.
                    if (2 != intent.getIntExtra("wifi_p2p_state", -1)) {
                        host.setEnabled(false);
                    }
                } else if (!"android.net.wifi.p2p.PEERS_CHANGED".equals(action)) {
                    if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
                        WifiP2pManager manager = host.manager;
                        if (manager != null) {
                            WifiP2pInfo p2pInfo = (WifiP2pInfo)intent.getParcelableExtra("wifiP2pInfo");
                            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                            // On a P2P connection the host asks for connection info through its
                            // own listener; with no manager or no channel nothing is requested.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                WifiP2pManager.Channel channel = host.getChannel();
                                if (channel != null) {
                                    manager.requestConnectionInfo(channel, host.connectionInfoListener);
                                }
                            }
                        }
                    } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
                        WifiP2pDevice device = (WifiP2pDevice)intent.getParcelableExtra("wifiP2pDevice");
                    } else if ("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE".equals(action)) {
                        intent.getIntExtra("discoveryState", -1);
                    }
                }
                return;
            }
            // Kind 9: for a group this device owns, decodes the network name into SSID bytes and
            // stores the SSID and passphrase on the owner's local device.
            case 9: {
                WifiP2pGroup group = (WifiP2pGroup)this.payload;
                if (group != null && group.isGroupOwner()) {
                    String networkName = group.getNetworkName();
                    Ssid ssid = new Ssid();
                    int pos = 0;
                    // decode the escaped network name into raw SSID bytes
                    while (pos < networkName.length()) {
                        char ch = networkName.charAt(pos);
                        ByteArrayOutputStream out = ssid.ssidBytes;
                        // Any character other than a backslash is written below as one byte, since
                        // ByteArrayOutputStream.write keeps only the low 8 bits.
                        if (ch == '\\') {
                            int next = pos + 1;
                            char escaped = networkName.charAt(next);
                            switch (escaped) {
                                case '"':
                                    // The written values are the ASCII codes of the escaped
                                    // character: 34 quote, 92 backslash, 27 escape, 10 newline, 13
                                    // carriage return, 9 tab.
                                    out.write(34);
                                    pos += 2;
                                    continue;
                                case '\\':
                                    out.write(92);
                                    pos += 2;
                                    continue;
                                case 'e':
                                    out.write(27);
                                    pos += 2;
                                    continue;
                                case 'n':
                                    out.write(10);
                                    pos += 2;
                                    continue;
                                case 'r':
                                    out.write(13);
                                    pos += 2;
                                    continue;
                                case 't':
                                    out.write(9);
                                    pos += 2;
                                    continue;
                                // Tries two hex digits first and, if they don't parse, one; for
                                // example, "\x4g" writes 4 and moves on by 3; with no hex digit,
                                // only "\x" is skipped.
                                case 'x': {
                                    next = pos + 2;
                                    int end = pos + 4;
                                    int value = -1;
                                    try {
                                        value = Integer.parseInt(networkName.substring(next, end), 16);
                                    }
                                    catch (NumberFormatException exception) {}
                                    if (value >= 0) {
                                        out.write(value);
                                        pos = end;
                                        continue;
                                    }
                                    int digit = Character.digit(networkName.charAt(next), 16);
                                    if (digit >= 0) {
                                        out.write(digit);
                                        pos += 3;
                                        continue;
                                    }
                                    pos = next;
                                    continue;
                                }
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7': {
                                    // Reads up to two more octal digits; for example, "\101" gives
                                    // 1, then 1*8+0 = 8, then 8*8+1 = 65, writes 'A' and moves on
                                    // by 4.
                                    int value = networkName.charAt(next) - 48;
                                    int end = pos + 2;
                                    if (networkName.charAt(end) >= '0' && networkName.charAt(end) <= '7') {
                                        value = networkName.charAt(end) + value * 8 - 48;
                                        end = pos + 3;
                                    }
                                    if (networkName.charAt(end) >= '0' && networkName.charAt(end) <= '7') {
                                        value = networkName.charAt(end) + value * 8 - 48;
                                        end++;
                                    }
                                    out.write(value);
                                    pos = end;
                                    continue;
                                }
                                default:
                                    // An unknown escape drops only the backslash, so the next pass
                                    // writes the following character as it is.
                                    pos = next;
                                    continue;
                            }
                        }
                        out.write(ch);
                        pos++;
                    }
                    String ssidText = ssid.toString();
                    GroupInfoHandler handler = (GroupInfoHandler)this.target;
                    DeviceInfo2 localDevice = handler.owner.localDevice;
                    // SSID and passphrase are stored before the group is marked ready.
                    localDevice.ssid = ssidText;
                    localDevice.password = group.getPassphrase();
                    validate: {
                        // An SSID of at least 10 characters whose part from index 10 passes
                        // isValidSuffix is accepted quietly; a shorter or failing SSID is logged
                        // as SH_UnexpectedWidiSsid with the device model.
                        if (ssidText.length() >= 10) {
                            String suffix = ssidText.substring(10);
                            if (ActivityHolder.isValidSuffix(ActivityHolder.code, suffix)) {
                                break validate;
                            }
                        }
                        try {
                            HashMap map = new LinkedHashMap<>();
                            map.put("ssid", ssidText);
                            map.put("model", Build.MODEL);
                            ErrorReporter.logEvent(AppContext.app, "SH_UnexpectedWidiSsid", map);
                        }
                        catch (Exception exception) {}
                    }
                    // The group is marked ready either way; the check above only decides whether
                    // to log.
                    handler.owner.setGroupReady(true);
                }
                return;
            }
            // Kind 10: once a group has formed with this device as owner, asks for group info
            // through the host's groupInfoListener, if the host has a channel.
            case 10: {
                WifiP2pInfo info = (WifiP2pInfo)this.payload;
                if (info.groupFormed && info.isGroupOwner) {
                    PeerListenerHelper helper = (PeerListenerHelper)this.target;
                    WifiP2pManager.Channel channel = ((WifiDirectHost)helper.host).getChannel();
                    if (channel != null) {
                        WifiDirectHost host = (WifiDirectHost)helper.host;
                        host.manager.requestGroupInfo(channel, host.groupInfoListener);
                    }
                }
                return;
            }
            case 11: {
                this.handleWifiBroadcast();
                return;
            }
            // Default: every kind not listed above ends here and handles Wi-Fi Direct broadcasts
            // for a WifiP2pHelper.
            default: {
                WifiP2pHelper helper = (WifiP2pHelper)((MultiReceiver)this.target).target;
                Intent intent = (Intent)this.payload;
                String action = intent.getAction();
                if ("android.net.wifi.p2p.STATE_CHANGED".equals(action)) {
                    intent.getIntExtra("wifi_p2p_state", -1);
                } else if (!"android.net.wifi.p2p.PEERS_CHANGED".equals(action)) {
                    if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
                        WifiP2pManager manager = helper.manager;
                        if (manager != null) {
                            WifiP2pInfo p2pInfo = (WifiP2pInfo)intent.getParcelableExtra("wifiP2pInfo");
                            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                            // A connected P2P link asks for connection info through the helper's
                            // peerListener; a disconnect while the helper is in state 3 sends
                            // propagateState(true) and then sets state 1.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                manager.requestConnectionInfo(helper.getChannel(), helper.peerListener);
                            } else if (helper.state == 3) {
                                helper.callback.propagateState(true);
                                helper.state = 1;
                            }
                        }
                    } else if (!"android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action) && "android.net.wifi.p2p.DISCOVERY_STATE_CHANGE".equals(action)) {
                        intent.getIntExtra("discoveryState", -1);
                    }
                }
                return;
            }
        }
    }

    /**
     * Takes the payload first; the boolean is not read and only makes this signature differ from
     * the first constructor's.
     */
    public WifiEventTask(Object payload, Object target, int kind, boolean swapped) {
        super(4);
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
