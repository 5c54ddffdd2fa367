/*
 * Drawable constant state holding a GifFrameLoader; both newDrawable variants build a new
 * GifDrawableHolder over this same state and ignore resources.
 */
package com.gallavik.xdrop;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableState extends Drawable.ConstantState {

   public final GifFrameLoader frameLoader;


   public DrawableState(GifFrameLoader frameLoader) {
      this.frameLoader = frameLoader;
   }

   @Override
   public final Drawable newDrawable() {
      return new GifDrawableHolder(this);
   }

   @Override
   public final Drawable newDrawable(Resources resources) {
      return new GifDrawableHolder(this);
   }

   @Override
   public final int getChangingConfigurations() {
      // Reports no configuration change bits.
      return 0;
   }
}
