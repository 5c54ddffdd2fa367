/*
 * Maps an integer type code to the ModelLoader that build() returns, and fetches any wrapped
 * loader from the UpdateManager the caller passes in. Codes 0, 3, 4 and 6 give FallbackLoader
 * variants, with code 0 reusing the shared INSTANCE. Codes 1 and 2 give IndexedLoader with
 * different helpers. Code 5 and any unlisted code wrap the GlideUrl-to-InputStream loader, and
 * codes 7 to 10 wrap a delegate loader in DelegatingLoader.
 */
package com.gallavik.xdrop;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public final class LoaderFactory implements ActionFactory {
    /**
     * Holds code 0, which build() answers with the shared FallbackLoader.INSTANCE.
     */
    public static final LoaderFactory DEFAULT_FACTORY = new LoaderFactory(0);

    public final int type;

    public LoaderFactory(int type) {
        this.type = type;
    }

    @Override
    public final ModelLoader build(UpdateManager taskDispatcher) {
        // The default label comes first but still only catches codes not listed below, such as 11
        // or -1.
        switch (type) {
            default:
                return new HttpUriLoader(
                        taskDispatcher.getLoader(GlideUrl.class, InputStream.class));
            case 0:
                return FallbackLoader.INSTANCE;
            case 1:
                return new IndexedLoader(0,
                        new MultiTypeHelper(14));
            case 2:
                return new IndexedLoader(0,
                        new MultiTypeHelper(15));
            case 3:
                return new FallbackLoader(1);
            case 4:
                return new FallbackLoader(2);
            case 5:
                return new UriLoader(
                        taskDispatcher.getLoader(GlideUrl.class, InputStream.class));
            case 7:
                return new DelegatingLoader(
                        taskDispatcher.getLoader(Uri.class, AssetFileDescriptor.class), 0);
            case 8:
                return new DelegatingLoader(
                        taskDispatcher.getLoader(Uri.class, ParcelFileDescriptor.class), 0);
            case 6:
                return new FallbackLoader(4);
            case 9:
                return new DelegatingLoader(
                        taskDispatcher.getLoader(Uri.class, InputStream.class), 0);
            case 10:
                return new DelegatingLoader(
                        taskDispatcher.getLoader(GlideUrl.class, InputStream.class), 1);
        }
    }
}
