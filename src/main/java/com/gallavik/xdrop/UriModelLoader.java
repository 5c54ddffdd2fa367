/*
 * Loads content URIs that MenuHelper.isMediaStoreUri accepts, with kind choosing both which URIs
 * it handles and how load data is built. Kind 0 takes every such URI and pairs a ModelKey with a
 * ResourceFetcher. Kinds 1 and 2 split these URIs on a "video" path segment and accept only
 * bounded requested sizes. Each wraps a UriDataFetcher around an UpdateManager built from Glide's
 * byte pool, a list from the Glide instance, a helper and the content resolver.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class UriModelLoader implements ModelDataLoader {
    public final int kind;
    public final Context context;

    /**
     * Kinds 1 and 2 store the application context rather than the one given, while kind 0 stores
     * the given context as is.
     */
    public UriModelLoader(Context context, int value) {
        this.kind = value;
        switch (value) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            case 2:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context;
                return;
        }
    }

    @Override
    public final CacheKeyBundle buildLoadData(Object obj, int i, int i2, Options encodeOptions) {
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) obj;
                ModelKey modelKey = new ModelKey(uri);
                return new CacheKeyBundle(modelKey, new ResourceFetcher(this.context, uri, 0));
            case 1:
                Uri uri2 = (Uri) obj;
                // Both sizes must be known, not Integer.MIN_VALUE, and at most 512 by 384. So 256
                // by 256 passes, while 600 by 300 or an unspecified size returns null.
                if (i == Integer.MIN_VALUE || i2 == Integer.MIN_VALUE || i > 512 || i2 > 384) {
                    return null;
                }
                ModelKey modelKey2 = new ModelKey(uri2);
                ErrorReporter errorReporter = new ErrorReporter(1, this.context.getContentResolver());
                BytePool bytePool = com.bumptech.glide.Glide.get(this.context).bytePool;
                ArrayList list = com.bumptech.glide.Glide.get(this.context).e.f();
                ContentResolver contentResolver = this.context.getContentResolver();
                return new CacheKeyBundle(modelKey2, new UriDataFetcher(3, uri2, new UpdateManager(list, errorReporter, bytePool, contentResolver)));
            default:
                Uri uri3 = (Uri) obj;
                if (i == Integer.MIN_VALUE || i2 == Integer.MIN_VALUE || i > 512 || i2 > 384) {
                    return null;
                }
                // Kind 2 also needs FRAME_TIME to be exactly -1. A null value or any other frame
                // time returns null.
                Long l = (Long) encodeOptions.getOrDefault(VideoFrameOptions.FRAME_TIME);
                if (l == null || l.longValue() != -1) {
                    return null;
                }
                ModelKey modelKey3 = new ModelKey(uri3);
                // Kinds 1 and 2 differ in building load data only in this helper passed to
                // UpdateManager.
                PresenterHolder presenterHolder = new PresenterHolder(1, this.context.getContentResolver());
                BytePool bytePool2 = com.bumptech.glide.Glide.get(this.context).bytePool;
                ArrayList list2 = com.bumptech.glide.Glide.get(this.context).e.f();
                ContentResolver contentResolver2 = this.context.getContentResolver();
                return new CacheKeyBundle(modelKey3, new UriDataFetcher(3, uri3, new UpdateManager(list2, presenterHolder, bytePool2, contentResolver2)));
        }
    }

    @Override
    public final boolean handles(Object obj) {
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) obj;
                return MenuHelper.isMediaStoreUri(uri);
            case 1:
                Uri uri2 = (Uri) obj;
                // A URI with a path segment exactly "video" goes to kind 2, and other accepted
                // URIs go to kind 1. A segment such as "videos" does not count.
                return MenuHelper.isMediaStoreUri(uri2) && !uri2.getPathSegments().contains("video");
            default:
                Uri uri3 = (Uri) obj;
                return MenuHelper.isMediaStoreUri(uri3) && uri3.getPathSegments().contains("video");
        }
    }
}
