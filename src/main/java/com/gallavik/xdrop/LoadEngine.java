/*
 * Resolves a model to a picture through three levels: the in-memory SizedLruCache keyed by result
 * key, one disk directory holding both finished results and raw downloads as key.0 files, and the
 * source itself. load runs on a worker thread and expects the caller's result key as key; memory
 * lookups and trimming are separate calls around it. Remote models are downloaded once and cached
 * by dataKey, so every size or transformation of one URL shares the bytes; local models are read
 * or rendered by fetchLocal. Decoding picks a power-of-two sample size, transformations run in
 * order on a pooled bitmap, and the PNG of the outcome is written back when the DiskCacheStrategy
 * allows.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs image loads: memory cache, then the disk cache of transformed results, then the source
 * (a file, content or resource URI, a resource id, bytes, a URL, a FileItem), decoded at the
 * target size, transformed, cached and handed back on the main thread.
 */
public final class LoadEngine {
    private static final String TAG = "LoadEngine";
    /** Data sources, as the transition factories see them. */
    public static final int LOCAL = 1;
    public static final int REMOTE = 2;
    public static final int DATA_DISK_CACHE = 3;
    public static final int RESOURCE_DISK_CACHE = 4;
    public static final int MEMORY_CACHE = 5;

    public final Context context;
    public final BitmapPool bitmapPool;
    /**
     * Finished pictures by result key, weighed by the sizeOf below against memoryCacheSize.
     */
    public final SizedLruCache memoryCache;
    /**
     * One directory for both result entries (resultKey) and downloaded source bytes (dataKey);
     * diskCacheSize caps their combined bytes, with any .tmp files present counted too.
     */
    public final File diskCacheDir;
    public final long diskCacheSize;
    public final ThreadPoolExecutor executor;
    /** Counters for hits by source, read by tests and logs. */
    public final AtomicInteger memoryHits = new AtomicInteger();
    public final AtomicInteger diskHits = new AtomicInteger();
    public final AtomicInteger sourceLoads = new AtomicInteger();
    private final AtomicLong sequence = new AtomicLong();

