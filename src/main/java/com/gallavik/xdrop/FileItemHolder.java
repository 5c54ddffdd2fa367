/*
 * Row holder that adds a title view and a content category.
 */
package com.gallavik.xdrop;

import android.widget.TextView;

public final class FileItemHolder extends ItemViewHolder {
  public TextView titleView;
  public ContentType category;
}
