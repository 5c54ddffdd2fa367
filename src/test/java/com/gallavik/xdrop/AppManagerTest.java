/*
 * Robolectric tests that drive the app manager, the folder browser and the photo viewer as real
 * activities, then check the rows they list, the intents they hand to the system and the views
 * they fill. Fixtures build the inputs: install() registers a fake package with size stats and a
 * copy of the bundled notes.apk, scanned() adds a row to a static in-memory media provider, and
 * photo() writes solid-colour PNGs. manager(), browse() and viewer() build an activity and let it
 * settle before the assertions. texts() and tagged() walk view trees to read what is shown, and
 * freshStore() resets the state that tests share.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.browse.BrowseViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Runs before each test. MediaFiles.rows is static, so clearing it keeps one test's scanned
     * files out of the next. CacheHolder is pointed at the application with its instance cleared,
     * and external storage is reported as mounted so code that checks the storage state finds it
     * usable.
     */
    @org.junit.Before
    public void freshStore() {
        CacheHolder.context = RuntimeEnvironment.getApplication();
        CacheHolder.instance = null;
        MediaFiles.rows.clear();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Depth-first, parent before children: returns the first view whose tag is a LabeledValue with
     * this name, or null if the tree has none.
     */
    static View tagged(View v, String name) {
        if (v.getTag() instanceof LabeledValue && name.equals(((LabeledValue) v.getTag()).name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tagged(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The test APK (built with aapt: package com.example.notes, version 2.0) copied to the given file. */
    static File apk(File to) throws Exception {
        // The parent folder must exist before FileOutputStream can create the file. The mkdirs
        // result is not checked, and an existing folder is fine.
        to.getParentFile().mkdirs();
        // /notes.apk is read from the test classpath. If the resource is missing,
        // getResourceAsStream returns null and the read below throws a NullPointerException.
        try (InputStream in = AppManagerTest.class.getResourceAsStream("/notes.apk"); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return to;
    }

    /**
     * Registers a fake installed package whose sourceDir is a real APK file, so code that opens
     * the package's APK finds one.
     */
    static void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The copy lands in the cache dir, named after the package, e.g. com.example.notes.apk.
        info.applicationInfo.sourceDir = apk(new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk")).getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        // The stats total 3 MiB of code plus 1 MiB of data, which is the 4 MiB that
        // homeTileListsInstalledApps expects to see in the row.
        android.content.pm.PackageStats stats = new android.content.pm.PackageStats(pkg);
        stats.codeSize = 3 * 1024 * 1024;
        stats.dataSize = 1024 * 1024;
        // installPackage makes the package visible to the package manager, and addPackage attaches
        // the size stats to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** The media library (MediaStore's files table) knows the file, as after a media scan. */
    static void scanned(File file) {
        // Row layout follows the cursor columns _id, _data, _size. The id is the list size plus
        // one, so the first file gets _id 1.
        MediaFiles.rows.add(new Object[]{MediaFiles.rows.size() + 1, file.getAbsolutePath(), file.length()});
        // Each call registers a fresh provider under the "media" authority, but all instances read
        // the same static rows.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new MediaFiles());
    }

    /** The media library's files table: a query answers every row put in rows. */
    public static class MediaFiles extends android.content.ContentProvider {
        /**
         * Static and shared by every MediaFiles instance. freshStore() empties it before each
         * test.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection, arguments and sort order, and answers every
         * stored row under three fixed columns.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_id", "_data", "_size"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        /**
         * The other operations change nothing: no type, no inserted uri, and zero rows deleted or
         * updated.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The "portal" extra chooses the starting page. With "app_fm_notify" the tests expect page 1.
     * The activity settles for 2500 ms before it is returned.
     */
    static AppMainActivity manager(String portal) throws Exception {
        AppStartTest.grantAllFilesAccess();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppMainActivity.class).putExtra("portal", portal);
        AppMainActivity a = Robolectric.buildActivity(AppMainActivity.class, i).setup().get();
        AppStartTest.settle(2500);
        return a;
    }

    /**
     * Builds the view for child 0 of group 0 with no convertView, so the adapter has to inflate a
     * new row, parented in a throwaway FrameLayout.
     */
    static View row(ExpandAdapter adapter) {
        return adapter.getChildView(0, 0, false, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** The home tile opens the app manager, which lists the installed app with its size. */
    @Test
    public void homeTileListsInstalledApps() throws Exception {
        // The same two preference flags that AdsTest sets before it launches the home screen.
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        install("com.example.notes", "Notes");
        Activity home = AppStartTest.launch();
        // Finds the tile by the LabeledValue name in its tag, not by a view id.
        View tile = tagged(home.getWindow().getDecorView(), "feature_app_manager");
        assertNotNull(tile);
        tile.performClick();
        // Robolectric records the started intent instead of launching it, so the manager is built
        // by hand from that intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AppMainActivity.class.getName(), started.getComponent().getClassName());
        AppMainActivity mgr = Robolectric.buildActivity(AppMainActivity.class, started).setup().get();
        AppStartTest.settle(3000);
        // Page 0 of containerViews is the installed-apps list.
        InstalledExpandView installed = (InstalledExpandView) mgr.containerViews.get(0);
        assertTrue(installed.loaded);
        // Exactly one child in group 0: the fake notes package.
        assertEquals(1, installed.expandAdapter.getChildrenCount(0));
        View row = row(installed.expandAdapter);
        AppStartTest.settle(500);
        String text = texts(row);
        assertTrue(text, text.contains("com.example.notes"));
        // 4 MiB is codeSize plus dataSize from install().
        assertTrue(text, text.contains(FileSizeUtils.formatSize(4 * 1024 * 1024)));
    }

    /**
     * Joins the text of every TextView in the tree, in pre-order, each one followed by '|'.
     * Buttons are TextViews too, so their labels are included.
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Uninstalling an installed app hands the request to the system. */
    @Test
    public void uninstallHandsRequestToSystem() throws Exception {
        install("com.example.notes", "Notes");
        // Opens on the installed-apps page through the "main_feature_view" portal.
        AppMainActivity mgr = manager("main_feature_view");
        InstalledExpandView installed = (InstalledExpandView) mgr.containerViews.get(0);
        row(installed.expandAdapter).findViewById(R.id.btn_content_app_item_del).performClick();
        Intent sys = shadowOf(mgr).getNextStartedActivity();
        // The system uninstall request: ACTION_DELETE with a package: URI naming the app.
        assertEquals(Intent.ACTION_DELETE, sys.getAction());
        assertEquals("package:com.example.notes", sys.getDataString());
    }

    /** The APK page (opened as the not-installed-APK notification does) lists the APK file with its size; install hands it to the system. */
    @Test
    public void apkPageListsApkAndInstallHandsItToSystem() throws Exception {
        AppStartTest.grantAllFilesAccess();
        // The APK sits under Download on external storage and is found only through the media
        // table that scanned() fills.
        File file = apk(new File(Environment.getExternalStorageDirectory(), "Download/notes.apk"));
        scanned(file);
        AppMainActivity mgr = manager("app_fm_notify");
        // This portal opens the APK page, index 1 of the pager.
        assertEquals(1, mgr.viewPager.getCurrentItem());
        BrowseExpandView apks = (BrowseExpandView) mgr.containerViews.get(1);
        assertTrue(apks.loaded);
        assertEquals(1, apks.expandAdapter.getChildrenCount(0));
        View row = row(apks.expandAdapter);
        String text = texts(row);
        assertTrue(text, text.contains("com.example.notes"));
        assertTrue(text, text.contains(FileSizeUtils.formatSize(file.length())));
        // On an APK row, child_item_status is the install control.
        row.findViewById(R.id.child_item_status).performClick();
        Intent sys = shadowOf(mgr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sys.getAction());
        // The MIME type of an Android package archive, so the system installer can take it.
        assertEquals("application/vnd.android.package-archive", sys.getType());
    }

    /** Deleting an APK file from the APK page removes the file, not an app. */
    @Test
    public void deletingApkRemovesTheFile() throws Exception {
        AppStartTest.grantAllFilesAccess();
        File file = apk(new File(Environment.getExternalStorageDirectory(), "Download/notes.apk"));
        scanned(file);
        AppMainActivity mgr = manager("app_fm_notify");
        BrowseExpandView apks = (BrowseExpandView) mgr.containerViews.get(1);
        // On an APK row the same delete button removes the file itself and starts no system
        // activity, unlike the installed-app row.
        row(apks.expandAdapter).findViewById(R.id.btn_content_app_item_del).performClick();
        assertFalse(file.exists());
        assertEquals(null, shadowOf(mgr).getNextStartedActivity());
    }

    /**
     * The type key and the folder path go in as extras, and the activity settles for 1500 ms.
     */
    static BrowseViewActivity browse(File dir, ContentType type) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowseViewActivity.class)
                .putExtra("type", type.key).putExtra("path", dir.getPath());
        BrowseViewActivity a = Robolectric.buildActivity(BrowseViewActivity.class, i).setup().get();
        AppStartTest.settle(1500);
        return a;
    }

    /**
     * Writes a file of 100 zero bytes, creating its folders first.
     */
    static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[100]);
        }
    }

    /** Browsing a folder lists its files and subfolders; tapping a subfolder opens it. */
    @Test
    public void browsingFolderListsAndOpensSubfolder() throws Exception {
        AppStartTest.grantAllFilesAccess();
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        write(new File(dir, "a.txt"));
        write(new File(dir, "b.pdf"));
        write(new File(dir, "sub/inner.txt"));
        BrowseViewActivity a = browse(dir, ContentType.FILE);
        // Expects three entries in Docs: a.txt, b.pdf and the folder sub.
        java.util.List shown = a.browseView.fileView.current();
        assertEquals(String.valueOf(shown), 3, shown.size());
        int sub = -1;
        // Keeps the index of the last ItemContainer, which is the subfolder here because it is the
        // only folder.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i) instanceof ItemContainer) sub = i;
        }
        assertTrue(sub >= 0);
        // Passes a null view with the found index as both position and id.
        a.browseView.fileView.performItemClick(null, sub, sub);
        AppStartTest.settle(1500);
        shown = a.browseView.fileView.current();
        assertEquals(1, shown.size());
        assertEquals("inner.txt", ((FileItem) shown.get(0)).name);
        // goBack returns true and restores the parent listing of three entries.
        assertTrue(a.browseView.fileView.goBack());
        assertEquals(3, a.browseView.fileView.current().size());
    }

    /**
     * Writes a w×h PNG filled with one colour and wraps it as a PHOTO FileItem. The file's
     * absolute path serves as both id and filepath in the JSON.
     */
    static FileItem photo(File dir, String name, int color, int w, int h) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.json.JSONObject json = new org.json.JSONObject();
        json.put("id", f.getAbsolutePath());
        json.put("name", name);
        json.put("filepath", f.getAbsolutePath());
        json.put("filesize", f.length());
        json.put("datemodified", f.lastModified());
        return new FileItem(ContentType.PHOTO, json);
    }

    /**
     * start() is called from a plain host activity, and the intent it records is used to build the
     * viewer.
     */
    static com.gallavik.xdrop.content.photo.PhotoBrowseActivity viewer(java.util.List<FileItem> photos, FileItem chosen) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity.start(host, photos, chosen);
        Intent i = shadowOf(host).getNextStartedActivity();
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity v =
                Robolectric.buildActivity(com.gallavik.xdrop.content.photo.PhotoBrowseActivity.class, i).setup().get();
        AppStartTest.settle(2000);
        return v;
    }

    /**
     * Looks only at the pager's attached children for the PlayerPhotoView at this position, so it
     * returns null for a page that is not attached.
     */
    static com.gallavik.player.photo.PlayerPhotoView page(com.gallavik.xdrop.content.photo.PhotoBrowseActivity v, int position) {
        ViewGroup pager = v.pagerController.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c instanceof com.gallavik.player.photo.PlayerPhotoView && ((com.gallavik.player.photo.PlayerPhotoView) c).position == position) {
                return (com.gallavik.player.photo.PlayerPhotoView) c;
            }
        }
        return null;
    }

    /**
     * One tap: down, then up 40 ms later, both at (200, 150).
     */
    static void tap(View view, long at) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 200, 150, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 40, android.view.MotionEvent.ACTION_UP, 200, 150, 0));
    }

    /** Draws the view into a bitmap now and then while the clock runs, as frames do on a phone, so its animations step. */
    static void frames(View view, long millis) throws Exception {
        // The bitmap is at least 1×1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that was never laid out would report.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // Draws every 50 ms of settle time. For 800 ms that is t = 0, 50, …, 800, so 17 draws.
        for (long t = 0; t <= millis; t += 50) {
            AppStartTest.settle(50);
            view.draw(canvas);
        }
    }

    /** The photo viewer opens on the chosen photo, pages to the next, and zooms in on a double tap. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoViewerOpensPagesAndZooms() throws Exception {
        AppStartTest.grantAllFilesAccess();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        java.util.List<FileItem> photos = new java.util.ArrayList<>();
        photos.add(photo(dir, "p1.png", 0xffff0000, 400, 300));
        photos.add(photo(dir, "p2.png", 0xff00ff00, 400, 300));
        photos.add(photo(dir, "p3.png", 0xff0000ff, 400, 300));
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity v = viewer(photos, photos.get(1));
        // The viewer opens on the chosen photo, index 1 of the three.
        assertEquals(1, v.pagerController.viewPager.getCurrentItem());
        assertEquals(photos.get(1).path, v.pathText.getText().toString());
        v.pagerController.viewPager.setCurrentItem(2);
        AppStartTest.settle(1500);
        // Index 2 of three photos shows as "3/3".
        assertTrue(String.valueOf(v.indexText.getText()), String.valueOf(v.indexText.getText()).contains("3/3"));
        View root = v.getWindow().getDecorView();
        // Measures and lays out the window at a fixed 1080×1920 so the pages have a size before
        // the scale view's readiness is checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppStartTest.settle(1500);
        com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView zoom = page(v, 2).scaleView;
        assertTrue(zoom.isReady());
        float before = zoom.scale;
        long now = android.os.SystemClock.uptimeMillis();
        // Two taps 120 ms apart at the same point, close enough to count as a double tap.
        tap(zoom, now);
        tap(zoom, now + 120);
        frames(zoom, 800);
        // The scale must grow by more than 20% after the zoom animation steps through frames().
        assertTrue(before + " -> " + zoom.scale, zoom.scale > before * 1.2f);
    }

    /** Set as wallpaper, chosen from the viewer's menu, hands the photo's bytes to the system's WallpaperManager. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoViewerSetsWallpaper() throws Exception {
        AppStartTest.grantAllFilesAccess();
        FileItem p = photo(new File(Environment.getExternalStorageDirectory(), "Pictures"), "p1.png", 0xffff0000, 400, 300);
        java.util.List<FileItem> photos = new java.util.ArrayList<>();
        photos.add(p);
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity v = viewer(photos, p);
        v.findViewById(R.id.more_button).performClick();
        // The viewer's menu entry at index 2 is set as wallpaper.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppStartTest.settle(300);
        // Reads the bitmap that Robolectric's WallpaperManager shadow stored for the system
        // wallpaper.
        android.graphics.Bitmap set = shadowOf(android.app.WallpaperManager.getInstance(v)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        assertEquals(400, set.getWidth());
        // A pixel well inside the image must still be the photo's solid red.
        assertEquals(0xffff0000, set.getPixel(10, 10));
    }

    /** Bluetooth, chosen from the viewer's menu, hands the photo on as a send with the photo as its stream; no installer. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoViewerSendsPhotoOverBluetooth() throws Exception {
        AppStartTest.grantAllFilesAccess();
        FileItem p = photo(new File(Environment.getExternalStorageDirectory(), "Pictures"), "p1.png", 0xffff0000, 400, 300);
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity v = viewer(java.util.Collections.singletonList(p), p);
        v.findViewById(R.id.more_button).performClick();
        // The menu entry at index 3 is the Bluetooth send.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent chooser = null;
        // Polls up to 50 times, 100 ms apart, for the started chooser. If none arrives, chooser
        // stays null and the next assertion fails with an exception.
        for (int i = 0; i < 50 && chooser == null; i++) {
            AppStartTest.settle(100);
            chooser = shadowOf(v).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT, and that intent's stream must
        // end with the photo's file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("p1.png", stream.getLastPathSegment());
    }

    /** Properties (the viewer's menu entry 3) show the photo's name, size, date and path. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoViewerShowsProperties() throws Exception {
        AppStartTest.grantAllFilesAccess();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        FileItem p = photo(dir, "p1.png", 0xffff0000, 400, 300);
        java.util.List<FileItem> photos = new java.util.ArrayList<>();
        photos.add(p);
        com.gallavik.xdrop.content.photo.PhotoBrowseActivity v = viewer(photos, p);
        // Calls insertItem with entry 3 directly instead of clicking through the menu.
        v.insertItem(3, p);
        AppStartTest.settle(500);
        androidx.fragment.app.DialogFragment props = (androidx.fragment.app.DialogFragment) v.getSupportFragmentManager().findFragmentByTag("property");
        assertNotNull(props);
        // Uses the fragment's own view when it has one, and otherwise the dialog window's decor
        // view.
        View pv = props.getView() != null ? props.getView() : props.getDialog().getWindow().getDecorView();
        String text = texts(pv);
        assertTrue(text, text.contains("p1.png"));
        assertTrue(text, text.contains(FileSizeUtils.formatSize(new File(p.path).length())));
        assertTrue(text, text.contains(p.path));
        // (?s) lets . match across the joined texts. Four digits in a row must appear, as the
        // date's year gives.
        assertTrue(text, text.matches("(?s).*\\d{4}.*"));
    }
}
