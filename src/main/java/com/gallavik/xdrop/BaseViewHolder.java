/*
 * Base RecyclerView holder that inflates its layout and sends item-view clicks through a
 * ClickRouter with code 0. The tag field lets subclasses or callers attach any object.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
  public Object tag;

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public BaseViewHolder(ViewGroup parent, final int layoutRes) {
    // attachToRoot is false because RecyclerView attaches the item view itself.
    super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    FileSizeUtils.init(parent.getContext());
    new SparseArray();
    // Item clicks are routed with code 0 and this holder.
    itemView.setOnClickListener(new ClickRouter(0, this));
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }
}
