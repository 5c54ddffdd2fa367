/*
 * Runs one of several background jobs chosen at construction; execute either handles the
 * kind-based jobs itself or hands type-based instances to run. The type-based jobs report network
 * addresses, rebuild stored transfer totals from the transfer list held by CacheHolder.instance,
 * or check active peers for a newer build of this app with the same signature, download it over
 * HTTP, verify it and queue its installation. The kind-based jobs request an image thumbnail,
 * refresh Wi-Fi presence and the user table in UserManager, or retry peer-to-peer group creation
 * with a retry counter held by the controller. Each constructor fills one of type and kind and
 * sets the other to -1.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;
import java.util.concurrent.atomic.AtomicInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Built with a type: 0 reports the IP addresses, 6 rebuilds the traffic totals and any other value
 * checks peers for a newer build of this app. Built with a code, a kind and a payload: kind 0 loads
 * an image thumbnail, 1 refreshes Wi-Fi presence and users, and any other value retries group
 * creation.
 */
public final class BackgroundTask extends BaseTask3 {
    /**
     * Job selector for run; the kind-based constructor sets it to -1.
     */
    public final int type;
    /**
     * Argument for the kind-based jobs, cast in execute to a ContentResolver for kind 0, a
     * TranService for kind 1 and a GroupCallback otherwise; null for type-based instances.
     */
    public final Object payload;
    /**
     * Job selector for execute; any negative value, including the -1 set by the type-based
     * constructor, sends execute to run.
     */
    public final int kind;
    /**
     * Kind-specific number: the image id for kind 0, the notify state for kind 1, and the
     * group-creation failure code for the other kinds.
     */
    public final int code;

    /**
     * Builds a type-based job with a null context; the delegated constructor does not store the
     * context anyway.
     */
    public BackgroundTask(int i) {
        this(null, i);
    }

    public BackgroundTask(int code, int kind, Object obj)
    {
        super(4);
        this.type = -1;
        this.kind = kind;
        payload = obj;
        this.code = code;
    }

