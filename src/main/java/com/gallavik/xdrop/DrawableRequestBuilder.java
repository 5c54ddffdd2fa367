/*
 * Specializes the base photo component so that typing, cloning and each load overload return a
 * DrawableTypeRequest, a request bound to one model class. asType builds that request from this
 * component's glide and context. asDrawable goes through asType with Drawable.class, while clone
 * and the four load overloads cast what the superclass returns. setOptions passes an
 * OptionsBuilder to the superclass, wrapping any other SingletonState first.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableRequestBuilder extends PhotoComponent {
   public DrawableRequestBuilder(com.bumptech.glide.Glide glide, ResultListener listener, RequestManager manager, Context context) {
      super(glide, listener, manager, context);
   }

   @Override
   public final ImageRequestBuilder asType(Class type) {
      // The new request holds this component as its parent, along with the requested class.
      return new DrawableTypeRequest(this.glide, this, type, this.context);
   }

   @Override
   public final ImageRequestBuilder asDrawable() {
      return (DrawableTypeRequest)this.asType(Drawable.class);
   }

   @Override
   public final ImageRequestBuilder clone() {
      return (DrawableTypeRequest)super.clone();
   }

   @Override
   public final ImageRequestBuilder load(Object model) {
      return (DrawableTypeRequest)super.load(model);
   }

   @Override
   public final ImageRequestBuilder loadBytes(byte[] bytes) {
      return (DrawableTypeRequest)super.loadBytes(bytes);
   }

   @Override
   public final ImageRequestBuilder loadInteger(Integer resourceId) {
      return (DrawableTypeRequest)super.loadInteger(resourceId);
   }

   @Override
   public final ImageRequestBuilder loadString(String source) {
      return (DrawableTypeRequest)super.loadString(source);
   }

   @Override
   public final void setOptions(SingletonState options) {
      // Options that are already an OptionsBuilder are stored as given; any other kind is merged
      // into a new OptionsBuilder through mergeWith before being stored.
      if (options instanceof OptionsBuilder) {
         super.setOptions(options);
      } else {
         super.setOptions(new OptionsBuilder().mergeWith(options));
      }
   }
}
