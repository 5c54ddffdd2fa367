/*
 * Opens an asset from an AssetManager in one of two forms chosen by kind: kind 0 gives a
 * ParcelFileDescriptor through openFd, and any other kind gives an InputStream through open.
 * getAssetType and closeAsset switch on kind the same way, so each asset is reported and closed in
 * the form it was opened in.
 */
package com.gallavik.xdrop;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public final class AssetSource extends AssetLoader {

    public final int kind;

    public AssetSource(AssetManager assetManager, String path, int kind) {
        super(0, path, assetManager);
        this.kind = kind;
    }

    @Override
    public final Class getAssetType() {
        switch (kind) {
            default:
                return InputStream.class;
            case 0:
                return ParcelFileDescriptor.class;
        }
    }

    @Override
    public final void closeAsset(Object obj) throws IOException {
        switch (kind) {
            default:
                ((InputStream) obj).close();
                break;
            case 0:
                ((ParcelFileDescriptor) obj).close();
                break;
        }
    }

    @Override
    public final Object openAsset(AssetManager assetManager, String path) throws IOException {
        switch (kind) {
            default:
                return assetManager.open(path);
            case 0:
                // openFd works only for assets stored uncompressed; the inner ParcelFileDescriptor
                // is what gets returned and later closed.
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(path);
                return assetFileDescriptor.getParcelFileDescriptor();
        }
    }

}
