package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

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

public final class BackgroundTask extends BaseTask3 {
    public final int type;

    public BackgroundTask(int i) {
        super(4);
        this.type = i;
    }

    @Override
    public final void run() {
        List<Download> list;
        int i = 0;
        int i2;
        long j;
        switch (this.type) {
            case 0:
                try {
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
                Iterator iterator = ((List) ErrorReporter.getReporter().errors).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 2: {
                Iterator iterator = ((List) ErrorReporter.getReporter().errors).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 3: {
                Iterator iterator = ((List) ErrorReporter.getReporter().errors).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 4: {
                Iterator iterator = ((List) ErrorReporter.getReporter().errors).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 5: {
                Iterator iterator = ((List) ErrorReporter.getReporter().errors).iterator();
                if (iterator.hasNext()) {
                    StringUtils.reject(iterator.next());
                    throw null;
                }
                return;
            }
            case 6: {
                CacheHolder.instance.load();
                CacheHolder.instance.sync();
                long bytes2 = CacheHolder.instance.receivedBytes;
                long bytes = CacheHolder.instance.sentBytes;
                // Rebuild the totals from completed transfers when none are stored yet.
                if (bytes2 <= 0 && bytes <= 0) {
                    synchronized (CacheHolder.instance) {
                        list = CacheHolder.instance.collectInto(new ArrayList<>());
                    }
                    i2 = 0;
                    j = bytes2;
                    i = 0;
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
                CacheHolder.attach(AppContext.context);
                return;
            }
            default: {
                UpdateManager instance = UpdateManager.getInstance();
                if (instance.context == null) {
                    instance.context = AppContext.context;
                }
                for (PeerInfo2 peerInfo2 : (ArrayList<PeerInfo2>) PeerRegistry.getAll()) {
                    if (peerInfo2 != null && peerInfo2.active) {
                        if (!(TextUtils.isEmpty(peerInfo2.packageName) || TextUtils.isEmpty(peerInfo2.signature))) {
                            PeerInfo2 peerInfo22 = PeerRegistry.localPeer;
                            if (peerInfo2.packageName.equalsIgnoreCase(peerInfo22.packageName) && peerInfo2.signature.equalsIgnoreCase(SizeFormatter.getSignature(AppContext.context))) {
                                int i3 = peerInfo2.versionCode;
                                if (i3 > peerInfo22.versionCode) {
                                    CharCursor charCursor = (CharCursor) instance.info;
                                    if (charCursor == null || i3 > charCursor.start) {
                                        AtomicBoolean updating = (AtomicBoolean) instance.updating;
                                        if (updating.compareAndSet(false, true)) {
                                            String str = "";
                                            String forceVersion = (String) peerInfo2.extras.get("update_force_ver");
                                            if (AndroidUtils.isNotBlank(forceVersion)) {
                                                str = StringUtils.joinWith(".", forceVersion);
                                            }
                                            i = peerInfo2.versionCode;
                                            String url = "http://" + peerInfo2.host + ":" + peerInfo2.port + "/apps/" + ((Context) instance.context).getPackageName() + ".apk?channel=peer_update";
                                            StorageFile folder = UpdateManager.openApk(SizeFormatter.getSignature(AppContext.context));
                                            StorageFile createChild = StorageFile.createChild(folder, "ShareMi." + i + str + ".tmp");
                                            StorageFile apkFile = StorageFile.createChild(folder, "ShareMi." + i + str + ".apk");
                                            if (apkFile == null || !apkFile.exists()) {
                                                try {
                                                    Thread.sleep(3000L);
                                                } catch (InterruptedException e2) {
                                                }
                                                FileDownloader fileDownloader = new FileDownloader(url, createChild, true);
                                                try {
                                                    fileDownloader.execute(new HttpDataFetcher(10000, 10000, 1), null, null, false);
                                                    if (!fileDownloader.checksumPassed) {
                                                        throw new Exception("download failed!");
                                                    }
                                                    String absolutePath = createChild.getFile().getAbsolutePath();
                                                    if (((Context) instance.context).getPackageManager().getPackageArchiveInfo(absolutePath, 1) == null || !hasOwnSignature((Context) instance.context, absolutePath) || !createChild.copyTo(apkFile)) {
                                                        createChild.isFile();
                                                        throw new Exception("bad file or rename failed!");
                                                    }
                                                } catch (Exception e3) {
                                                    updating.set(false);
                                                    continue;
                                                }
                                                TaskExecutor.postTaskNow(new ApkInstallTask(instance, i, apkFile));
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
    }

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
}
