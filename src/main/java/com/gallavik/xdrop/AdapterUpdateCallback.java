/*
 * Declares hooks for applying adapter changes to RecyclerView holders: find a holder by position,
 * mark a range updated with a payload, receive ItemUpdate dispatch passes, and shift positions for
 * adds, moves and removals.
 */
package com.gallavik.xdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterUpdateCallback {

  RecyclerView.ViewHolder findViewHolder(int pos);

  void markViewHoldersUpdated(int pos, int itemCount, Object payload);

  void onDispatchFirstPass(ItemUpdate updateOp);

  void onDispatchSecondPass(ItemUpdate updateOp);

  void offsetPositionsForAdd(int pos, int itemCount);

  void offsetPositionsForMove(int from, int to);

  void offsetPositionsForRemovingInvisible(int pos, int itemCount);

  void offsetPositionsForRemovingLaidOutOrNewView(int pos, int itemCount);
}
