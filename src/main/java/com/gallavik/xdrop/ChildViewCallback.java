/*
 * Operations a caller needs on a parent's child views: adding, removing, attaching and detaching
 * by index, holder lookup, and hidden-state notifications.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ChildViewCallback {
    RecyclerView.ViewHolder getChildViewHolder(View child);

    void addView(View child, int index);

    int indexOfChild(View child);

    void removeViewAt(int index);

    View getChildAt(int index);

    void removeAllViews();

    int getChildCount();

    void onEnteredHiddenState(View child);

    void onLeftHiddenState(View child);

    void attachViewToParent(View child, int index, ViewGroup.LayoutParams layoutParams);

    void detachViewFromParent(int index);
}
