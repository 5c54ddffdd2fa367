/*
 * Builds asset-backed loaders from one AssetManager, with the int kind affecting only
 * createLoader. build ignores its argument and returns the same MultiModelLoader for every kind,
 * passing this factory along.
 */
package com.gallavik.xdrop;

import android.content.res.AssetManager;

public final class AssetLoaderFactory
implements ActionFactory {
    public final int kind;
    public final AssetManager assets;

    @Override
    public final ModelLoader build(UpdateManager multiModelLoader) {
        switch (this.kind) {
            default: {
                return new MultiModelLoader(this.assets, this, 0);
            }
            case 0: 
        }
        return new MultiModelLoader(this.assets, this, 0);
    }

    public final TaskController createLoader(AssetManager assetManager, String string2) {
        switch (this.kind) {
            default: {
                return new AssetSource(assetManager, string2, 1);
            }
            case 0: 
        }
        // Kind 0 passes 0 as the AssetSource's last argument; any other kind passes 1.
        return new AssetSource(assetManager, string2, 0);
    }

    public AssetLoaderFactory(AssetManager assetManager, int n) {
        this.kind = n;
        this.assets = assetManager;
    }
}
