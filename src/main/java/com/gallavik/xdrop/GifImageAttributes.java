/*
 * Reads an ImageView's android:src and android:background resource ids from its XML attributes and
 * keeps each only when readGifResId accepts it; the no-argument constructor leaves both at 0.
 */
package com.gallavik.xdrop;

import android.util.AttributeSet;
import android.widget.ImageView;

public final class GifImageAttributes extends CrossFadeTransition {
    public final int srcResId;
    public final int backgroundResId;

    public GifImageAttributes() {
        this.srcResId = 0;
        this.backgroundResId = 0;
    }

    public GifImageAttributes(ImageView imageView, AttributeSet attributeSet, int drawable) {
        super(imageView, attributeSet, drawable);
        this.srcResId = readGifResId(imageView, attributeSet, true);
        this.backgroundResId = readGifResId(imageView, attributeSet, false);
    }

    public static int readGifResId(ImageView imageView, AttributeSet attributeSet, boolean aFlag) {
        int aBack = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", aFlag ? "src" : "background", 0);
        // 0 is the default for a missing attribute and is returned as is. A positive id is kept
        // only when both library checks below pass; otherwise 0 is returned.
        if (aBack > 0) {
            String resourcesName = imageView.getResources().getResourceTypeName(aBack);
            if (pl.droidsonroids.gif.f.a.contains(resourcesName)
                    && !pl.droidsonroids.gif.f.d(imageView, aFlag, aBack)) {
                return aBack;
            }
        }
        return 0;
    }


}