    @Override
    public final void run() {
        List<Download> list;
        int i = 0;
        int i2;
        long j;
        switch (this.type) {
            case 0:
                // Any exception in this block is caught and ignored, ending the job without a
                // report.
                try {
                    // Collects an entry of the form name:address; for every address that is
                    // neither link-local nor loopback, so an interface wlan0 with one such address
                    // adds "wlan0:<address>;".
                    Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    if (networkInterfaces != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        while (networkInterfaces.hasMoreElements()) {
                            NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                            String name = networkInterface.getName();
                            Enumeration inetAddresses = networkInterface.getInetAddresses();
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                                if (!inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress()) {
                                    String hostAddress = inetAddress.getHostAddress();
                                    stringBuilder.append(name);
                                    stringBuilder.append(":");
                                    stringBuilder.append(hostAddress);
                                    stringBuilder.append(";");
                                }
                            }
                        }
                        // Only a non-empty address list is reported, and only while the preference
                        // flag under the key built below is false; the map, preferences and key
                        // are handed to the submitted task.
                        if (stringBuilder.length() != 0) {
                            LinkedHashMap linkedHashMap = new LinkedHashMap<>();
                            linkedHashMap.put("details", stringBuilder.toString());
                            Context context = AppContext.context.getApplicationContext();
                            Preferences preferences = new Preferences(context);
                            String stringBuilder2 = new StringBuilder("Analytics").append("SH_GatewayEmptyOnP").toString();
                            if (!preferences.getBoolean(stringBuilder2, false)) {
                                TaskExecutor.submitToFixedPool(new FolderCleanupTask(context, linkedHashMap, preferences, stringBuilder2));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return;
            case 1: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 2: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 3: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 4: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 5: {
                Iterator iterator = ((List) ErrorReporter.getInstance().target).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 6: {
                // Loads and syncs the cache before the stored totals are read.
                CacheHolder.instance.load();
                CacheHolder.instance.sync();
                long bytes2 = CacheHolder.instance.receivedBytes;
                long bytes = CacheHolder.instance.sentBytes;
                // Rebuild the totals from completed transfers when none are stored yet.
                if (bytes2 <= 0 && bytes <= 0) {
                    // The transfers are collected into a fresh list under the cache's lock, and
                    // the counting loop below then works on that list outside the lock.
                    synchronized (CacheHolder.instance) {
                        list = CacheHolder.instance.collectInto(new ArrayList<>());
                    }
                    i2 = 0;
                    j = bytes2;
                    i = 0;
                    // Only COMPLETED items count; SEND adds to the sent totals and any other
                    // direction to the received ones. Starting from stored zeros, two completed
                    // sends of 100 and 50 bytes and one completed receive of 40 bytes store 150
                    // sent bytes with count 2 and 40 received bytes with count 1.
                    for (Download download2 : list) {
                        if (download2.state == ItemState.COMPLETED) {
                            if (download2.direction == TransferDirection.SEND) {
                                i2++;
                                bytes += download2.getBytes();
                            } else {
                                i++;
                                j += download2.getBytes();
                            }
                        }
                    }
                    CacheHolder.instance.setBytes(TransferDirection.SEND, bytes);
                    CacheHolder.instance.setBytes(TransferDirection.RECEIVE, j);
                    CacheHolder.instance.setCount(TransferDirection.SEND, i2);
                    CacheHolder.instance.setCount(TransferDirection.RECEIVE, i);
                }
                // Runs on both paths, whether or not the totals were rebuilt.
                CacheHolder.attach(AppContext.context);
                return;
            }
            default: {
                // The manager's primary falls back to the global context the first time; it
                // supplies the package name and package manager used below.
                UpdateManager instance = UpdateManager.getInstance();
                if (instance.primary == null) {
                    instance.primary = AppContext.context;
                }
                // A peer is a candidate only when it is active, has a non-empty package name and
                // signature matching, ignoring case, the local peer's package name and this app's
                // signature, and has a higher versionCode than the local peer.
                for (PeerInfo2 peerInfo2 : (ArrayList<PeerInfo2>) PeerRegistry.getAll()) {
                    if (peerInfo2 != null && peerInfo2.active) {
                        if (!(TextUtils.isEmpty(peerInfo2.packageName) || TextUtils.isEmpty(peerInfo2.signature))) {
                            PeerInfo2 peerInfo22 = PeerRegistry.localPeer;
                            if (peerInfo2.packageName.equalsIgnoreCase(peerInfo22.packageName) && peerInfo2.signature.equalsIgnoreCase(SizeFormatter.getSignature(AppContext.context))) {
                                int i3 = peerInfo2.versionCode;
                                if (i3 > peerInfo22.versionCode) {
                                    // If an update is already recorded in listeners, the peer must
                                    // also beat its start value; with local 115 and recorded 118,
                                    // a peer at 120 continues while one at 117 is skipped.
                                    UpdateInfo charCursor = (UpdateInfo) instance.listeners;
                                    if (charCursor == null || i3 > charCursor.start) {
                                        AtomicBoolean updating = (AtomicBoolean) instance.registry;
                                        // The shared AtomicBoolean lets only one download run at a
                                        // time; it is cleared on failure or when the APK already
                                        // exists, but left set after a successful download, so
                                        // later peers in this loop are skipped.
                                        if (updating.compareAndSet(false, true)) {
                                            String str = "";
                                            String forceVersion = (String) peerInfo2.extras.get("update_force_ver");
                                            if (AndroidUtils.isNotBlank(forceVersion)) {
                                                str = StringUtils.joinWith(".", forceVersion);
                                            }
                                            i = peerInfo2.versionCode;
                                            String url = "http://" + peerInfo2.host + ":" + peerInfo2.port + "/apps/" + ((Context) instance.primary).getPackageName() + ".apk?channel=peer_update";
                                            StorageFile folder = UpdateManager.openApk(SizeFormatter.getUpdateDirName(AppContext.context));
                                            // The download goes to a .tmp file and only reaches
                                            // the .apk name after the checks; with versionCode 120
                                            // and no forced version the names are ShareMi.120.tmp
                                            // and ShareMi.120.apk.
                                            StorageFile createChild = StorageFile.createChild(folder, "ShareMi." + i + str + ".tmp");
                                            StorageFile apkFile = StorageFile.createChild(folder, "ShareMi." + i + str + ".apk");
                                            if (apkFile == null || !apkFile.exists()) {
                                                try {
                                                    // Waits three seconds before downloading; an
                                                    // interrupt only cuts the wait short.
                                                    Thread.sleep(3000L);
                                                } catch (InterruptedException e2) {
                                                }
                                                FileDownloader fileDownloader = new FileDownloader(url, createChild, true);
                                                try {
                                                    fileDownloader.execute(new HttpDataFetcher(10000, 10000, 1), null, null, false);
                                                    // A download that did not pass its checksum counts
                                                    // as failed, which clears the flag and moves on to
                                                    // the next peer.
                                                    if (!fileDownloader.checksumPassed) {
                                                        throw new Exception("download failed!");
                                                    }
                                                    String absolutePath = createChild.getFile().getAbsolutePath();
                                                    // The file must parse as a package archive, carry
                                                    // this app's package name and signer set, and copy
                                                    // to the .apk name; otherwise the temp file is
                                                    // deleted and the peer is skipped.
                                                    if (((Context) instance.primary).getPackageManager().getPackageArchiveInfo(absolutePath, 1) == null || !hasOwnSignature((Context) instance.primary, absolutePath) || !createChild.copyTo(apkFile)) {
                                                        createChild.delete();
                                                        throw new Exception("bad file or rename failed!");
                                                    }
                                                    createChild.delete();
                                                } catch (Exception e3) {
                                                    updating.set(false);
                                                    continue;
                                                }
                                                // Installation is handed off with the update
                                                // manager, the downloaded version and the verified
                                                // APK.
                                                TaskExecutor.postTaskNow(new ApkInstallTask(instance, i, apkFile));
                                            } else {
                                                // Already downloaded earlier: the peer-update
                                                // notification offers it, and later offers may check again.
                                                updating.set(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    public BackgroundTask(Context context, int i) {
        super(4);
        this.type = i;
        this.kind = -1;
        this.payload = null;
        this.code = 0;
    }

    /**
     * Returns true only when the archive's package name equals this app's and its signer set
     * equals the installed package's signer set, compared as sets so order does not matter;
     * missing or empty signatures and any exception give false.
     */
    private static boolean hasOwnSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void execute()
    {
        // Instances built with a type have kind -1 and run the type-based job instead.
        if(kind < 0)
        {
            run();
            return;
        }
        // Kept for the default branch, which uses it as the failure code in the report string.
        int i = code;
        Object obj = payload;
        switch(kind)
        {
            case 0:
            {
                // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.RGB_565;
                options.inPreferredConfig = config;
                int j = code;
                // Here code is the image id and the third argument 1 is MINI_KIND; the returned
                // bitmap is not kept.
                MediaStore.Images.Thumbnails.getThumbnail((ContentResolver)obj, j, 1, options);
                return;
            }

            case 1:
            {
                int flags = TranService.NO_FLAGS;
                // The payload must be the TranService; its application context provides the Wi-Fi
                // manager.
                Context context = (TranService) obj;
                WifiInfo connectionInfo =
                        ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
                NamedFlag flag = null;
                if(connectionInfo != null)
                {
                    String netName = connectionInfo.getSSID();
                    if(!TextUtils.isEmpty(netName))
                    {
                        // A network id of -1 means no configured network is joined; flag then
                        // stays null and clears the presence's Wi-Fi info.
                        if(connectionInfo.getNetworkId() != -1)
                        {
                            flag = new NamedFlag();
                            flag.name = netName;
                            Context appContext = AppContext.context;
                            // Without the global context, Wi-Fi Direct support is reported as
                            // false.
                            flag.flag = appContext == null ? false : appContext.getPackageManager().hasSystemFeature("android.hardware.wifi.direct");
                        }
                    }
                }
                UserMessages.UserPresenceMessage local = (UserMessages.UserPresenceMessage) UserManager.presences.get("");
                // If there is no presence entry, nothing is updated here, but users are still
                // reloaded below.
                if(local != null)
                    local.wifiNetwork = flag;
                int notifyState = code;
                // Only notify state 9 pushes a change carrying the string from readAvatarBase64;
                // other codes just refresh presence and users.
                if(notifyState == 9)
                {
                    String avatarBase64 = AvatarUtils.readAvatarBase64(context.getApplicationContext());
                    UserManager.notifyChange(notifyState, avatarBase64);
                }
                // Users are reloaded from the cache into UserManager.users without clearing it
                // first, so entries whose keys are no longer returned stay in place.
                Iterator<UserRequest> iterator = ((ArrayList<UserRequest>) CacheHolder.getInstance().getUsers(false)).iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    UserRequest entry = iterator.next();
                    // Users are keyed by entry.key, so a later entry with the same key replaces an
                    // earlier one.
                    UserManager.users.put(entry.key, entry);
                } while(true);
                return;
            }

            default:
            {
                GroupCallback callback = (GroupCallback) obj;
                P2pController counterOwner = callback.owner;
                // The retry count lives on the owner and is shared across attempts; the first two
                // failures retry and the third gives up.
                int attempts = counterOwner.retryCount.incrementAndGet();
                P2pController creator = callback.owner;
                if(attempts >= 3)
                {
                    creator.setActive(false);
                    final String errorCode;
                    // The report string is the code followed by a reason, for example 2 gives
                    // "2/BUSY" and 7 gives "7/UNKNOWN".
                    switch(i)
                    {
                        case 0:
                            errorCode = (new StringBuilder()).append(i).append("/ERROR").toString();
                            TaskExecutor.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        case 1:
                            errorCode = (new StringBuilder()).append(i).append("/P2P_UNSUPPORTED").toString();
                            TaskExecutor.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        case 2:
                            errorCode = (new StringBuilder()).append(i).append("/BUSY").toString();
                            TaskExecutor.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;

                        default:
                            errorCode = (new StringBuilder()).append(i).append("/UNKNOWN").toString();
                            TaskExecutor.submitToFixedPool(new CreateGroupReport(errorCode, false));
                            break;
                    }
                    P2pController resetTarget = callback.owner;
                    AtomicInteger atomicInteger = resetTarget.retryCount;
                    // Reset so the next run of group creation starts counting again from zero.
                    atomicInteger.set(0);
                    return;
                }
                // Before a retry the state is set to 0 and the counter is kept, so the next
                // failure continues the count.
                creator.setState(0);
                try
                {
                    // Waits one second before retrying; an interrupt ends the wait early and the
                    // retry still happens.
                    long mills = 1000L;
                    Thread.sleep(mills);
                }
                catch(InterruptedException e)
                {
                }
                creator.createGroup();
                return;
            }
        }
    }
}
