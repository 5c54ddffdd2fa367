package com.gallavik.xdrop;

import android.widget.TextView;

/**
 * A view holder whose only addition to its base is a title view.
 */
public final class ItemHolder extends ItemViewHolder {

  public TextView titleView;
} //End of ItemHolder class
