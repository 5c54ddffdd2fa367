package com.gallavik.xdrop;

import android.widget.TextView;

/**
 * A view holder whose only addition to its base is a title view.
 */
public final class ItemHolder extends ItemViewHolder {

  public TextView titleView;
  /** The song row views of the all-songs list. */
  public TextView nameView;
  public TextView sizeView;
  public TextView detailView;
  public android.view.View bottomLine;
  public String id;
  /** Thumbnail the row asked for: file path and size in pixels. */
  public String thumbPath;
  public int thumbWidth;
  public int thumbHeight;

  /** Records the thumbnail the row shows, so a recycled row can tell it apart. */
  public void bind(String path, int width, int height) {
    this.thumbPath = path;
    this.thumbWidth = width;
    this.thumbHeight = height;
  }
} //End of ItemHolder class
