package com.bumptech.glide;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;

import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.BitmapPool;
import com.gallavik.xdrop.BytePool;
import com.gallavik.xdrop.FileSource;
import com.gallavik.xdrop.GlideBuilder;
import com.gallavik.xdrop.GlideRegistry;
import com.gallavik.xdrop.LoadEngine;
import com.gallavik.xdrop.ManagerRetriever;
import com.gallavik.xdrop.PhotoComponent;
import com.gallavik.xdrop.SizedBitmapPool;

import java.io.File;

/**
 * The app's image loader singleton: bitmap pool, memory and disk caches and the worker threads,
 * built on first use.
 */
public class Glide implements ComponentCallbacks2 {
    /** 250 MiB, as the app's module configures. */
    public static final long DISK_CACHE_SIZE = 250L * 1024 * 1024;
    public static final String DISK_CACHE_DIR = "image_manager_disk_cache";

    private static volatile Glide instance;

    public final Context context;
    public final BitmapPool bitmapPool;
    public final LoadEngine engine;
    public final ManagerRetriever retriever;
    /** What the app's module registered. */
    public final GlideRegistry registry;
    /** The byte arrays image streams are read through (4 MiB kept at most). */
    public final BytePool bytePool = new BytePool(4 * 1024 * 1024);
    /** The app context as a wrapper, as GIF frame loading reads it. */
    public final ContextWrapper glideContext;

    protected Glide(Context context) {
        this.context = context;
        long max = Runtime.getRuntime().maxMemory();
        this.bitmapPool = new SizedBitmapPool(max / 16);
        this.glideContext = new ContextWrapper(context);
        // The app's module may move and size the disk cache.
        AppConfig module = appModule();
        GlideBuilder builder = new GlideBuilder();
        if (module != null) {
            module.applyOptions(context, builder);
        }
        File cacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
        long cacheSize = DISK_CACHE_SIZE;
        if (builder.diskCache != null && builder.diskCache.next instanceof FileSource) {
            cacheDir = ((FileSource) builder.diskCache.next).getFile();
            cacheSize = builder.diskCache.bits;
        }
        this.engine = new LoadEngine(context, bitmapPool, max / 8, cacheDir, cacheSize);
        this.retriever = new ManagerRetriever(this);
        this.registry = new GlideRegistry(bitmapPool);
        if (module != null) {
            module.registerComponents(context, this, registry);
        }
    }

    /** The app's image loader module, or null when the app has none. */
    private static AppConfig appModule() {
        try {
            return (AppConfig) Class.forName("com.gallavik.xdrop.imageloader.MainGlideModule").newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    public static Glide get(Context context) {
        if (instance == null) {
            synchronized (Glide.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    Glide glide = new Glide(app);
                    app.registerComponentCallbacks(glide);
                    instance = glide;
                }
            }
        }
        return instance;
    }

    public static ManagerRetriever getRetriever(Context context) {
        return get(context).retriever;
    }

    public static PhotoComponent with(Context context) {
        return getRetriever(context).get(context);
    }

    public static PhotoComponent with(Activity activity) {
        return getRetriever(activity).get(activity);
    }

    public static PhotoComponent with(View view) {
        return with(view.getContext());
    }

    public void clearMemory() {
        engine.clearMemory();
        bytePool.clearMemory();
    }

    public void trimMemory(int level) {
        engine.trimMemory(level);
    }

    /** Deletes the disk cache; call off the main thread. */
    public void clearDiskCache() {
        engine.clearDiskCache();
    }

    @Override
    public void onTrimMemory(int level) {
        trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        clearMemory();
    }
}
