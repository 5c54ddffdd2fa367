/*
 * Loads drawable i through context2, trying AppCompatResources first and falling back to framework
 * resource lookups on a missing class or an unknown resource.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ResourcesCompatHelper {
  /**
   * Volatile so that a fall-back after NoClassDefFoundError is seen by every thread; once false,
   * it is never set back.
   */
  public static volatile boolean useCompat = true;

  public static Drawable getDrawable(Context context, Context context2, int i, Resources.Theme theme) {
    try {
    	if (useCompat) {
        return getCompatDrawable(context2, i, theme);
      }
    } catch (NoClassDefFoundError e) {
    	useCompat = false;
    } catch (IllegalStateException e2) {
    	// Rethrown only for a context of the same package; another package's context is served by
    	// ContextDrawables instead.
    	if (context.getPackageName().equals(context2.getPackageName())) {
				throw e2;
      }
      return ContextDrawables.getDrawable(context2, i);
    } catch (Resources.NotFoundException e3) {
    }
    // A null theme falls back to context2's own theme.
    Resources.Theme resolvedTheme = theme == null ? context2.getTheme() : theme;
    Resources resources = context2.getResources();
    int resourceFlag = ResourceConstants.value;
    return ResourceDrawables.getDrawable(resources, i, resolvedTheme);
  }

  public static Drawable getCompatDrawable(Context context, int i, Resources.Theme theme) {
    return AppCompatResources.getDrawable(theme != null ? (Context) new ContextThemeWrapper(context, theme) : context, i);
  }
}
