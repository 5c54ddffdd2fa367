/*
 * Implements many small callback, codec and cache interfaces in one class, where an int type picks
 * the behaviour in the few methods that branch on it. Static helpers decode base64 image data
 * URLs, close streams quietly, and search the app's base and split APK files for native library
 * entries. The bitmap pool methods allocate fresh bitmaps and recycle returned ones without
 * reusing them. The interstitial ad callbacks update shared readiness and timing state in
 * SyncTrigger and request reloads after failures or closes.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MultiTypeHelper implements ResourceTranscoder, ActionCallback, com.ironsource.mediationsdk.sdk.InterstitialListener, ResultListener, BitmapPool, BytesDecoder, FileWriter, ItemFilter, ResourceReleaser, BitmapFrameCallback, RequestManager, FileCache, ResourceLoader {

    /**
     * These shared instances use types 0 to 8. None is 14, so getResourceClass and decode take
     * their default branch, and only TYPE_6 prints as kotlin.Unit.
     */
    public static final MultiTypeHelper TYPE_0 = new MultiTypeHelper(0);
    public static final MultiTypeHelper TYPE_1 = new MultiTypeHelper(1);
    public static final MultiTypeHelper TYPE_2 = new MultiTypeHelper(2);
    public static final MultiTypeHelper TYPE_3 = new MultiTypeHelper(3);
    public static final MultiTypeHelper TYPE_4 = new MultiTypeHelper(4);
    public static final MultiTypeHelper TYPE_5 = new MultiTypeHelper(5);
    public static final MultiTypeHelper TYPE_6 = new MultiTypeHelper(6);
    public static final MultiTypeHelper TYPE_7 = new MultiTypeHelper(7);
    public static final MultiTypeHelper TYPE_8 = new MultiTypeHelper(8);

    public final int type;

    public MultiTypeHelper(int type) {
        this.type = type;
    }

    /**
     * Ignores null and swallows an IOException from close, but other exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Accepts only strings that start with data:image and whose header before the first comma ends
     * with ;base64. For data:image/png;base64,<payload>, only <payload> is decoded, while
     * data:image/png,<payload> throws. Null input throws NullPointerException.
     */
    public static ByteArrayInputStream decodeDataUrl(String dataUrl) {
        if (!dataUrl.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int commaPos = dataUrl.indexOf(',');
        if (commaPos == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        String header = dataUrl.substring(0, commaPos);
        if (!header.endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        byte[] imageData = Base64.decode(dataUrl.substring(commaPos + 1), Base64.DEFAULT);
        return new ByteArrayInputStream(imageData);
    }

    /**
     * Opens each APK path in turn and returns the first lib/<abi>/<libName> entry found, trying
     * ABIs in the caller's order. The ZipFile is left open inside the returned result. Returns
     * null when no APK holds a match.
     */
    public static AppQuery findLibraryEntry(Context context, String[] supportAbis, String libName, ButtonListeners logFactory) {
        String[] zips = getApkPaths(context);
        for (String zip : zips) {
            ZipFile apkFile = null;
            // The test tries-- > 0 allows exactly five open attempts, with the counter checked at
            // 5, 4, 3, 2 and 1.
            int tries = 5;
            while (tries-- > 0) {
                try {
                    apkFile = new ZipFile(new File(zip), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ignored) {
                }
            }
            if (apkFile == null) {
                continue;
            }
            tries = 5;
            while (tries-- > 0) {
                for (String abi : supportAbis) {
                    // Built with File.separatorChar, so on Android the name looks like
                    // lib/arm64-v8a/libfoo.so, matching zip entry names that use a slash.
                    String entryName = "lib" + File.separatorChar + abi + File.separatorChar + libName;
                    ButtonListeners.log("Looking for %s in APK %s...", new Object[]{entryName, zip});
                    ZipEntry entry = apkFile.getEntry(entryName);
                    if (entry != null) {
                        AppQuery retval = new AppQuery(1, false);
                        retval.file = apkFile;
                        retval.entry = entry;
                        return retval;
                    }
                }
            }
            // Reached only when no ABI matched, so an APK without the library is closed before the
            // next one is tried.
            try {
                apkFile.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static String[] listLibraryAbis(Context context, String libName) {
        // Captures the ABI directory between lib/ and /libName and excludes further separators.
        // For example, lib/x86/libfoo.so yields x86, while a deeper nested path does not match.
        Pattern pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName);
        // The set drops duplicates when several APKs carry the same ABI, and the returned array's
        // order is unspecified.
        HashSet<String> abis = new HashSet<>();
        for (String zipPath : getApkPaths(context)) {
            ZipFile zip;
            try {
                zip = new ZipFile(new File(zipPath), ZipFile.OPEN_READ);
            } catch (IOException ignored) {
                // An APK that cannot be opened is skipped rather than failing the whole listing.
                continue;
            }
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                String entryName = entries.nextElement().getName();
                Matcher matcher = pattern.matcher(entryName);
                if (!matcher.matches()) {
                    continue;
                }
                String abi = matcher.group(1);
                abis.add(abi);
            }
            closeQuietly(zip);
        }
        return abis.toArray(new String[abis.size()]);
    }

    /**
     * The base APK comes first, followed by any split APKs in their listed order. Without splits,
     * the array holds only the base path.
     */
    public static String[] getApkPaths(Context context) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        final String[] splitSourceDirs = appInfo.splitSourceDirs;
        if (splitSourceDirs != null && splitSourceDirs.length != 0) {
            final String[] allApkPaths = new String[1 + splitSourceDirs.length];
            allApkPaths[0] = appInfo.sourceDir;
            System.arraycopy(splitSourceDirs, 0, allApkPaths, 1, splitSourceDirs.length);
            return allApkPaths;
        }
        return new String[]{appInfo.sourceDir};
    }

    @Override
    public void onUpdated(LifecycleObserver holder) {

    }

    /**
     * Each call allocates a fresh bitmap and nothing is reused. This fits put, which
     * recycles at once.
     */
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
        // Recycles immediately, so a bitmap passed here must not be drawn or reused afterwards.
        bitmap.recycle();
    }

    @Override
    public void trimToSize(int i) {
    }

    @Override
    public Object create() {
        return new ArrayList<>();
    }

    @Override
    public boolean writeToFile(Object data, File file, Options options) {
        // Data must be a ByteBuffer or the cast throws. A failed write returns false instead of
        // throwing, and the cause is logged only when debug logging is enabled for the
        // ByteBufferEncoder tag.
        ByteBuffer byteBuffer = (ByteBuffer) data;
        boolean success = true;
        try {
            ByteBufferUtils.writeBuffer(byteBuffer, file);
        } catch (IOException e) {
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
            success = false;
        }
        return success;
    }

    @Override
    public boolean accept(StorageFile file) {
        // Matches paths that begin with .cache, such as .cache/img, but not data/.cache.
        return file.getPath().startsWith(".cache");
    }

    @Override
    public Class getResourceClass() {

        // Type 14 pairs with decode's ByteBuffer branch. Every other type reports InputStream,
        // matching decode's ByteArrayInputStream.
        switch (type) {
            case 14:
                return ByteBuffer.class;
            default:
                return InputStream.class;
        }

    }

    @Override
    public void onLoaded(LifecycleObserver observer) {
        observer.onStart();
    }

    @Override
    public void onConfirm() {
        // If no rewarded ad is ready, this schedules a load instead of showing one. When an ad is
        // ready, an exception from the show call is ignored.
        if (!SyncTrigger.rewardedReady) {
            SyncTrigger.scheduleLoad();
        } else {
            try {
                IronSource.showRewardedVideo();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onInterstitialAdReady() {
        SyncTrigger.interstitialReady = true;

        // Starts an InterstitialAdTask only while the app is in the foreground. Otherwise only the
        // ready flag is recorded.
        if (AppGlobals.defaultInstance.foreground) {
            if (!SyncTrigger.interstitialReady) {
                SyncTrigger.scheduleLoad();
            } else {
                InterstitialAdTask task = new InterstitialAdTask();
                task.interstitialReady = false;
                TaskRunner.execute(task);
            }
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        SyncTrigger.interstitialReady = false;
        SyncTrigger.scheduleLoad();
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {
        // Records the close time and clears readiness before reloading, then shows the remove-ad
        // tip. The current activity must be a MainActivity or the cast throws.
        SyncTrigger.lastShownTime = System.currentTimeMillis();
        SyncTrigger.interstitialReady = false;
        SyncTrigger.scheduleLoad();
        SyncTrigger.showRemoveAdTip((MainActivity) AppGlobals.defaultInstance.currentActivity);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        SyncTrigger.lastShownTime = System.currentTimeMillis();
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        SyncTrigger.interstitialReady = false;
        SyncTrigger.scheduleLoad();
    }

    @Override
    public void onInterstitialAdClicked() {

    }

    @Override
    public File getFile(CacheKey2 key) {
        return null;
    }

    @Override
    public Object decode(byte[] data) {

        // Type 14 wraps the array in a ByteBuffer without copying it. Types 0 to 8 get a
        // ByteArrayInputStream over the same array.
        switch (type) {
            case 14:
                return ByteBuffer.wrap(data);
            default:
                return new ByteArrayInputStream(data);
        }

    }

    @Override
    public Resource transcode(Resource toTransform, Options options) {
        return toTransform;
    }

    @Override
    public void load(CacheKey2 key, ButtonListeners logFactory) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void release(Object model) {

    }

    @Override
    public void onFrame(Bitmap bitmap, BitmapPool bitmapPool) {

    }

    @Override
    public void clearMemory() {

    }

    @Override
    public void recycle() {

    }

    @Override
    public String toString() {
        // Only type 6 overrides the printed name. All other types use Object's default class@hash
        // form.
        switch (type) {
            case 6:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // Works like get, returning a new bitmap that is never taken from a pool.
        return Bitmap.createBitmap(width, height, config);
    }
}
