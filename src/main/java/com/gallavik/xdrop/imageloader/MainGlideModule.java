/*
 * Sets up the image loader's disk cache, log level and custom components. applyOptions points a
 * disk cache at the path from SizeFormatter.getCachePath, then sets the log level to ERROR.
 * registerComponents registers two loaders and an encoder, then puts a decoder entry first in the
 * "Gif" bucket. Both methods swallow every Throwable, so a failure partway through leaves whatever
 * was already assigned or registered before it.
 */
package com.gallavik.xdrop.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.ByteBufferEncoder;
import com.gallavik.xdrop.DecoderEntry;
import com.gallavik.xdrop.DecoderRegistry;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.GifFrameLoader2;
import com.gallavik.xdrop.GlideBuilder;
import com.gallavik.xdrop.GlideRegistry;
import com.gallavik.xdrop.LoaderFactory;
import com.gallavik.xdrop.RankedBitSet;
import com.gallavik.xdrop.SizeFormatter;

import java.io.InputStream;

import pl.droidsonroids.gif.c;

public class MainGlideModule extends AppConfig {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        try {
            String cacheDir = SizeFormatter.getCachePath(context);
            ErrorReporter diskCacheFactory = new ErrorReporter(9, cacheDir);
            // The size argument is 1024 * 1024 * 250 = 262,144,000 bytes, that is 250 MiB.
            builder.diskCache = new RankedBitSet(diskCacheFactory, 1024 * 1024 * 250);
        } catch (Throwable e) {
        }
        // This sits outside the try, so the log level is still set when building the disk cache
        // throws.
        builder.logLevel = Log.ERROR;
    }

    @Override
    public void registerComponents(Context context, Glide glide, GlideRegistry registry) {
        try {
            // Loaders for FileItem are registered twice, once producing InputStream and once
            // producing Bitmap.
            registry.register(FileItem.class, InputStream.class, new LoaderFactory(6));
            registry.register(FileItem.class, Bitmap.class, new LoaderFactory(4));
            registry.addEncoder(new ByteBufferEncoder(0));
            GifFrameLoader2 gifFrameLoader2 = new GifFrameLoader2(registry.getBitmapPool(), glide.bytePool, 1);
            DecoderRegistry decoderRegistry = registry.decoderRegistry;
            // The bucket list is changed while holding the registry's own lock, so no other thread
            // holding that lock sees it half updated.
            synchronized (decoderRegistry) {
                // put the GIF decoder ahead of the others in the "Gif" bucket
                decoderRegistry.getOrAddBucket("Gif").add(0, new DecoderEntry(InputStream.class, c.class, gifFrameLoader2));
            }
        } catch (Throwable e) {
        }
    }
}
