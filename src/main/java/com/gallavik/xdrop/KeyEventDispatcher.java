/*
 * Searches a view subtree for a view that has registered unhandled-key listeners. It only descends
 * through views recorded in handledViews and returns null when that map is null or does not hold
 * the view.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class KeyEventDispatcher {
   public static final ArrayList sharedEmptyList = new ArrayList<>();
   public WeakHashMap handledViews;
   public SparseArray tags;
   public WeakReference rootView;

   public final View findUnhandledTarget(View view) {
      WeakHashMap views = this.handledViews;
      if (views != null && views.containsKey(view)) {
         if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;

            // Children are visited from last to first, so the most recently added, topmost child
            // is tried first. The first non-null result is returned.
            for(int i = group.getChildCount() - 1; i >= 0; --i) {
               View target = this.findUnhandledTarget(group.getChildAt(i));
               if (target != null) {
                  return target;
               }
            }
         }

         ArrayList listeners = (ArrayList)view.getTag(androidx.core.R.id.tag_unhandled_key_listeners);
         if (listeners != null) {
            int last = listeners.size() - 1;
            if (last >= 0) {
               ModeUtils.check(listeners.get(last));
               throw null;
            }
         }
      }

      return null;
   }
}
