/*
 * Chooses a UriModelLoader by the stored type and ignores the factory argument. Types 0 and 1 pass
 * through, and any other value becomes 2, so type 5 builds UriModelLoader(context, 2).
 */
package com.gallavik.xdrop;

import android.content.Context;

public final class TypedFactory implements ActionFactory {
    public final int type;
    public final Context context;

    public TypedFactory(Context context, int level) {
        this.type = level;
        this.context = context;
    }

    @Override
    public ModelLoader build( UpdateManager multiModelLoaderFactory ) {
        switch ( type ) {
            case 0:
                return new UriModelLoader(context, 0);
            case 1:
                return new UriModelLoader(context, 1);
            default:
                return new UriModelLoader(context, 2);
        }
    }
}
