package com.gallavik.xdrop;

import java.io.File;

/**
 * Model loaders that need no other loader, by type:
 * 0 the model is its own data (INSTANCE), 1 a File read as a mapped ByteBuffer,
 * 2 a FileItem's thumbnail as a Bitmap (app and APK icons, video frames),
 * 3 no loader: handles nothing, 4 a FileItem's image data as an InputStream (music covers, photos).
 */
public final class FallbackLoader implements ModelLoader {
    public static final FallbackLoader INSTANCE = new FallbackLoader(0);

    public final int type;

    public FallbackLoader(int type) {
        this.type = type;
    }

    @Override
    public CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
        switch (type) {
            case 0:
                return new CacheKeyBundle(new ModelKey(model), new ByteBufferFileFetcher(1, model));
            case 1:
                return new CacheKeyBundle(new ModelKey(model), new ByteBufferFileFetcher(0, model));
            case 3:
                return null;
            default:
                FileItem item = (FileItem) model;
                String key = "item:" + item.type + ":" + item.path + ":" + new File(item.path).lastModified();
                return new CacheKeyBundle(new ModelKey(key), new FileItemFetcher(item, type == 2));
        }
    }

    @Override
    public boolean handles(Object model) {
        switch (type) {
            case 0:
                return true;
            case 1:
                return model instanceof File;
            case 3:
                return false;
            case 2:
                return model instanceof FileItem && ((FileItem) model).path != null
                        && FileItemFetcher.needsBitmap(((FileItem) model).type);
            default:
                return model instanceof FileItem && ((FileItem) model).path != null
                        && !FileItemFetcher.needsBitmap(((FileItem) model).type);
        }
    }
}
