/*
 * Starts one posted batch of pending item animations for a ListItemAnimator: moves, changes or
 * additions, chosen by type. Each entry's holder is added to the owner's running list before its
 * ViewPropertyAnimator starts with a listener. When the iterator runs out, the batch is cleared,
 * removed from the owner's pending list, and run returns.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemAnimationRunnable implements Runnable {
  /**
   * 0 expects MoveInfo entries, 1 expects ChangeInfo entries, and any other value expects bare
   * ViewHolders; a mismatch throws ClassCastException in run.
   */
  public final int type;
  public final ListItemAnimator animator;
  public final ArrayList items;

  public ItemAnimationRunnable(ListItemAnimator itemAnimator, ArrayList list, int i) {
    this.type = i;
    this.animator = itemAnimator;
    this.items = list;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0:
      ArrayList items = this.items;
        Iterator it = items.iterator();
      while (true) {
        boolean hasNext = it.hasNext();
        ListItemAnimator owner = this.animator;
        // Only reached after every entry has started; this return also keeps case 0 from falling
        // into case 1.
        if (!hasNext) {
          items.clear();
          owner.movesList.remove(items);
          return;
        }
        MoveInfo moveInfo = (MoveInfo) it.next();
					RecyclerView.ViewHolder holder = moveInfo.holder;
          owner.getClass();
          View itemView = holder.itemView;
					// These are the remaining offsets per axis: fromX 100 and toX 40 give dx -60,
					// so translationX is animated back to 0, while equal fromY and toY give dy 0
					// and leave the Y translation alone.
					int dx = moveInfo.toX - moveInfo.fromX;
                int dy = moveInfo.toY - moveInfo.fromY;
                    if (dx != 0) {
                        itemView.animate().translationX(0.0f);
                    }
                    if (dy != 0) {
                        itemView.animate().translationY(0.0f);
                    }
                    ViewPropertyAnimator animate = itemView.animate();
                    owner.moveAnimations.add(holder);
                    animate.setDuration(owner.getMoveDuration()).setListener(new MoveAnimationListener(owner, holder, dx, itemView, dy, animate)).start();
      }
      case 1:
        ArrayList items2 = this.items;
        Iterator it2 = items2.iterator();
        while (true) {
          boolean hasNext = it2.hasNext();
          ListItemAnimator owner2 = this.animator;
          if (!hasNext) {
            items2.clear();
            owner2.changesList.remove(items2);
            return;
          }
          ChangeInfo changeInfo = (ChangeInfo) it2.next();
          owner2.getClass();
          RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
          // Either side of a change may be absent; each view is animated only when its holder is
          // non-null.
          View view = oldHolder == null ? null : oldHolder.itemView;
          RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
          View view2 = newHolder != null ? newHolder.itemView : null;
          ArrayList arrayList = owner2.changeAnimations;
          if (view != null) {
            ViewPropertyAnimator duration = view.animate().setDuration(owner2.getChangeDuration());
            arrayList.add(changeInfo.oldHolder);
            // The old view slides by the full offset while fading out, e.g. fromX 0 and toX 30
            // move it 30 px right; its listener gets 0, and the new view's listener gets 1.
            duration.translationX(changeInfo.toX - changeInfo.fromX);
            duration.translationY(changeInfo.toY - changeInfo.fromY);
            duration.alpha(0.0f).setListener(new ChangeAnimationListener(owner2, changeInfo, duration, view, 0)).start();
          }
          if (view2 != null) {
            ViewPropertyAnimator animate2 = view2.animate();
            arrayList.add(changeInfo.newHolder);
            // The new view returns to zero translation and fades in to alpha 1.
            animate2.translationX(0.0f).translationY(0.0f).setDuration(owner2.getChangeDuration()).alpha(1.0f).setListener(new ChangeAnimationListener(owner2, changeInfo, animate2, view2, 1)).start();
          }
        }
      default:
        ArrayList items3 = this.items;
        Iterator it3 = items3.iterator();
        while (true) {
          boolean hasNext = it3.hasNext();
          ListItemAnimator owner3 = this.animator;
          if (!hasNext) {
            items3.clear();
            owner3.additionsList.remove(items3);
            return;
          }
          RecyclerView.ViewHolder addedHolder = (RecyclerView.ViewHolder) it3.next();
          owner3.getClass();
          View itemView2 = addedHolder.itemView;
          ViewPropertyAnimator animate3 = itemView2.animate();
          owner3.addAnimations.add(addedHolder);
          animate3.alpha(1.0f).setDuration(owner3.getAddDuration()).setListener(new AddAnimationListener(owner3, addedHolder, itemView2, animate3)).start();
        }
    }
  }
}
