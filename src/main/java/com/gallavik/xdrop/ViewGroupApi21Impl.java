/*
 * Each method hands its ViewGroup straight to a single framework call and adds no checks, so a
 * null group throws NullPointerException.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;

/**
 * Static pass-throughs to the ViewGroup transition-group and nested-scroll-axes accessors.
 */
public abstract class ViewGroupApi21Impl {

   public static void c(ViewGroup group, boolean transitionGroup) {
      group.setTransitionGroup(transitionGroup);
   }

   public static boolean b(ViewGroup group) {
      return group.isTransitionGroup();
   }

   public static int a(ViewGroup group) {
      return group.getNestedScrollAxes();
   }
}
