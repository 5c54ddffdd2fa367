package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures the app shows load through its own loader (MediaImageLoader, AvatarImageLoader on the
 * loader that com.bumptech.glide.Glide sets up with MainGlideModule): photo thumbnails in the file
 * list, an installed app's icon, a peer's avatar fetched over HTTP from this program's server; a
 * second load is answered from the memory cache, and once memory is cleared from the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    private Activity activity;
    private ServiceController<?> service;

    @Before
    public void setUp() {
        AppStartTest.grantAllFilesAccess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** A PNG, a JPEG and a GIF put on the device show as thumbnails in the file list; the second showing comes from memory. */
    @Test
    public void photosShowAsThumbnailsInTheFileList() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File png = write(new File(dir, "red.png"), solid(Color.RED), Bitmap.CompressFormat.PNG);
        File jpg = write(new File(dir, "blue.jpg"), solid(Color.BLUE), Bitmap.CompressFormat.JPEG);
        File gif = new File(dir, "green.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(GREEN_GIF);
        }
        List<ContentItem2> items = new ArrayList<>();
        items.add(photo(png));
        items.add(photo(jpg));
        items.add(photo(gif));

        ListView list = show(new FileListAdapter(activity, ContentType.PHOTO, items));
        assertColor(Color.RED, icon(list, 0));
        assertColor(Color.BLUE, icon(list, 1));
        assertColor(Color.GREEN, icon(list, 2));

        com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(activity);
        int sources = glide.engine.sourceLoads.get();
        int memory = glide.engine.memoryHits.get();
        ListView again = show(new FileListAdapter(activity, ContentType.PHOTO, items));
        assertColor(Color.RED, icon(again, 0));
        assertEquals(sources, glide.engine.sourceLoads.get());
        assertTrue(glide.engine.memoryHits.get() >= memory + 3);
    }

    /** An installed app's row in the list shows the app's own icon. */
    @Test
    public void installedAppShowsItsIcon() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "org.example.notes";
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.sourceDir = "/data/app/org.example.notes/base.apk";
        shadowOf(activity.getPackageManager()).installPackage(pi);
        shadowOf(activity.getPackageManager()).setApplicationIcon(pi.packageName,
                new BitmapDrawable(activity.getResources(), solid(Color.YELLOW)));
        PackageInfo installed = activity.getPackageManager().getPackageInfo(pi.packageName, 0);
        AppItem app = AppInfoUtils.createAppInfo(activity, installed, AppType.SYSTEM, PackageType.INSTALLED_APP, null);

        List<ContentItem2> items = new ArrayList<>();
        items.add(app);
        ListView list = show(new FileListAdapter(activity, ContentType.APP, items));
        assertColor(Color.YELLOW, icon(list, 0));
    }

    /** A peer's avatar comes over HTTP from the program's server; later loads come from memory, then from disk. */
    @Test
    public void peersAvatarIsFetchedOverHttpAndCached() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        new Preferences(RuntimeEnvironment.getApplication()).putInt(port, "KEY_SERVER_PORT");
        service = Robolectric.buildService(com.gallavik.xdrop.service.TranService.class).create();
        // the peer picks its own picture on the profile screen, which sets icon 9 with the picture as Base64
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        solid(Color.MAGENTA).compress(Bitmap.CompressFormat.JPEG, 80, picture);
        UserManager.updateUserIcon(9, android.util.Base64.encodeToString(picture.toByteArray(), android.util.Base64.DEFAULT));
        String url = "http://127.0.0.1:" + UserManager.localUser.port + "/loadusericon";
        assertTrue(url, UserManager.localUser.port > 0);

        com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(activity);
        glide.clearDiskCache();
        ImageView first = load(url);
        assertColor(Color.MAGENTA, first);
        int sources = glide.engine.sourceLoads.get();
        int memory = glide.engine.memoryHits.get();
        int disk = glide.engine.diskHits.get();

        assertColor(Color.MAGENTA, load(url));
        assertEquals(memory + 1, glide.engine.memoryHits.get());

        glide.clearMemory();
        UserManager.localUser.avatar = null; // the server no longer has it: only the disk cache can answer
        assertColor(Color.MAGENTA, load(url));
        assertEquals(disk + 1, glide.engine.diskHits.get());
        assertEquals(sources, glide.engine.sourceLoads.get());
    }

    /** A load that fails (nothing at the address) leaves the placeholder the caller named. */
    @Test
    public void failedLoadKeepsThePlaceholder() throws Exception {
        FileItem missing = photo(new File(Environment.getExternalStorageDirectory(), "gone.png"));
        ImageView view = sized(new ImageView(activity));
        MediaImageLoader.displayPhotoThumb(activity, missing, view, R.drawable.common_user_default_icon);
        AppStartTest.settle(500);
        assertNotNull(view.getDrawable());
        Drawable placeholder = activity.getResources().getDrawable(R.drawable.common_user_default_icon, null);
        assertEquals(pixel(placeholder), pixel(view.getDrawable()));
    }

    // ------------------------------------------------------------------ helpers

    private ImageView load(String url) throws Exception {
        ImageView view = sized(new ImageView(activity));
        MediaImageLoader.loadUrl(activity, url, view, R.drawable.common_user_default_icon);
        AppStartTest.settle(800);
        return view;
    }

    private ImageView sized(ImageView view) {
        activity.setContentView(view, new android.view.ViewGroup.LayoutParams(96, 96));
        view.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 96, 96);
        return view;
    }

    private ListView show(FileListAdapter adapter) throws Exception {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AppStartTest.settle(1000);
        return list;
    }

    private static ImageView icon(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.item_icon);
    }

    private static FileItem photo(File file) throws Exception {
        return new FileItem(ContentType.PHOTO, new JSONObject().put("id", file.getName()).put("name", file.getName())
                .put("filepath", file.getAbsolutePath()).put("filesize", file.length()));
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static File write(File f, Bitmap b, Bitmap.CompressFormat format) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 95, out);
        }
        return f;
    }

    /** The colour at the centre of what the view shows. */
    private static void assertColor(int expected, ImageView view) {
        Drawable d = view.getDrawable();
        assertNotNull("nothing shown", d);
        int got = pixel(d);
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(got) + " from " + d;
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(got)) < 24
                && Math.abs(Color.green(expected) - Color.green(got)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(got)) < 24);
    }

    private static int pixel(Drawable d) {
        if (d instanceof android.graphics.drawable.TransitionDrawable) {
            // a cross-fade: what stays once it ends is its last layer
            android.graphics.drawable.TransitionDrawable t = (android.graphics.drawable.TransitionDrawable) d;
            d = t.getDrawable(t.getNumberOfLayers() - 1);
        }
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 32, 32);
        d.draw(new Canvas(b));
        return b.getPixel(16, 16);
    }

    /** A 1x1 GIF89a whose only pixel is pure green. */
    private static final byte[] GREEN_GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, (byte) 0xFF, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3B};
}
