/*
 * Fills a Robolectric device with one user app, a photo, a song, a video and a document, opens the
 * send picker from home, and checks the listings, the sizes and the basket of picked items. A
 * third test queries TranService's local server for app lists, as a peer would. fill must run
 * first: it sets root, which file uses, installs the packages and registers Media as the "media"
 * provider that serves rows by MediaStore table. Sizes show in KB of 1024 bytes: for example, the
 * 3000-byte apk shows as 2.93KB. SendContentEmptyTest reuses openSend, fill and the view helpers.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendContentTest {

    /** Home's send button opens the picker; each tab lists what the device holds, with names and sizes. */
    @Test
    public void sendListsTheDevicesContentUnderItsTabs() throws Exception {
        fill(true);
        Activity trans = openSend();
        View page = trans.getWindow().getDecorView();
        assertShown(page, "Notes", "2.93KB");              // the app and its apk's size
        assertShown(page, "clip.mp4", "6.84KB");
        assertShown(page, "song.mp3", "Share content music artist unknown  4.88KB");
        assertShown(page.findViewById(R.id.camera_view), "1.95KB");  // the photo, under its date in the camera list
        assertShown(page, "Documents (1)", "Common content apks (1)");

        // the photo page let go (as the screen does with its pages) and swiped to again loads from the kept content
        ContentManager tabs = ((com.gallavik.xdrop.trans.TransActivity) trans).selectFragment.contentManager;
        // prepareLoad is called on the photo page and the pager is moved to that page's index; the
        // photo's size must then show again.
        tabs.photoView.prepareLoad(trans);
        tabs.viewPager.setCurrentItem(tabs.tabViews.indexOf(tabs.photoView));
        AppStartTest.settle(1500);
        assertShown(page.findViewById(R.id.camera_view), "1.95KB");
    }

    /** Picks across the app, video, music, photo and file tabs fill the basket; removing one updates it. */
    @Test
    public void pickingAcrossTabsFillsTheBasketAndRemovingOneUpdatesIt() throws Exception {
        fill(true);
        Activity trans = openSend();
        View page = trans.getWindow().getDecorView();
        for (String name : new String[]{"Notes", "clip.mp4", "song.mp3"}) {
            // Each name reaches its row through the nearest ancestor that has a click listener.
            clickable(find(page, name)).performClick();
            AppStartTest.settle(200);
        }
        // The photo shows no name in the camera list, so its first visible item_icon is clicked
        // instead.
        clickable(first(page.findViewById(R.id.camera_view), R.id.item_icon)).performClick();
        // Opening the document category loads its files, so report.pdf can be picked afterwards.
        clickable(find(page, "Documents (1)")).performClick();
        AppStartTest.settle(1500);
        clickable(find(page, "report.pdf")).performClick();
        AppStartTest.settle(200);
        assertEquals("Share content selected button: 5", text(trans, R.id.btn_giftbox));

        trans.findViewById(R.id.btn_giftbox).performClick();
        AppStartTest.settle(1000);
        View box = giftBox(trans);
        // 3000 + 7000 + 5000 + 2000 + 1000 bytes
        assertEquals("Share content selected button: 5  17.58KB", text(box, R.id.gift_title));
        ((View) find(box, "clip.mp4").getParent().getParent()).findViewById(R.id.child_item_del).performClick();
        AppStartTest.settle(1000);
        // 18000 bytes / 1024 gives 17.58KB; removing the 7000-byte clip leaves 11000 bytes, which
        // is 10.74KB.
        assertEquals("Share content selected button: 4  10.74KB", text(box, R.id.gift_title));
        // find returns null once the clip's row is gone or hidden.
        assertEquals(null, find(box, "clip.mp4"));
        // The button count on the send page follows the removal too.
        assertEquals("Share content selected button: 4", text(trans, R.id.btn_giftbox));
    }

    /**
     * A peer in a session asks this phone's server for its apps (data/items): a pre-installed app with a launcher
     * icon is offered, while the filtered app list (app/items) leaves it out and keeps the user's app.
     */
    @Test
    public void appsOfferedToAPeerKeepLaunchableSystemAppsTheFilteredListDropsThem() throws Exception {
        // fill(false) installs only the Notes app; the clock is then added beside it as a system
        // app.
        fill(false);
        PackageInfo clock = new PackageInfo();
        clock.packageName = "org.example.clock";
        clock.applicationInfo = new ApplicationInfo();
        clock.applicationInfo.packageName = clock.packageName;
        clock.applicationInfo.sourceDir = file("system/clock.apk", 1000).getAbsolutePath();
        // FLAG_SYSTEM marks the clock as pre-installed, while Notes has flags 0.
        clock.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(clock);
        android.content.ComponentName main = new android.content.ComponentName(clock.packageName, clock.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on the clock's activity gives it a launcher entry.
        pm.addIntentFilterForActivity(main, launcher);
        // Port 0 takes a free port from the system; the socket closes at the end of the try, so
        // the port is free again when stored under "KEY_SERVER_PORT".
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            new Preferences(RuntimeEnvironment.getApplication()).putInt(probe.getLocalPort(), "KEY_SERVER_PORT");
        }
        org.robolectric.android.controller.ServiceController<com.gallavik.xdrop.service.TranService> service =
                org.robolectric.Robolectric.buildService(com.gallavik.xdrop.service.TranService.class).create();
        try {
            RemoteClient peer = new RemoteClient(RuntimeEnvironment.getApplication(),
                    new RemoteInfo("peer", "127.0.0.1", String.valueOf(service.get().messageRegistry.getPort())));
            String offered = peer.requestJson(ContentType.APP, "data/items", null).toString();
            assertTrue(offered, offered.contains("org.example.clock"));
            String filtered = peer.requestJson(ContentType.APP, "app/items", null).toString();
            // The filtered list, app/items, must keep the user's Notes app and drop the system
            // clock.
            assertTrue(filtered, filtered.contains("org.example.notes") && !filtered.contains("org.example.clock"));
        } finally {
            // The service is destroyed in finally, so it stops even when an assertion fails.
            service.destroy();
        }
    }

    /** Home's send button (MainTransView) and the activity it starts. */
    static Activity openSend() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        // the home screen itself (launch() through the splash only reaches home in the first test of a run)
        AppStartTest.grantAllFilesAccess();
        Activity home = AppStartTest.follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 1);
        // If another screen was reached, the failure message names it.
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        home.findViewById(R.id.btn_send).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The send button must start TransActivity, which is then followed and given time to load
        // its tabs.
        assertEquals(com.gallavik.xdrop.trans.TransActivity.class.getName(), next.getComponent().getClassName());
        Activity trans = AppStartTest.follow(next, 1);
        AppStartTest.settle(3000);
        return trans;
    }

    /**
     * Fails with the first text that has no visible TextView showing it.
     */
    static void assertShown(View page, String... texts) {
        for (String t : texts) {
            assertNotNull(t, find(page, t));
        }
    }

    /**
     * String.valueOf turns the TextView's CharSequence, styled or not, into a plain string for
     * comparison.
     */
    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Finds the gift box dialog fragment among the activity's fragments and returns the root view
     * of its dialog window; if there is none, the test fails.
     */
    static View giftBox(Activity trans) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) trans).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment) {
                return ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no gift box");
    }

    /**
     * Searches depth first for the first TextView whose text exactly equals the given text; a view
     * that is not VISIBLE hides its whole subtree, so text in gone or invisible parts is never
     * found.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Walks up from v, itself included, to the first view with a click listener; a null input
     * gives null.
     */
    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Works like find but matches by view id, skipping hidden subtrees in the same way.
     */
    static View first(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The storage root that fill sets; file resolves every path under it, so fill must run before
     * file.
     */
    static File root;

    /** The device's content: one app, a photo, a song, a video and a document. */
    static void fill(boolean withMedia) throws Exception {
        // A mounted state lets getExternalStorageDirectory serve as the root for all content.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File apk = file("apps/notes.apk", 3000);
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        // Flags 0 make Notes a user app, the kind the filtered app list keeps.
        info.applicationInfo.flags = 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Media media = new Media();
        if (withMedia) {
        // Each media file gets a row tagged with its MediaStore table: images, audio or video.
        media.add("images", file("DCIM/Camera/beach.jpg", 2000), "Camera");
        media.add("audio", file("Music/song.mp3", 5000), "Album");
        media.add("video", file("Movies/clip.mp4", 7000), "Movies");
        // The document is written to disk only and gets no provider row.
        file("Documents/report.pdf", 1000);
        }
        // Robolectric creates its own Media instance for the "media" authority, so the rows reach
        // it through the static field rather than through the media object.
        org.robolectric.Robolectric.setupContentProvider(Media.class, "media");
        Media.rows = media.mine;
    }

    static File file(String path, int size) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** MediaStore as the phone's media scanner fills it: rows per table (images, audio, video). */
    public static class Media extends ContentProvider {
        /**
         * The field is static and shared by every instance, so the provider Robolectric registered
         * reads the rows that fill built in a different instance.
         */
        static List<Object[]> rows = new ArrayList<>();
        /**
         * Rows built by add, each with its table name ahead of the 14 COLUMNS values.
         */
        final List<Object[]> mine = new ArrayList<>();
        static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "date_modified", "bucket_id",
                "bucket_display_name", "album", "artist", "album_id", "artist_id", "duration", "title", "mime_type"};

        /**
         * The album fills both bucket_display_name and album, and its hashCode becomes bucket_id,
         * so files with the same album share a bucket; artist, album_id, artist_id and duration
         * are fixed values, and mime_type is null.
         */
        void add(String table, File f, String album) {
            mine.add(new Object[]{table, mine.size() + 1L, f.getAbsolutePath(), f.getName(), f.length(),
                    f.lastModified() / 1000, album.hashCode(), album, album, "Artist", 7, 8, 60000L,
                    f.getName(), null});
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(COLUMNS);
            List<String> seg = uri.getPathSegments();
            // The second path segment names the table, so external/images/media gives images; a
            // path with fewer than two segments gives "" and matches no table.
            String table = seg.size() > 1 ? seg.get(1) : "";
            for (Object[] row : rows) {
                // The "file" table returns the rows of every table.
                boolean inTable = table.equals("file") || table.equals(row[0]);
                // No selection, or no args, passes every row; a _data selection needs the exact
                // path, and a _display_name selection needs a name containing the argument with %
                // stripped, so "%clip%" matches clip.mp4; any other selection with args matches
                // nothing.
                boolean matches = selection == null || args == null || args.length == 0
                        || selection.startsWith("_data") && args[0].equals(row[2])
                        || selection.startsWith("_display_name") && ((String) row[3]).contains(args[0].replace("%", ""));
                if (inTable && matches) {
                    // Drops the table tag at index 0 so the row lines up with COLUMNS.
                    c.addRow(java.util.Arrays.copyOfRange(row, 1, row.length));
                }
            }
            return c;
        }

        /**
         * Only query serves data; the other provider calls do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Prints the tree under v, indented two more spaces per level, with each view's class,
     * resource name, visibility and text.
     */
    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? safeName(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /**
     * Falls back to "#" plus the numeric id when the id has no resource entry, such as an id set
     * at run time.
     */
    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
