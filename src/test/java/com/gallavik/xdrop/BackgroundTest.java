package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the MainService start the program asked for, as the system would. */
    private MainService runStartedService(String jobData) throws Exception {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no MainService start for " + jobData, started);
        } while (!jobData.equals(started.getStringExtra("JobData")));
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        AppStartTest.settle(1500);
        return service.get();
    }

    /** A package-added broadcast reaches MainReceiver, MainService's handler announces it, and the service stops. */
    @Test
    public void packageAddedReachesServiceHandlerThenServiceStops() throws Exception {
        // one process per run: an earlier test's app registered the receiver; this app registers it again
        if (((java.util.concurrent.atomic.AtomicBoolean) AppGlobals.defaultInstance.registered).compareAndSet(true, false)) {
            app.onCreate();
        }
        final List<String> heard = new ArrayList<>();
        LocalBroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard.add(i.getAction());
            }
        }, new IntentFilter("com.gallavik.xdrop.action.package_state_changed"));
        AppStartTest.settle(200);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game")));
        AppStartTest.settle(200);
        MainService service = runStartedService("AppDataChanged");
        assertEquals(1, heard.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, service.startCount.get());
    }

    /**
     * Job-service rules: an unknown job number starts nothing; a notification click opens its target only
     * for the ids the app posts with, keeping the read grant an installer needs, and the service stops either way.
     */
    @Test
    public void jobServiceRules() throws Exception {
        AppStartTest.settle(200);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        MainService.startJob(app, 9, "Unknown");
        assertNull(shadowOf(app).getNextStartedService());
        String target = new Intent(app, AppMainActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).toUri(0);
        for (int id : new int[]{12345, 53672841}) {
            Intent click = new Intent(app, MainService.class).putExtra("JobType", "Notification")
                    .putExtra("key_extra_noti_action", "noti_click").putExtra("key_extra_noti_id", id)
                    .putExtra("key_extra_intent_uri", target);
            MainService service = Robolectric.buildService(MainService.class, click).create().startCommand(0, 1).get();
            AppStartTest.settle(500);
            assertTrue(shadowOf(service).isStoppedBySelf());
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (id == 12345) {
                assertNull(opened);
            } else {
                assertEquals(AppMainActivity.class.getName(), opened.getComponent().getClassName());
                assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            }
        }
        // from Android 12 the notification opens its target itself, with the grant too
        AppUtils.createNotificationClickIntent(app, 53672842, target).send();
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** MediaStore's answer: every .apk file under the test's folder. */
    public static class ApkRows extends ContentProvider {
        static File dir;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_size"});
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".apk")) c.addRow(new Object[]{i, files[i].getPath(), files[i].length()});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The ad job, 12 hours after first start, finds a received APK not installed: the notice opens the app manager. */
    @Test
    public void uninstalledApkNoticeOpensAppManager() throws Exception {
        AppStartTest.grantAllFilesAccess();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted");
        File dir = new File(app.getExternalFilesDir(null), "received");
        dir.mkdirs();
        File apk = new File(dir, "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        ApkRows.dir = dir;
        Robolectric.setupContentProvider(ApkRows.class, "media");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "org.example.game";
        archive.versionCode = 3;
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "org.example.game";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        new Preferences(app).putString("FIRST_STARTUP_TIME", Long.toString(System.currentTimeMillis() - 13 * 3600_000L));

        MainService.startJob(app, 3, "EnterMain");
        runStartedService("EnterMain");
        AppStartTest.settle(1500);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(53672841);
        assertNotNull("no uninstalled-APK notice", notice);
        notice.contentIntent.send();
        AppStartTest.settle(200);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMainActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AppMainActivity.class, opened).setup().get());
    }

    /**
     * A phone with this app announces itself over the peer channel: a newer build of the same package and signature is
     * fetched once and handed to the installer only when the download is signed by us; a lower version, another
     * package or another signature fetches nothing.
     */
    @Test
    public void peerPresenceOffersItsNewerBuildOnce() throws Exception {
        String pkg = app.getPackageName();
        Signature ours = new Signature(new byte[]{1, 2, 3, 4});
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        installed.signatures = new Signature[]{ours};
        installed.versionCode = 5;
        try (ServerSocket probe = new ServerSocket(0)) {
            new Preferences(app).putInt(probe.getLocalPort(), "KEY_SERVER_PORT");
        }
        ServiceController<TranService> service = Robolectric.buildService(TranService.class).create();
        // one app per process: the update manager serves this run's app
        UpdateManager.getInstance().primary = app;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] apk = new byte[150_000];
        final java.util.concurrent.atomic.AtomicInteger fetched = new java.util.concurrent.atomic.AtomicInteger();
        server.createContext("/apps/" + pkg + ".apk", ex -> {
            fetched.incrementAndGet();
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        peerPort = server.getAddress().getPort();
        // the peer channel: the service's monitor holds one end of a loopback socket, the other phone the other
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket ss = new ServerSocket(0, 1, lo)) {
            Socket a = new Socket(lo, ss.getLocalPort());
            service.get().messageRegistry.monitor.attach(new ConnectionEntry(ss.accept(), "peer-1"));
            ConnectionEntry other = new ConnectionEntry(a, "service");
            new PeerUpdater() { }.attach(other);
            // a fresh phone: nothing has made the receive folder yet
            File root = ApkStorage.getRootDir().getFile();
            if (root.exists()) java.nio.file.Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            // coming online runs the check: the newer build signed by us is fetched and handed to the installer
            Intent install = offer(other, pkg, null, 7, ours, false);
            assertNotNull("not handed to the installer", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(1, fetched.get());
            // fetched once
            assertNull(offer(other, pkg, null, 7, ours, true));
            // a newer build signed by another key is fetched, not installed
            assertNull(offer(other, pkg, null, 8, new Signature(new byte[]{9, 9}), true));
            assertEquals(2, fetched.get());
            // a lower version, another package or another signature fetches nothing
            assertNull(offer(other, pkg, null, 4, ours, true));
            assertNull(offer(other, "org.example.other", null, 9, ours, true));
            assertNull(offer(other, pkg, "00FF", 9, ours, true));
            assertEquals(2, fetched.get());
        } finally {
            server.stop(0);
            PeerRegistry.remove("peer-1");
            service.destroy();
        }
    }

    private int peerPort;

    /**
     * The other phone announces its build of this app (this app's own presence, under its user and the port its
     * server answers at); the peer-update check runs with the download signed by signer (run: started here, as
     * later checks are; else by the phone coming online). The installer intent, if any.
     */
    private Intent offer(ConnectionEntry other, String pkg, String signature, int version, Signature signer, boolean run) throws Exception {
        File folder = ApkStorage.getRootDir().getFile();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = version;
        archive.signatures = new Signature[]{signer};
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = app.getPackageName();
        for (String name : new String[]{"ShareMi." + version + ".tmp", "ShareMi." + version + ".apk"}) {
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(folder, name).getAbsolutePath(), archive);
        }
        UserMessages.UserPresenceMessage presence = UserManager.createPresence(null);
        presence.userId = presence.senderId = "peer-1";
        presence.port = peerPort;
        presence.packageName = pkg;
        if (signature != null) presence.signature = signature;
        presence.versionCode = version;
        PeerUpdater.send(other, presence);
        AppStartTest.settle(run ? 500 : 6000);
        if (run) new BackgroundTask(app, 7).execute();
        AppStartTest.settle(1000);
        return shadowOf(app).getNextStartedActivity();
    }
}
