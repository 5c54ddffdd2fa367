/*
 * Callback with three hooks: an item change with a delete flag, a loaded list, and a refresh.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;

public interface ResultCallback {

   void onItemChanged(int pos, boolean isDelete);

   void onListLoaded(ArrayList items);

   void onRefresh();
}
