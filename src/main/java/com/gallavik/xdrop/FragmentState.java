/*
 * Mutable holder pairing a fragment with its type and grid and position indices; the no-argument
 * constructor leaves every field zero or null.
 */
package com.gallavik.xdrop;

import androidx.fragment.app.Fragment;

public final class FragmentState {

 public int type;
 public Fragment fragment;
 public int rowCount;
 public int columnCount;
 public int selectedIndex;
 public int pageIndex;

 public FragmentState(int type, Fragment fragment) {
  this.type = type;
  this.fragment = fragment;
 }

 public FragmentState() {
 }
}