    public LoadEngine(Context context, BitmapPool bitmapPool, long memoryCacheSize, File diskCacheDir, long diskCacheSize) {
        this.context = context;
        this.bitmapPool = bitmapPool;
        this.memoryCache = new SizedLruCache(memoryCacheSize) {
            @Override
            public int sizeOf(Object value) {
                if (value instanceof Bitmap) {
                    return ResourceUtils.getBitmapByteSize((Bitmap) value);
                }
                if (value instanceof Drawable) {
                    // A drawable is weighed as if ARGB_8888 at its intrinsic size, e.g. 100x50
                    // gives 20000; a negative product from a missing size is raised to 1.
                    Drawable d = (Drawable) value;
                    return Math.max(1, d.getIntrinsicWidth() * d.getIntrinsicHeight() * 4);
                }
                return 1;
            }
        };
        this.diskCacheDir = diskCacheDir;
        this.diskCacheSize = diskCacheSize;
        // Four fixed threads; without a comparator the priority queue orders waiting tasks by
        // their natural order, so any task that has to wait must be Comparable or the queue throws
        // ClassCastException.
        this.executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // Idle threads, core ones included, end after 10 seconds, so an unused engine holds no
        // threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Increasing numbers starting at 1, one per call, unique across threads.
     */
    public long nextSequence() {
        return sequence.incrementAndGet();
    }

    // ---------------------------------------------------------------- keys

    /** Key of a finished resource: model, size, type, transformations and signature. */
    public static String resultKey(Object model, int width, int height, BaseOptions options, boolean asBitmap) {
        // Parts are fed in turn, so one model at 200x200 and 100x100, or as a Bitmap (:b) and a
        // Drawable (:d), gets distinct keys; transformations contribute in the map's key order,
        // the same order load applies them. The output is 64 lowercase hex characters.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(modelKey(model).getBytes(CacheKey2.CHARSET));
            md.update((width + "x" + height + (asBitmap ? ":b" : ":d")).getBytes(CacheKey2.CHARSET));
            for (Object t : options.transformations.keySet()) {
                ((Transformation2) t).updateDigest(md);
            }
            if (options.signature != null) {
                options.signature.updateDigest(md);
            }
            return hex(md.digest());
        } catch (Exception e) {
            // Checked failures from the digest or the encoding are rethrown unchecked, so callers
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Key of the source data alone (for the data disk cache of remote images). */
    public static String dataKey(Object model, BaseOptions options) {
        // Size, type and transformations are left out, so every variant of one remote model shares
        // one cached download; only the signature tells them apart.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(modelKey(model).getBytes(CacheKey2.CHARSET));
            if (options.signature != null) {
                options.signature.updateDigest(md);
            }
            return hex(md.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Files contribute their last-modified time, so editing a file gives a new key and stale cache
     * entries are no longer found; a missing file contributes time 0.
     */
    static String modelKey(Object model) {
        if (model instanceof byte[]) {
            // Byte arrays are keyed by content hash and length rather than identity, so two equal
            // arrays share cache entries.
            return "bytes:" + Arrays.hashCode((byte[]) model) + ":" + ((byte[]) model).length;
        }
        if (model instanceof Integer) {
            return "res:" + model;
        }
        if (model instanceof FileItem) {
            FileItem item = (FileItem) model;
            return "item:" + item.type + ":" + item.path + (item.path != null ? ":" + new File(item.path).lastModified() : "");
        }
        if (model instanceof File) {
            File f = (File) model;
            return "file:" + f.getAbsolutePath() + ":" + f.lastModified();
        }
        // An absolute path string of an existing file gets the same text as the File model, so
        // both share cache entries; other strings, URIs and objects use their toString.
        if (model instanceof String) {
            String s = (String) model;
            File f = new File(s);
            if (s.startsWith("/") && f.exists()) {
                return "file:" + f.getAbsolutePath() + ":" + f.lastModified();
            }
        }
        return String.valueOf(model);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase digits, high nibble first; the masks keep the sign
            // bits out, e.g. (byte) 0xA3 gives "a3".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static boolean isRemote(Object model) {
        if (model instanceof UrlModel) {
            return true;
        }
        if (model instanceof String || model instanceof Uri) {
            String s = model.toString();
            return s.startsWith("http://") || s.startsWith("https://");
        }
        return false;
    }

    // ---------------------------------------------------------------- memory

    public Object getFromMemory(String key) {
        Object value = memoryCache.get(key);
        // A recycled bitmap left in the cache is reported as a miss and not counted; the entry
        // itself stays until evicted.
        if (value instanceof Bitmap && ((Bitmap) value).isRecycled()) {
            return null;
        }
        if (value != null) {
            memoryHits.incrementAndGet();
        }
        return value;
    }

    public void putInMemory(String key, Object value) {
        memoryCache.put(key, value);
    }

    public void clearMemory() {
        memoryCache.trimToSize(0);
        bitmapPool.clearMemory();
    }

    /** Drops all (background) or half (UI hidden, running low) of the memory cache. */
    public void trimMemory(int level) {
        // Levels 40 and above clear both caches; 20 to 39 and exactly 15 halve the memory cache
        // and empty the bitmap pool; any other level, e.g. 10, changes nothing.
        if (level >= 40) {
            clearMemory();
        } else if (level >= 20 || level == 15) {
            memoryCache.trimToSize(memoryCache.maxSize / 2);
            bitmapPool.trimToSize(0);
        }
    }

    // ---------------------------------------------------------------- disk

    private File diskFile(String key) {
        // Finished entries end in .0; writeDisk's .tmp names never match, so readDisk never opens
        // a half-written file.
        return new File(diskCacheDir, key + ".0");
    }

    private byte[] readDisk(String key) {
        File f = diskFile(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            byte[] data = readFully(new FileInputStream(f));
            // Touching the file marks it as recently used, since trimDisk deletes the
            // oldest-modified files first.
            f.setLastModified(System.currentTimeMillis());
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Synchronized so concurrent workers writing one key do not share a .tmp file and trimming
     * runs one at a time; reads take no lock.
     */
    private synchronized void writeDisk(String key, byte[] data) {
        if (diskCacheDir == null) {
            return;
        }
        try {
            if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
                return;
            }
            File tmp = new File(diskCacheDir, key + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Writing to .tmp and renaming publishes the entry in one step; when the rename fails
            // the temporary file is removed and the entry is simply not cached.
            if (!tmp.renameTo(diskFile(key))) {
                tmp.delete();
            }
            trimDisk();
        } catch (IOException e) {
            Log.w(TAG, "disk cache write failed", e);
        }
    }

    /**
     * Deletes oldest-modified files until the total fits, e.g. with a cap of 100 bytes and files
     * of 30 (oldest), 50 and 40 bytes, the total 120 drops to 90 after one deletion and the loop
     * stops.
     */
    private void trimDisk() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    public void clearDiskCache() {
        // Removes every file in the directory, temporary ones included; the memory cache is left
        // as is.
        File[] files = diskCacheDir != null ? diskCacheDir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    // ---------------------------------------------------------------- loading

    /** What a background load produced: the resource to show and where it came from. */
    public static final class Result {
        public final Object resource;
        /**
         * One of LOCAL, REMOTE, DATA_DISK_CACHE or RESOURCE_DISK_CACHE, as set by load.
         */
        public final int dataSource;

        Result(Object resource, int dataSource) {
            this.resource = resource;
            this.dataSource = dataSource;
        }
    }

    /** Runs on a worker thread; throws when the model gives no image. */
    public Result load(Object model, int width, int height, BaseOptions options, boolean asBitmap, String key) throws Exception {
        boolean remote = isRemote(model);
        boolean transformed = !options.transformations.isEmpty();
        DiskCacheStrategy strategy = options.diskCacheStrategy;
        // A finished result is tried first; bytes there that fail to decode fall through to a
        // fresh load, which can write the entry again.
        if (strategy.isResultCacheable(remote)) {
            byte[] cached = readDisk(key);
            if (cached != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(cached, 0, cached.length);
                if (bitmap != null) {
                    diskHits.incrementAndGet();
                    return new Result(bitmap, RESOURCE_DISK_CACHE);
                }
            }
        }
        int dataSource = remote ? REMOTE : LOCAL;
        Object source;
        if (remote) {
            String dataKey = dataKey(model, options);
            // isDataCacheable is asked with true because this branch only handles remote models.
            byte[] data = strategy.isDataCacheable(true) ? readDisk(dataKey) : null;
            if (data != null) {
                diskHits.incrementAndGet();
                dataSource = DATA_DISK_CACHE;
            } else {
                // Downloaded bytes are cached under dataKey before decoding, so they are kept even
                // if decoding them later fails.
                data = download(model, options.timeoutMs);
                if (strategy.isDataCacheable(true)) {
                    writeDisk(dataKey, data);
                }
            }
            source = data;
        } else {
            source = fetchLocal(model);
        }
        // sourceLoads counts reads from the source itself: local fetches and fresh downloads, not
        // data-cache hits.
        if (dataSource != DATA_DISK_CACHE) {
            sourceLoads.incrementAndGet();
        }

        // Transformations work on a Bitmap, so a transformed load forces one even when a Drawable
        // was asked for.
        Object decoded = decode(source, width, height, asBitmap || transformed);
        if (decoded == null) {
            throw new IOException("No image for " + model);
        }
        if (!transformed) {
            // a strategy that keeps results (RESOURCE, ALL) keeps plain decoded pictures too
            Bitmap plain = decoded instanceof Bitmap ? (Bitmap) decoded
                    : decoded instanceof BitmapDrawable ? ((BitmapDrawable) decoded).getBitmap() : null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (plain != null && strategy.isResultCacheable(remote) && plain.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                writeDisk(key, bos.toByteArray());
            }
            return new Result(decoded, dataSource);
        }
        // A Drawable source is drawn into a pooled bitmap before the transformations see it.
        Bitmap bitmap = decoded instanceof Bitmap ? (Bitmap) decoded : rasterize((Drawable) decoded, width, height);
        Resource resource = BitmapResource.wrap(bitmap, bitmapPool);
        // Each transformation receives the previous one's output, in the map's key order, matching
        // the order resultKey digested them.
        for (Object t : options.transformations.keySet()) {
            resource = ((Transformation2) t).transform(context, resource, width, height);
        }
        Bitmap result = (Bitmap) resource.get();
        if (strategy.isResultCacheable(remote)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Results are stored as lossless PNG whatever the source format, and come back through
            // the first branch as Bitmaps.
            if (result.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                writeDisk(key, bos.toByteArray());
            }
        }
        return new Result(result, dataSource);
    }

    private byte[] download(Object model, int timeoutMs) throws IOException {
        String url = model instanceof UrlModel ? ((UrlModel) model).getSafeStringUrl() : model.toString();
        // Redirects are followed by hand, resolving a relative Location against the current URL
        // and sending the UrlModel headers again on each hop; at most five requests are made, so
        // four redirects can be followed and a fifth ends in an IOException.
        for (int redirects = 0; redirects < 5; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            if (model instanceof UrlModel) {
                for (Map.Entry<String, String> h : ((UrlModel) model).getHeaders().entrySet()) {
                    conn.addRequestProperty(h.getKey(), h.getValue());
                }
            }
            try {
                int code = conn.getResponseCode();
                // Any 2xx is success; a 3xx without Location and every other status throw with the
                // code.
                if (code / 100 == 2) {
                    return readFully(conn.getInputStream());
                }
                if (code / 100 == 3 && conn.getHeaderField("Location") != null) {
                    url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
                    continue;
                }
                throw new IOException("HTTP " + code + " for " + url);
            } finally {
                // The body is read completely before finally disconnects.
                conn.disconnect();
            }
        }
        throw new IOException("Too many redirects: " + url);
    }

    /** Bytes, a Bitmap or a Drawable for a local model. */
    private Object fetchLocal(Object model) throws Exception {
        if (model instanceof byte[]) {
            return model;
        }
        if (model instanceof Integer) {
            // A resource drawable is copied from its constant state, so bounds or tint set later
            // on this copy do not change other users of the same resource.
            Drawable d = context.getResources().getDrawable((Integer) model, context.getTheme());
            return d.getConstantState() != null ? d.getConstantState().newDrawable(context.getResources()) : d;
        }
        if (model instanceof Bitmap || model instanceof Drawable) {
            return model;
        }
        if (model instanceof FileItem) {
            return fetchItem((FileItem) model);
        }
        if (model instanceof File) {
            return fetchPath(((File) model).getAbsolutePath());
        }
        if (model instanceof Uri || model instanceof String) {
            String s = model.toString();
            // Absolute paths and file: URIs go to fetchPath; everything else is opened through the
            // content resolver, where a video MIME type yields a frame instead of bytes.
            if (s.startsWith("/")) {
                return fetchPath(s);
            }
            Uri uri = Uri.parse(s);
            if ("file".equals(uri.getScheme())) {
                return fetchPath(uri.getPath());
            }
            ContentResolver resolver = context.getContentResolver();
            String type = resolver.getType(uri);
            if (type != null && type.startsWith("video/")) {
                return videoFrame(uri, null);
            }
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return readFully(in);
        }
        throw new IOException("No loader for " + model.getClass().getName());
    }

    private Object fetchPath(String path) throws Exception {
        File f = new File(path);
        if (!f.isFile()) {
            throw new IOException("No file " + path);
        }
        // Extensions are matched case-insensitively, e.g. "clip.MP4" is taken as video; any other
        // file is read as raw bytes for decode.
        String lower = path.toLowerCase();
        if (lower.endsWith(".apk")) {
            return apkIcon(context.getPackageManager(), path);
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")
                || lower.endsWith(".avi") || lower.endsWith(".mov")) {
            return videoFrame(null, path);
        }
        return readFully(new FileInputStream(f));
    }

    /** App and APK items show their icon, music its cover, videos a frame, photos themselves. */
    private Object fetchItem(FileItem item) throws Exception {
        String path = item.path;
        ContentType type = item.type;
        // App-like items use their package file when it exists; otherwise the installed app's icon
        // is looked up by AppItem2.packageName, or by path when there is none.
        if (type == ContentType.APP || type == ContentType.APK || type == ContentType.GAME) {
            if (path != null && new File(path).isFile()) {
                return apkIcon(context.getPackageManager(), path);
            }
            // an installed app whose package file is not readable: its icon by package name
            return context.getPackageManager().getApplicationIcon(item instanceof AppItem2 && ((AppItem2) item).packageName != null
                    ? ((AppItem2) item).packageName : path);
        }
        if (path == null) {
            throw new IOException("Item without path");
        }
        if (type == ContentType.MUSIC) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                byte[] art = r.getEmbeddedPicture();
                // A song without embedded art fails the load rather than returning an empty
                // picture.
                if (art == null) {
                    throw new IOException("No cover in " + path);
                }
                return art;
            } finally {
                r.release();
            }
        }
        if (type == ContentType.VIDEO || type == ContentType.MOVIE) {
            return videoFrame(null, path);
        }
        return fetchPath(path);
    }

    /** The icon of the APK file at path. */
    static Drawable apkIcon(PackageManager pm, String path) throws IOException {
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            throw new IOException("Not an APK: " + path);
        }
        ApplicationInfo ai = info.applicationInfo;
        // Pointing both source dirs at the archive lets loadIcon read resources from a package
        // that is not installed.
        ai.sourceDir = path;
        ai.publicSourceDir = path;
        return ai.loadIcon(pm);
    }

    private Bitmap videoFrame(Uri uri, String path) throws IOException {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (uri != null) {
                r.setDataSource(context, uri);
            } else {
                r.setDataSource(path);
            }
            // A negative time lets the retriever return any frame it considers representative.
            Bitmap frame = r.getFrameAtTime(-1);
            if (frame == null) {
                throw new IOException("No frame in " + (uri != null ? uri : path));
            }
            return frame;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    static boolean isGif(byte[] data) {
        // Both GIF87a and GIF89a begin with these four bytes; the length check rejects shorter
        // fragments.
        return data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    /** Decodes bytes at the smallest sample size that still covers width x height. */
    private Object decode(Object source, int width, int height, boolean needBitmap) {
        // Ready bitmaps pass through; a Drawable passes unchanged only when no Bitmap is required,
        // otherwise its own bitmap or a rasterized copy is used.
        if (source instanceof Bitmap || (source instanceof Drawable && !needBitmap)) {
            return source;
        }
        if (source instanceof Drawable) {
            Drawable d = (Drawable) source;
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                return ((BitmapDrawable) d).getBitmap();
            }
            return rasterize(d, width, height);
        }
        byte[] data = (byte[]) source;
        // When a Drawable is acceptable, GIF bytes go to the decoder on the next line first; a
        // null result falls through to the still decode below.
        if (!needBitmap && isGif(data)) {
            pl.droidsonroids.gif.c gif = pl.droidsonroids.gif.c.decode(data);
            if (gif != null) {
                return gif;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only pass reads the size without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (opts.outWidth > 0 && opts.outHeight > 0 && width > 0 && height > 0) {
            // The sample doubles while the halved image still covers the target on both sides,
            // e.g. 4000x3000 for 500x400 gives 2, then 4 (1000x750), and stops because 500x375 is
            // too short; unknown sizes keep 1.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        decodeOpts.inSampleSize = sample;
        decodeOpts.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpts);
        // Bytes BitmapFactory cannot read give null, which load turns into its "No image" error.
        if (bitmap == null) {
            return null;
        }
        return needBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap rasterize(Drawable d, int width, int height) {
        // Drawables without an intrinsic size, which report -1, fill the target size; a zero
        // target still gets a 1x1 bitmap.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : width;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : height;
        w = Math.max(1, w);
        h = Math.max(1, h);
        Bitmap bitmap = bitmapPool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Reads to the end in 16 KiB chunks and closes the stream in every case, so callers hand over
     * freshly opened streams and do not close them.
     */
    static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
