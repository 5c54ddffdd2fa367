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

import com.gallavik.xdrop.app.MainService;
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
import java.net.InetSocketAddress;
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
     * for the ids the app posts with, and the service stops either way.
     */
    @Test
    public void jobServiceRules() throws Exception {
        AppStartTest.settle(200);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        MainService.startJob(app, 9, "Unknown");
        assertNull(shadowOf(app).getNextStartedService());
        String target = new Intent(app, AppMainActivity.class).toUri(0);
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
            }
        }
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

    /** A peer offers a newer build of this app: handed to the installer only when its signature is ours. */
    @Test
    public void peerUpdateInstalledOnlyWithOwnSignature() throws Exception {
        String pkg = app.getPackageName();
        // one app per process: the update manager serves this run's app
        UpdateManager.getInstance().primary = app;
        Signature ours = new Signature(new byte[]{1, 2, 3, 4});
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        installed.signatures = new Signature[]{ours};
        installed.versionCode = 5;
        PeerRegistry.localPeer.packageName = pkg;
        PeerRegistry.localPeer.versionCode = 5;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] apk = new byte[150_000];
        new java.util.Random(5).nextBytes(apk);
        server.createContext("/apps/" + pkg + ".apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        try {
            PeerInfo2 peer = PeerRegistry.obtain("peer-1");
            peer.pending = false;
            peer.online = true;
            peer.active = true;
            peer.packageName = pkg;
            peer.host = "127.0.0.1";
            peer.port = server.getAddress().getPort();
            peer.signature = SizeFormatter.getSignature(app);

            // another signer: refused
            peer.versionCode = 6;
            assertNull(offer(6, new Signature(new byte[]{9, 9})));
            // our signer: handed to the installer
            peer.versionCode = 7;
            Intent install = offer(7, ours);
            assertNotNull("not handed to the installer", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop(0);
            PeerRegistry.remove("peer-1");
        }
    }

    /** Runs the peer-update check with the downloaded build signed by signer; the installer intent, if any. */
    private Intent offer(int version, Signature signer) throws Exception {
        File folder = UpdateManager.openApk(SizeFormatter.getUpdateDirName(app)).getFile();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = version;
        archive.signatures = new Signature[]{signer};
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = app.getPackageName();
        for (String name : new String[]{"ShareMi." + version + ".tmp", "ShareMi." + version + ".apk"}) {
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(folder, name).getAbsolutePath(), archive);
        }
        new BackgroundTask(app, 7).execute();
        AppStartTest.settle(1500);
        return shadowOf(app).getNextStartedActivity();
    }
}
