/*
 * Abstract ContextBase that also keeps the AppListAdapter given at construction in a final field.
 */
package com.gallavik.xdrop;

import android.content.Context;

public abstract class ConfiguredContextHolder extends ContextBase {
   public final AppListAdapter config;

   public ConfiguredContextHolder(Context context, AppListAdapter config) {
      super(context);
      this.config = config;
   }
}
