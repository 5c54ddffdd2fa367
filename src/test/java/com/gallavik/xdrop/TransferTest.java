/*
 * Robolectric tests that run real transfers between the running TranService's engine (the sender)
 * and a second BatchSender built on its own MessageRegistry (the receiver), joined by a loopback
 * socket pair attached in setUp. Each side's listener, made by recorder, stores every finished
 * item in the finished map under its side prefix plus the item id. waitFor polls that map while
 * AppStartTest.settle lets queued work run. setUp writes the storage and port preferences before
 * creating the service; tearDown stops the receiver, resets its registry, destroys the service and
 * clears the static peer map. Both engines use the same CacheHolder singleton.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.trans.line.impl.TransMessages;
import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfers between two sides of this program on this machine: the sending side is the running
 * TranService (its server and engine), the receiving side a second engine of the program's own
 * classes; their peer channel is a loopback socket carrying the program's framed packets.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * A per-run folder, unique through nanoTime and static, so every test in the class receives
     * into it. Nothing here deletes it, so files from earlier tests stay; lookups match on name
     * and exact length together.
     */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "xdrop-received-" + System.nanoTime());

    Context app;
    /**
     * Drives the TranService lifecycle; destroy() in tearDown ends it.
     */
    ServiceController<TranService> controller;
    /**
     * The service's own engine, taken from the created service; the "tx" recorder listens on it.
     */
    BatchSender sender;
    /**
     * A second engine on rxRegistry, acting as the other phone; the "rx" recorder listens on it.
     */
    BatchSender receiver;
    MessageRegistry rxRegistry;
    /**
     * The local user's id, which both ends of the loopback channel also use as the peer id, so
     * each side treats the other as this same user.
     */
    String me;
    /** Items each side saw finish, by side ("tx"/"rx") + id. */
    final Map<String, TransferItem> finished = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Preferences are written before the service is created at the controller line below, so
        // the service starts with this storage folder and port.
        app = RuntimeEnvironment.getApplication();
        AppStartTest.grantAllFilesAccess();
        STORAGE.mkdirs();
        new Preferences(app).putString("storage_path_setting", STORAGE.getAbsolutePath());
        // Binding port 0 lets the OS choose a free port; the socket closes at the end of the try,
        // leaving that number free for the service's server to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            new Preferences(app).putInt(probe.getLocalPort(), "KEY_SERVER_PORT");
        }
        // create() runs only onCreate; the service is not started or bound here.
        controller = Robolectric.buildService(TranService.class).create();
        sender = controller.get().session;
        rxRegistry = new MessageRegistry(app);
        // Uses the same CacheHolder singleton as the service, so history from both sides lands in
        // one store.
        receiver = new BatchSender(app, rxRegistry, CacheHolder.getInstance());
        // Sets the static current engine to the sender, so code that looks it up statically
        // reaches the service's session, not the receiver.
        BatchSender.current = sender;
        me = UserManager.localUser.id;
        // the other phone's server is reached at 127.0.0.1 on the port the setting named
        PeerInfo2 peer = UserManager.obtain(me);
        peer.host = "127.0.0.1";
        peer.port = controller.get().messageRegistry.getPort();
        // A port of 0 or less would mean the service's server never bound, and every later
        // download would fail.
        assertTrue(peer.port > 0);
        // the peer channel: each side's monitor holds one end of a loopback socket
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Backlog 1 is enough for the one connection; closing the listening socket leaves the
        // accepted pair a and b open.
        try (ServerSocket ss = new ServerSocket(0, 1, lo)) {
            Socket a = new Socket(lo, ss.getLocalPort());
            Socket b = ss.accept();
            // Socket a goes to the sender's monitor and b to the receiver's, so packets one engine
            // writes are read by the other.
            sender.session.monitor.attach(new ConnectionEntry(a, me));
            rxRegistry.monitor.attach(new ConnectionEntry(b, me));
        }
        sender.listeners.add(recorder("tx"));
        receiver.listeners.add(recorder("rx"));
    }

    @After
    public void tearDown() {
        // Stops the receiver engine first, then resets its registry and destroys the service,
        // which tear down the channel ends and the server.
        receiver.setActive(false);
        rxRegistry.reset();
        controller.destroy();
        // The peer map is static; clearing it makes the next test's obtain(me) build a fresh
        // record.
        UserManager.peers.clear();
    }

    /** Runs on the first event of a side's item: "rx start" (download began) or "tx progress" (bytes served). */
    interface Hook { void on(TransferItem item); }
    /**
     * Volatile because the test thread sets these while engine callbacks read them on other
     * threads. onRxStart fires on every receive start; onTxProgress is one-shot.
     */
    volatile Hook onRxStart, onTxProgress;

    /**
     * Builds the listener for one side. Only finishes are recorded, under side + id (for example
     * "rx" + 42); a second finish of the same id on the same side overwrites the first.
     */
    ContentListener recorder(final String side) {
        return new ContentListener(null) {
            @Override public void onItems(List items) { }
            @Override public void onStarted(TransferItem item) {
                // Reads the field once into a local, so a hook cleared meanwhile is not
                // dereferenced as null.
                Hook h = onRxStart;
                if (side.equals("rx") && h != null) h.on(item);
            }
            @Override public void onProgress(TransferItem item, long total, long done) {
                Hook h = onTxProgress;
                // The field is cleared before the hook runs, so later progress events find null
                // and skip it.
                if (side.equals("tx") && h != null) { onTxProgress = null; h.on(item); }
            }
            @Override public void onFinished(TransferItem item, boolean ok, Download error) {
                finished.put(side + item.id, item);
            }
        };
    }

    /**
     * Fills the file with bytes from a Random seeded by size, so equal sizes give equal content.
     * Sizes inside one test differ, even by one byte (3_000_000 and 3_000_001), so find can tell
     * the files apart by length alone.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Polls in 50 ms settles until n keys with this prefix exist or the deadline passes. It
     * returns silently on timeout; callers assert the counts afterwards.
     */
    void waitFor(String key, int n, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && count(key) < n) {
            AppStartTest.settle(50);
        }
    }

    /**
     * Counts keys by prefix, so "tx" counts every item the sender finished, whatever its outcome.
     */
    int count(String prefix) {
        int n = 0;
        for (String k : finished.keySet()) if (k.startsWith(prefix)) n++;
        return n;
    }

    /** Several files, an app and a photo sent by the service arrive with the same bytes under the storage folder. */
    @Test
    public void filesAppAndPhotoArriveUnderStorageFolder() throws Exception {
        // The outbox sits beside the app's files folder, outside STORAGE, so a sent file never
        // counts as already received.
        File src = new File(app.getFilesDir().getParentFile(), "outbox");
        File doc = write(new File(src, "notes.txt"), 3000);
        File zip = write(new File(src, "bundle.zip"), 200000);
        File photo = write(new File(src, "DCIM/cat.jpg"), 50000);
        File apk = write(new File(src, "game.apk"), 120000);
        // A package installed in the shadow package manager whose sourceDir is the written APK, so
        // the app item reads its bytes from that file.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);

        ArrayList items = new ArrayList();
        items.add(FileInfoTask.toItem(LocalHandlerRegistry.fileItem(ContentType.FILE, doc)));
        items.add(FileInfoTask.toItem(LocalHandlerRegistry.fileItem(ContentType.FILE, zip)));
        items.add(FileInfoTask.toItem(LocalHandlerRegistry.fileItem(ContentType.PHOTO, photo)));
        items.add(FileInfoTask.toItem(LocalHandlerRegistry.AppHandler.appItem(app.getPackageManager(), info, null, true)));
        // The recipient list holds only me, the user the loopback channel stands for.
        sender.sendItems(items, new ArrayList(Arrays.asList(me)), null);

        // Waits for the sender first with the long timeout, then gives the receiver up to 5
        // seconds more for its own finishes.
        waitFor("tx", 4, 20000);
        waitFor("rx", 4, 5000);
        assertEquals(summary(), 4, count("rx"));
        assertEquals(4, count("tx"));
        // The TreeMap copy sorts the keys, so a failure shows rx items before tx items in a fixed
        // order.
        for (String k : new java.util.TreeMap<>(finished).keySet()) {
            TransferItem item = finished.get(k);
            assertEquals(k + " " + (item.error == null ? "" : item.error.getErrorMessage() + " " + cause(item.error)), ItemState.COMPLETED, item.state);
            if (k.startsWith("rx")) {
                File got = new File(item.getContent().getPath());
                // Canonical paths resolve any ".." or links, so a received item placed outside
                // STORAGE fails here.
                assertTrue(got.getPath(), got.getCanonicalPath().startsWith(STORAGE.getCanonicalPath()));
            }
        }
        for (File f : new File[]{doc, zip, photo, apk}) {
            // The received APK's name is not checked, so it is matched by length alone: 120000
            // bytes, unlike the other three (3000, 200000, 50000).
            File got = find(STORAGE, f.getName().equals("game.apk") ? null : f.getName(), f.length());
            assertNotNull(f.getName(), got);
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    /** A selection offered to two phones at once is tracked under each phone, and the connected one receives it. */
    @Test
    public void selectionOfferedToTwoPhonesIsTrackedUnderEach() throws Exception {
        File doc = write(new File(outbox(), "both.txt"), 4000);
        // Copy-on-write because onItems may be called from engine threads while the test thread
        // reads the list.
        final List<List> offered = new java.util.concurrent.CopyOnWriteArrayList<>();
        sender.listeners.add(new ContentListener(null) {
            @Override public void onItems(List items) { offered.add(items); }
            @Override public void onStarted(TransferItem item) { }
            @Override public void onProgress(TransferItem item, long total, long done) { }
            @Override public void onFinished(TransferItem item, boolean ok, Download error) { }
        });
        // Offers one file to two peers in one run; only me has a channel, while peer-c exists only
        // as an id.
        new FileInfoTask(sender, Arrays.asList(me, "peer-c"), Arrays.asList(LocalHandlerRegistry.fileItem(ContentType.FILE, doc)), false).run();
        assertEquals(2, offered.size());
        // One onItems call per peer, in the order the ids were given: me first, then peer-c.
        assertEquals(me, ((TransferItem) offered.get(0).get(0)).peerId);
        assertEquals("peer-c", ((TransferItem) offered.get(1).get(0)).peerId);
        // Only the connected peer can receive, so one rx finish is expected.
        waitFor("rx", 1, 10000);
        assertEquals(summary(), ItemState.COMPLETED, rx("both.txt").state);
    }

    /**
     * Returns the sent items so callers can check their state and session after the transfer.
     */
    ArrayList sendFiles(File... files) {
        ArrayList items = new ArrayList();
        for (File f : files) items.add(FileInfoTask.toItem(LocalHandlerRegistry.fileItem(ContentType.FILE, f)));
        sender.sendItems(items, new ArrayList(Arrays.asList(me)), null);
        return items;
    }

    /**
     * The first received item with this file name, or null if none finished under "rx".
     */
    TransferItem rx(String name) {
        for (String k : finished.keySet()) {
            if (k.startsWith("rx") && name.equals(finished.get(k).fileName)) return finished.get(k);
        }
        return null;
    }

    File outbox() {
        return new File(app.getFilesDir().getParentFile(), "outbox");
    }

    /** The session screen, bound to the running service, with its list listening to the engine. */
    com.gallavik.xdrop.trans.TransActivity openSession() throws Exception {
        // Makes bindService from the activity return this running service's binder instead of
        // creating a second service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, TranService.class), controller.get().binder);
        // setup() takes the activity through create, start and resume.
        com.gallavik.xdrop.trans.TransActivity act = Robolectric.buildActivity(com.gallavik.xdrop.trans.TransActivity.class,
                new android.content.Intent(app, com.gallavik.xdrop.trans.TransActivity.class)).setup().get();
        AppStartTest.settle(300);
        // Switching pages creates the "session" fragment that the lookup below expects.
        act.switchPage(PageType.SESSION);
        AppStartTest.settle(500);
        com.gallavik.xdrop.trans.session.fragment.TransFragment f = (com.gallavik.xdrop.trans.session.fragment.TransFragment) act.getSupportFragmentManager().findFragmentByTag("session");
        assertNotNull(f);
        // Waits up to 40 × 50 ms for the fragment's listener to join the sender's listeners;
        // events sent before that would never reach the list.
        for (int i = 0; i < 40 && !sender.listeners.contains(f.transferListener); i++) AppStartTest.settle(50);
        assertTrue(sender.listeners.contains(f.transferListener));
        return act;
    }

    /** The session screen, bound to the running service, lists the sent items and counts each one finishing with its size; once all are done the notification sums the transfer up. */
    @Test
    public void sessionListShowsEachItemFinishingWithItsSize() throws Exception {
        com.gallavik.xdrop.trans.TransActivity act = openSession();
        com.gallavik.xdrop.trans.session.fragment.TransFragment f = (com.gallavik.xdrop.trans.session.fragment.TransFragment) act.getSupportFragmentManager().findFragmentByTag("session");
        File a = write(new File(outbox(), "list1.txt"), 11111);
        File b = write(new File(outbox(), "list2.txt"), 22222);
        ArrayList items = sendFiles(a, b);
        waitFor("tx", 2, 20000);
        AppStartTest.settle(500);
        TransSummarizer sum = f.viewState.summarizer;
        // 11111 + 22222 = 33333; both totals match only when every byte of both files was counted.
        assertEquals(11111 + 22222, sum.totalSize);
        assertEquals(11111 + 22222, sum.doneSize);
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            assertTrue(sum.allItems.contains(item));
            assertEquals(ItemState.COMPLETED, item.state);
            // Each item must sit under the section keyed by its peer and session.
            assertNotNull(f.adapter.items.findSection(item.peerId, item.sessionId).findChild(item));
        }
        // the session's group lists a row per file, with its name, under a header with the real size
        TransferItem first = (TransferItem) items.get(0);
        // Both files went in one sendItems call, so they share a session and one section with two
        // children.
        SectionItem section = f.adapter.items.findSection(first.peerId, first.sessionId);
        assertEquals(11111 + 22222, section.totalSize);
        int g = f.adapter.items.list.indexOf(section);
        assertEquals(2, f.adapter.getChildrenCount(g));
        // Renders both child rows with no recycled view and joins their texts, so each file name
        // can be checked in the rows.
        String rows = ProfileSettingsTest.texts(f.adapter.getChildView(g, 0, false, null, f.expandListView))
                + ProfileSettingsTest.texts(f.adapter.getChildView(g, 1, true, null, f.expandListView));
        assertTrue(rows, rows.contains("list1.txt") && rows.contains("list2.txt"));
        // with every file done, the notification is the transfer's summary, not its progress
        android.app.Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(53672839);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.share_notification_transmission_summary_success),
                String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_SUB_TEXT)));
    }

    /** A received app, not installed on this phone, is listed on the session page with Install, and read back as an app for the history. */
    @Test
    public void receivedAppRowOffersInstall() throws Exception {
        com.gallavik.xdrop.trans.TransActivity act = openSession();
        // Here the roles swap: the receiver engine sends, so the service's session receives. Its
        // finishes are still stored under "tx", because that recorder is attached to the sender
        // engine.
        com.gallavik.xdrop.trans.session.fragment.TransFragment f = (com.gallavik.xdrop.trans.session.fragment.TransFragment) act.getSupportFragmentManager().findFragmentByTag("session");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.pocketnotes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The APK is written first, so the package's sourceDir points at real bytes while it is
        // sent.
        info.applicationInfo.sourceDir = write(new File(outbox(), "notes.apk"), 40000).getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ArrayList items = new ArrayList();
        items.add(FileInfoTask.toItem(LocalHandlerRegistry.AppHandler.appItem(app.getPackageManager(), info, null, true)));
        // this time the running service is the receiving phone: the second engine sends
        receiver.sendItems(items, new ArrayList(Arrays.asList(me)), null);
        // Waits on "tx", which here is the service side finishing its receive.
        waitFor("tx", 1, 20000);
        // the receiving phone does not have it
        shadowOf(app.getPackageManager()).deletePackage(info.packageName);
        // Picked by direction rather than key prefix, because the receive was recorded under "tx".
        TransferItem got = finished.values().stream().filter(i -> i.direction == TransferDirection.RECEIVE).findFirst().get();
        AppStartTest.settle(500);
        SectionItem section = f.adapter.items.findSection(got.peerId, got.sessionId);
        int g = f.adapter.items.list.indexOf(section);
        String rows = "";
        for (int c = 0; c < f.adapter.getChildrenCount(g); c++) rows += ProfileSettingsTest.texts(f.adapter.getChildView(g, c, false, null, f.expandListView));
        assertTrue(rows, rows.contains(app.getString(R.string.common_operate_install)));
        // Reads the item back from the shared history store by session and device, and expects its
        // content to come back as an AppInfo.
        TransferItem kept = CacheHolder.getInstance().loadTransferItems(got.sessionId, got.deviceId, true).get(0);
        assertEquals(info.packageName, ((AppInfo) kept.getContent()).packageName);
    }

    /**
     * Another phone (peer-b) joins the session: its apps and music, listed by its own server, show on the session
     * page (its movies, switched off, do not; of its apps, only newer builds and apps this phone lacks). Asked for its music it agrees and the one song picked is asked for and
     * arrives with its bytes; asked for its apps it refuses, the page says so and nothing more is asked for. Asked by
     * it, this phone's user agrees or refuses in the request dialog.
     */
    @Test
    public void peerDataIsListedAskedForAndSent() throws Exception {
        // Only apps and music are switched on for peer data; movies stay off, so no movie row
        // should appear.
        new Preferences(app).putBoolean("peer_app_use", true);
        new Preferences(app).putBoolean("peer_music_use", true);
        // The song lives in external storage's Music folder, which the media rows below point at.
        File song = write(new File(android.os.Environment.getExternalStorageDirectory(), "Music/tune.mp3"), 40000);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = write(new File(song.getParentFile(), "game.apk"), 9000).getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        // Two audio rows and one video row are served by the fake media provider, so peer-b's
        // lists come from these files.
        SendContentTest.Media media = new SendContentTest.Media();
        media.add("audio", song, "Album");
        media.add("audio", write(new File(song.getParentFile(), "other.mp3"), 30000), "Album");
        media.add("video", write(new File(song.getParentFile(), "clip.mp4"), 5000), "Movies");
        Robolectric.setupContentProvider(SendContentTest.Media.class, "media");
        SendContentTest.Media.rows = media.mine;
        com.gallavik.xdrop.trans.TransActivity act = openSession();
        com.gallavik.xdrop.trans.session.fragment.TransFragment f = (com.gallavik.xdrop.trans.session.fragment.TransFragment) act.getSupportFragmentManager().findFragmentByTag("session");
        // peer-b's end of a loopback channel reaches its engine, which answers over it; what it hears is kept
        final List<BaseMessage> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // peer-b's message handler records every message it hears into heard.
        PeerUpdater b = new PeerUpdater() {
            @Override public boolean onMessage(ConnectionEntry entry, BaseMessage message) { heard.add(message); return false; }
        };
        // Registers the receiver's dispatcher on peer-b's updater, so messages from this phone
        // reach the second engine and are answered over the same channel.
        b.listeners.add(receiver.dispatcher);
        // Makes peer-b's updater the receiver registry's fallback handler.
        rxRegistry.connection.fallback = b;
        ConnectionEntry end;
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket ss = new ServerSocket(0, 1, lo)) {
            Socket s = new Socket(lo, ss.getLocalPort());
            controller.get().messageRegistry.monitor.attach(new ConnectionEntry(ss.accept(), "127.0.0.1"));
            b.attach(end = new ConnectionEntry(s, me));
        }
        UserMessages.UserPresenceMessage hello = new UserMessages.UserPresenceMessage();
        // Sender and user id are both "peer-b", so this phone records a new peer and not the local
        // user.
        hello.userId = hello.senderId = "peer-b";
        hello.userName = "Bob";
        hello.osName = "android";
        hello.online = true;
        // peer-b advertises the service's own server port, so its data lists are fetched from this
        // device's media and packages.
        hello.port = controller.get().messageRegistry.getPort();
        PeerUpdater.send(end, hello);
        String appsKey = ShareUserModel.buildShareUserKey(ContentType.APP, "peer-b");
        ShareUserModel apps = null, music = null;
        // Polls up to 100 × 50 ms for peer-b's music row to appear in the adapter's user map.
        for (int i = 0; i < 100 && music == null; i++) {
            AppStartTest.settle(50);
            music = (ShareUserModel) f.adapter.items.userMap.get(ShareUserModel.buildShareUserKey(ContentType.MUSIC, "peer-b"));
        }
        assertNotNull("no music row", music);
        AppStartTest.settle(1000);
        // both "phones" share this package manager: the listed game is installed here at its version
        assertTrue("an app installed here offered", !f.adapter.items.userMap.containsKey(appsKey));
        assertEquals(2, music.allUsers.size());
        // The two songs may come in either order; the index whose path equals the song's path is
        // chosen.
        FileItem tune = (FileItem) music.allUsers.get(song.getPath().equals(((FileItem) music.allUsers.get(0)).path) ? 0 : 1);
        assertEquals(song.getPath(), tune.path);
        assertTrue(!f.adapter.items.userMap.containsKey(ShareUserModel.buildShareUserKey(ContentType.MOVIE, "peer-b")));
        // the other phone's list as its server gives it: a newer build of the game and an app this phone lacks
        org.json.JSONObject list = new org.json.JSONObject().put("id", "data").put("items", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", "com.example.game").put("versioncode", 9))
                .put(new org.json.JSONObject().put("id", "com.example.new")));
        ItemContainer listed = ItemParser.parse(ContentType.APP, list);
        ItemParser.populate(listed, list);
        // Feeds the parsed list through the peer controller as if it had arrived from peer-b's
        // server.
        new ActionDispatcher(f.peerController, UserManager.findUser("peer-b"), 0).dispatch(listed);
        for (int i = 0; i < 100 && apps == null; i++) {
            AppStartTest.settle(50);
            apps = (ShareUserModel) f.adapter.items.userMap.get(appsKey);
        }
        assertNotNull("no apps row", apps);
        // The newer build lands in the first list and the app this phone lacks in the second.
        assertEquals("com.example.game", ((FileItem) apps.firstUserList.get(0)).id);
        assertEquals("com.example.new", ((FileItem) apps.secondUserList.get(0)).id);
        assertEquals(2, apps.allUsers.size());

        tapRow(act, music);
        // Tapping the music row makes peer-b hear a peer_data_request whose script is "music".
        assertEquals("music", hear(heard, "peer_data_request"));
        answer(end, "peer_data_agree", "music");
        // After the agree, the picker fragment shows its download button.
        com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment picker = f.peerController.peerDataFragment;
        assertEquals(android.view.View.VISIBLE, picker.downloadButton.getVisibility());
        // the music dialog lists each song by its name
        String shown = ProfileSettingsTest.texts(picker.getView());
        for (Object o : music.allUsers) assertTrue(shown, shown.contains(((FileItem) o).name));
        // Selects only the tune and starts the download, so exactly one song should be asked for.
        picker.browser.onItemClick(null, true, tune);
        picker.downloadButton.performClick();
        File got = null;
        // Polls up to 10 s for a file named tune.mp3 with the song's exact length.
        for (int i = 0; i < 200 && got == null; i++) {
            AppStartTest.settle(50);
            got = find(STORAGE, "tune.mp3", song.length());
        }
        assertNotNull("song not received", got);
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(got.toPath()));

        tapRow(act, apps);
        answer(end, "peer_data_reject", "app");
        // After the reject, the picker's info text shows the rejected-app message.
        assertEquals(app.getString(R.string.share_session_request_app_rejected), f.peerController.peerDataFragment.infoText.getText().toString());
        // Counts the content requests peer-b heard: only one, for the single song, so the refusal
        // led to no request.
        List<TransMessages.RequestContentsMessage> asked = new ArrayList<>();
        for (BaseMessage m : heard) if (m instanceof TransMessages.RequestContentsMessage) asked.add((TransMessages.RequestContentsMessage) m);
        assertEquals(1, asked.size());
        assertEquals(1, asked.get(0).contents.size());

        // peer-b asks this phone: its user agrees, then refuses
        heard.clear();
        answer(end, "peer_data_request", "music");
        ((com.gallavik.xdrop.base.BaseDialogFragment) act.getSupportFragmentManager().findFragmentByTag("confirm")).getView().findViewById(R.id.quit_ok).performClick();
        assertEquals("music", hear(heard, "peer_data_agree"));
        answer(end, "peer_data_request", "app");
        ((com.gallavik.xdrop.base.BaseDialogFragment) act.getSupportFragmentManager().findFragmentByTag("confirm")).getView().findViewById(R.id.quit_cancel).performClick();
        assertEquals("app", hear(heard, "peer_data_reject"));
    }

    /** Taps the button of a peer's shared-data row on the session page. */
    static void tapRow(android.app.Activity act, Object row) throws Exception {
        // Polls up to 40 × 50 ms because the row's view may be built after some delay.
        android.view.View button = null;
        for (int i = 0; i < 40 && button == null; i++) {
            AppStartTest.settle(50);
            button = tagged(act.getWindow().getDecorView(), row);
        }
        assertNotNull("row not shown", button);
        button.performClick();
        AppStartTest.settle(500);
    }

    /**
     * Depth-first search for a shareinfo_entry view whose tag is the very row object (compared
     * with ==), so an equal but distinct object does not match.
     */
    static android.view.View tagged(android.view.View v, Object tag) {
        if (v.getId() == R.id.shareinfo_entry && v.getTag() == tag) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View got = tagged(((android.view.ViewGroup) v).getChildAt(i), tag);
                if (got != null) return got;
            }
        }
        return null;
    }

    /** peer-b's message (tag) to this phone, as its program sends it. */
    void answer(ConnectionEntry end, String tag, String type) throws Exception {
        // The message is addressed from peer-b to this phone and written on peer-b's end of the
        // channel.
        CusMessage m = new CusMessage(tag, type);
        m.senderId = "peer-b";
        m.targetId = me;
        PeerUpdater.send(end, m);
        // The 1 s settle lets this phone handle the message before the caller checks the result.
        AppStartTest.settle(1000);
    }

    /** The content type of the custom message (tag) peer-b heard. */
    static String hear(List<BaseMessage> heard, String tag) throws Exception {
        // Polls up to 40 × 50 ms and returns the first matching message in arrival order, so older
        // matches win over newer ones.
        for (int i = 0; i < 40; i++) {
            for (BaseMessage m : heard) {
                if (m instanceof CusMessage && tag.equals(((CusMessage) m).tag)) return ((CusMessage) m).script;
            }
            AppStartTest.settle(50);
        }
        // fail throws, so the return below is never reached.
        fail("peer-b heard no " + tag + ": " + heard);
        return null;
    }

    /** Leaving the session screen after a send opens the home screen with the result dialog and its counts. */
    @Test
    public void resultDialogShowsTheCountsOnTheHomeScreen() throws Exception {
        // the home screen is under the session screen
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(app, MainActivity.class)).setup().get();
        // The home activity is built before the session screen, so it is already there when the
        // session is left.
        com.gallavik.xdrop.trans.TransActivity act = openSession();
        File a = write(new File(outbox(), "r1.txt"), 7000);
        File b = write(new File(outbox(), "r2.txt"), 8000);
        sendFiles(a, b);
        waitFor("tx", 2, 20000);
        AppStartTest.settle(500);
        // the peer is still connected: back asks first, and the user confirms
        PeerInfo2 peer = UserManager.obtain(me);
        // An online, non-pending peer makes back ask for confirmation instead of leaving at once.
        peer.online = true;
        peer.pending = false;
        act.handleBack();
        AppStartTest.settle(300);
        assertNotNull("no quit dialog", act.quitDialog);
        act.quitDialog.getView().findViewById(R.id.quit_ok).performClick();
        android.content.Intent next = null;
        StringBuilder seen = new StringBuilder();
        // Drains every started intent in each round and records them, so a failure message shows
        // what was started instead of the home screen.
        for (int i = 0; i < 40 && next == null; i++) {
            AppStartTest.settle(50);
            for (android.content.Intent it; (it = shadowOf(act).getNextStartedActivity()) != null; ) {
                seen.append(it).append('\n');
                if (it.getComponent() != null && MainActivity.class.getName().equals(it.getComponent().getClassName())) next = it;
            }
        }
        assertNotNull("home not opened: " + seen + HtmlUtils.lastTransferInfo, next);
        assertNotNull(HtmlUtils.lastTransferInfo);
        // The two files sent: 7000 + 8000 = 15000 bytes, with no errors.
        assertEquals(2, HtmlUtils.lastTransferInfo.completedCount);
        assertEquals(0, HtmlUtils.lastTransferInfo.errorCount);
        assertEquals(15000, HtmlUtils.lastTransferInfo.completedSize);
        // Hands the home activity the intent it would have received, which opens the sender result
        // dialog under "send_dlg".
        home.onNewIntent(next);
        com.gallavik.xdrop.trans.result.TransResultSenderDialog dlg = null;
        for (int i = 0; i < 40 && dlg == null; i++) {
            AppStartTest.settle(50);
            dlg = (com.gallavik.xdrop.trans.result.TransResultSenderDialog) home.getSupportFragmentManager().findFragmentByTag("send_dlg");
        }
        assertNotNull("no result dialog", dlg);
        assertEquals(2, dlg.state.completedCount);
    }

    /** After receiving a video, a photo, two APKs and a text file, home's result dialog counts each type. */
    @Test
    public void receiverResultDialogCountsEachType() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(app, MainActivity.class)).setup().get();
        // Five files by extension: one .mp4, one .jpg, two .apk and one .txt, so the expected
        // counts are app=2, video=1, photo=1, file=1.
        sendFiles(write(new File(outbox(), "clip.mp4"), 4000), write(new File(outbox(), "cat.jpg"), 3000),
                write(new File(outbox(), "a.apk"), 2000), write(new File(outbox(), "b.apk"), 2500), write(new File(outbox(), "notes.txt"), 1000));
        waitFor("rx", 5, 20000);
        // Builds the summary by hand from only the rx items and sets the static field the home
        // screen reads, so the dialog counts what was received.
        TransSummaryInfo info = new TransSummaryInfo();
        info.transInfos = new ArrayList();
        for (String k : finished.keySet()) if (k.startsWith("rx")) info.transInfos.add(finished.get(k));
        HtmlUtils.lastTransferInfo = info;
        // PortalFrom set to fm_trans_result makes home open the receiver result dialog under
        // "recv_dlg".
        home.onNewIntent(new android.content.Intent(app, MainActivity.class).putExtra("PortalFrom", "fm_trans_result"));
        com.gallavik.xdrop.trans.result.TransResultReceiverDialog dlg = null;
        for (int i = 0; i < 40 && dlg == null; i++) {
            AppStartTest.settle(50);
            dlg = (com.gallavik.xdrop.trans.result.TransResultReceiverDialog) home.getSupportFragmentManager().findFragmentByTag("recv_dlg");
        }
        assertNotNull("no receiver dialog", dlg);
        assertEquals("{app=2, video=1, photo=1, file=1}", String.valueOf(dlg.entries));
    }

    /** A folder with files and a subfolder, offered as one tree, arrives as the same tree with the same bytes. */
    @Test
    public void folderTreeArrivesWithItsSubfolder() throws Exception {
        File dir = new File(outbox(), "album");
        File a = write(new File(dir, "a.txt"), 4321);
        File b = write(new File(dir, "b.bin"), 250_000);
        File c = write(new File(dir, "sub/c.dat"), 9876);
        // load(null) scans the folder; fileCount 3 includes c.dat inside sub.
        CollectionItem tree = new CollectionItem();
        tree.collection = new FolderLoader(ContentType.FILE, "album", dir.getAbsolutePath(), null);
        tree.collection.load(null);
        assertEquals(3, tree.collection.fileCount);
        // The whole tree goes as one item, so each side records one finish, under the tree's id.
        sender.sendCollection(tree, new ArrayList(Arrays.asList(me)), null);
        waitFor("tx", 1, 20000);
        waitFor("rx", 1, 5000);
        assertEquals(summary(), ItemState.COMPLETED, tree.state);
        // The received item is recorded under the same id as the sent tree.
        TransferItem got = finished.get("rx" + tree.id);
        assertNotNull(summary(), got);
        assertEquals(summary(), ItemState.COMPLETED, got.state);
        // The receiving root is found as the parent of a.txt, matched by its 4321-byte length.
        File root = find(STORAGE, "a.txt", a.length()).getParentFile();
        assertTrue(root.getPath(), root.getCanonicalPath().startsWith(STORAGE.getCanonicalPath()));
        assertEquals("album", root.getName());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(root, "a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(root, "b.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(root, "sub/c.dat").toPath()));
        String[] names = root.list();
        Arrays.sort(names);
        // The sorted listing must be exactly the two files and sub, with nothing else added.
        assertEquals("[a.txt, b.bin, sub]", Arrays.toString(names));
        assertEquals(1, new File(root, "sub").list().length);
        // the folder's route gives only what lies inside the shared folder
        File outside = write(new File(outbox(), "outside.txt"), 10);
        // Asks the folder route for "album/../outside.txt", a path that resolves outside the
        // shared folder, and expects 404.
        String base = "http://127.0.0.1:" + controller.get().messageRegistry.getPort() + "/files/";
        String id = MessageRegistry.shareFile(dir.getAbsolutePath());
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(base + id + "?metadataid="
                + java.net.URLEncoder.encode(new File(dir, "../" + outside.getName()).getPath(), "UTF-8")).openConnection();
        assertEquals(404, conn.getResponseCode());
    }

    /** The user cancels one received item while it downloads: only that one stops, the other arrives. */
    @Test
    public void cancellingOneItemStopsOnlyThatOne() throws Exception {
        // Two multi-megabyte files, one byte apart in size, so each can be told apart by length.
        File a = write(new File(outbox(), "a-cancel.bin"), 3_000_000);
        File b = write(new File(outbox(), "b-keep.bin"), 3_000_001);
        onRxStart = new Hook() {
            @Override public void on(TransferItem item) {
                // On the receive start of a-cancel.bin, dispatching that item with RECEIVE on the
                // receiver is the cancel path; b-keep.bin is left running.
                if ("a-cancel.bin".equals(item.fileName)) receiver.dispatch(TransferDirection.RECEIVE, new ArrayList(Arrays.asList(item)));
            }
        };
        sendFiles(a, b);
        waitFor("tx", 2, 20000);
        assertEquals(ItemState.ERROR, rx("a-cancel.bin").state);
        // The cancelled item ends in ERROR with its cancelled flag set.
        assertTrue(rx("a-cancel.bin").cancelled);
        assertEquals(ItemState.COMPLETED, rx("b-keep.bin").state);
        assertNotNull(find(STORAGE, "b-keep.bin", b.length()));
        // No file of a-cancel.bin's full length may exist under STORAGE.
        assertEquals(null, find(STORAGE, "a-cancel.bin", a.length()));
        // The sender must not still hold any served task after both items end.
        for (Object o : sender.taskCache.getAll()) fail("still served: " + o);
        assertEquals(2, count("tx"));
    }

    /** The sending phone goes away while a file is moving: the receiver's session ends, every item failed. */
    @Test
    public void peerDisconnectingMidFileFailsItsItems() throws Exception {
        // Three 30 MB files with distinct lengths, large enough that the first progress event
        // comes while bytes are still moving.
        File a = write(new File(outbox(), "big1.bin"), 30_000_000);
        File b = write(new File(outbox(), "big2.bin"), 30_000_001);
        File c = write(new File(outbox(), "big3.bin"), 30_000_002);
        // A one-element array lets the anonymous hook hand the file name back to the test thread.
        final String[] cut = new String[1];
        onTxProgress = new Hook() {
            @Override public void on(TransferItem item) {
                cut[0] = item.fileName;
                // the peer's app stops: its channel closes and its engine stops serving
                controller.get().messageRegistry.reset();
                sender.setActive(false);
            }
        };
        sendFiles(a, b, c);
        waitFor("rx", 3, 20000);
        // Every one of the three items must reach a finish on the receiver, completed or failed.
        assertEquals(3, count("rx"));
        // the file that was moving fails; any other that had not fully arrived before fails too
        assertEquals(ItemState.ERROR, rx(cut[0]).state);
        for (String name : new String[]{"big1.bin", "big2.bin", "big3.bin"}) {
            TransferItem item = rx(name);
            // Items that fully arrived before the cut may stay COMPLETED; any other must be ERROR
            // with failed set and an error attached.
            if (item.state != ItemState.COMPLETED) {
                assertEquals(name, ItemState.ERROR, item.state);
                assertTrue(name, item.failed);
                assertNotNull(name, item.error);
            }
        }
        // Once the session ends, the receiver keeps nothing active or queued.
        assertTrue(receiver.activeItems.getAll().isEmpty());
        assertTrue(receiver.pendingQueue.getAll().isEmpty());
    }

    /** The history store holds the receive session and its completed items with their bytes, under the other phone's device row. */
    @Test
    public void historyHoldsTheSession() throws Exception {
        File a = write(new File(outbox(), "h1.txt"), 1234);
        File b = write(new File(outbox(), "h2.txt"), 5678);
        sendFiles(a, b);
        waitFor("tx", 2, 20000);
        TransferItem got = rx("h1.txt");
        assertNotNull(got);
        assertNotNull(got.sessionId);
        // the service keeps the other phone (with the device id its presence gave) as a device row
        PeerInfo2 peer = UserManager.obtain(me);
        // Gives the peer a device id and reports it as updated to the service's callback holder,
        // which stores it as a device row.
        peer.deviceId = "its-device";
        controller.get().callbackHolder.onPeerUpdate(UserManager.STATE_UPDATED, peer);
        // The first device row the scan manager lists supplies the device id used for the history
        // lookup.
        String device = ScanManager.getInstance().getDevices(false).get(0).deviceId;
        CacheHolder history = CacheHolder.getInstance();
        List<TransferItem> kept = history.loadTransferItems(got.sessionId, device, true);
        // The store is the shared singleton, so this and the byte sum below are lower bounds: 1234
        // + 5678 = 6912.
        assertTrue(String.valueOf(kept.size()), kept.size() >= 2);
        long bytes = 0;
        for (Download d : history.collectInto(new ArrayList<Download>())) {
            if (d.direction == TransferDirection.RECEIVE && d.state == ItemState.COMPLETED) bytes += d.getBytes();
        }
        assertTrue(String.valueOf(bytes), bytes >= 1234 + 5678);
    }

    /** Another app shares one file, then several: each starts a send of exactly those files. */
    @Test
    public void shareFromAnotherAppStartsASend() throws Exception {
        // Storage permissions let the share entry read files under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ext = android.os.Environment.getExternalStorageDirectory();
        File one = write(new File(ext, "Download/shared-one.pdf"), 4000);
        File two = write(new File(ext, "Download/shared-two.txt"), 5000);
        // A single share: one stream Uri sent to the share activity directly by class name.
        android.content.Intent single = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(one))
                .setClassName(app, com.gallavik.xdrop.trans.OuterTransActivity.class.getName());
        String sel = startedSend(single);
        assertTrue(sel, sel.contains("shared-one.pdf"));
        ArrayList<android.net.Uri> uris = new ArrayList<>(Arrays.asList(android.net.Uri.fromFile(one), android.net.Uri.fromFile(two)));
        // A multiple share carries a list of Uris under the same stream extra.
        android.content.Intent multiple = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*").putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris)
                .setClassName(app, com.gallavik.xdrop.trans.OuterTransActivity.class.getName());
        sel = startedSend(multiple);
        assertTrue(sel, sel.contains("shared-one.pdf") && sel.contains("shared-two.txt"));
    }

    /** The selection (JSON) of the send screen the share started, after checking it is a send of another app's files. */
    String startedSend(android.content.Intent share) throws Exception {
        // setup() runs the share activity's create, start and resume, during which it should start
        // the send screen.
        android.app.Activity outer = Robolectric.buildActivity(com.gallavik.xdrop.trans.OuterTransActivity.class, share).setup().get();
        android.content.Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppStartTest.settle(50);
            next = shadowOf(outer).getNextStartedActivity();
        }
        assertNotNull("no send started", next);
        assertEquals(com.gallavik.xdrop.trans.TransActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default if the extra is missing, so the check fails unless SEND_EXTERNAL's
        // ordinal was set.
        assertEquals(TransferType.SEND_EXTERNAL.ordinal(), next.getIntExtra("SharePortalType", -1));
        // the send screen takes the selection the share handed over
        Object selection = AppContext.fromJson(next.getStringExtra("SelectedItems"));
        StringBuilder names = new StringBuilder();
        for (Object o : (List) selection) names.append(o instanceof FileItem ? ((FileItem) o).getPath() : String.valueOf(o)).append('|');
        // ACTION_SEND must yield one item and ACTION_SEND_MULTIPLE two.
        assertEquals(names.toString(), share.getAction().equals(android.content.Intent.ACTION_SEND) ? 1 : 2, ((List) selection).size());
        return names.toString();
    }

    /** Channel frames: version, type, little-endian length, UTF-8 body; keep-alives refresh but are not queued; an oversize frame closes. */
    @Test
    public void channelFramesAreReadWhole() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        // All three sockets close at the end of the try; the reader reads from the accepted end.
        try (ServerSocket ss = new ServerSocket(0, 1, lo); Socket out = new Socket(lo, ss.getLocalPort()); Socket in = ss.accept()) {
            ConnectionEntry entry = new ConnectionEntry(in, "x");
            // The worker reads frames on its own thread and queues complete packets in the entry's
            // incomingQueue.
            Thread reader = new Thread(new ConnectionWorker(entry, 1));
            reader.start();
            java.io.OutputStream os = out.getOutputStream();
            // A keep-alive goes first; the later check that the queue holds only one packet shows
            // it was not queued.
            new KeepAlivePacket((byte) 0).writeTo(os);
            // "é" takes two bytes in UTF-8, so the 26-character body has a 27-byte payload, and
            // length counts bytes, not chars.
            TextPacket text = new TextPacket("{\"type\":\"cus_msg\",\"v\":\"é\"}");
            assertEquals(text.payload.length, text.length);
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            text.writeTo(frame);
            byte[] f = frame.toByteArray();
            assertEquals(1, f[0]);
            assertEquals(1, f[1]);
            // Bytes 0 and 1 are version and type; the length follows low byte first, so 27 gives
            // f[2] = 27 and f[3] = 0.
            assertEquals(text.length, (f[2] & 0xff) | (f[3] & 0xff) << 8);
            // the frame arrives in two pieces
            os.write(f, 0, 4);
            os.flush();
            Thread.sleep(50);
            os.write(f, 4, f.length - 4);
            os.flush();
            Packet got = (Packet) entry.incomingQueue.poll(5, java.util.concurrent.TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals(1, got.type);
            assertEquals("{\"type\":\"cus_msg\",\"v\":\"é\"}", new String(got.payload, 0, got.length, "UTF-8"));
            // Nothing else may be queued: the keep-alive refreshed the entry but produced no
            // packet.
            assertEquals(null, entry.incomingQueue.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS));
            // a length over 16 MiB ends the connection
            os.write(new byte[]{1, 1, 0, 0, 0, 2});
            os.flush();
            reader.join(5000);
            assertTrue(!reader.isAlive());
            assertTrue(entry.isClosed());
        }
    }

    /** The file route answers a range with 206 and the rest of the file; the downloader resumes a partial file to the same bytes. */
    @Test
    public void rangeRequestsResumeAPartialFile() throws Exception {
        File src = write(new File(outbox(), "resume.bin"), 300_000);
        String id = MessageRegistry.shareFile(src.getAbsolutePath());
        String base = "http://127.0.0.1:" + controller.get().messageRegistry.getPort();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "/files/" + id).openConnection();
        // An open-ended range from byte 100000 asks for the rest of the file.
        c.setRequestProperty("Range", "bytes=100000-");
        assertEquals(206, c.getResponseCode());
        // The last byte index is size − 1, so for 300000 bytes the range is 100000-299999, and
        // 200000 bytes follow.
        assertEquals("bytes 100000-299999/300000", c.getHeaderField("Content-Range"));
        byte[] tail;
        try (java.io.InputStream in = c.getInputStream()) { tail = readAll(in); }
        byte[] all = Files.readAllBytes(src.toPath());
        assertArrayEquals(Arrays.copyOfRange(all, 100000, 300000), tail);
        // An id never shared gets 404.
        c = (java.net.HttpURLConnection) new java.net.URL(base + "/files/unknown").openConnection();
        assertEquals(404, c.getResponseCode());

        File part = new File(STORAGE, "resume.part");
        // A partial file holding the first 123456 bytes, as an interrupted download would leave.
        try (FileOutputStream out = new FileOutputStream(part)) { out.write(all, 0, 123_456); }
        FileDownloader d = new FileDownloader(base + "/files/" + id, new LocalFile(part), true);
        // The downloader takes the part file's existing length as done, so the remaining 176544
        // bytes must be appended to match the source.
        assertEquals(123_456, d.completedSize);
        d.execute(DiskTask.createFetcher(), null, null, false);
        assertArrayEquals(all, Files.readAllBytes(part.toPath()));
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /**
     * One line per finished item in sorted key order: the two-character side, the file name, the
     * state and any error with its stack trace, used as an assert message.
     */
    String summary() {
        StringBuilder b = new StringBuilder();
        for (String k : new java.util.TreeMap<>(finished).keySet()) {
            TransferItem i = finished.get(k);
            b.append(k.substring(0, 2)).append(' ').append(i.fileName).append(' ').append(i.state)
                    .append(i.error == null ? "" : " " + i.error.getErrorMessage() + " " + cause(i.error)).append('\n');
        }
        return b.toString();
    }

    /**
     * Renders the full stack trace into a string for assert messages.
     */
    static String cause(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }

    /**
     * Depth-first search returning the first file whose name matches (any name when name is null)
     * and whose length is exact. It returns null when the folder is missing or cannot be listed.
     */
    static File find(File dir, String name, long length) {
        File[] list = dir.listFiles();
        if (list == null) return null;
        for (File f : list) {
            if (f.isDirectory()) {
                File got = find(f, name, length);
                if (got != null) return got;
            } else if ((name == null || f.getName().equals(name)) && f.length() == length) {
                return f;
            }
        }
        return null;
    }
}
