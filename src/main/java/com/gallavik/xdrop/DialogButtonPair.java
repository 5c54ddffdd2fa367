/*
 * Item view holder that also keeps a dialog's positive and negative buttons.
 */
package com.gallavik.xdrop;

import android.widget.Button;

public final class DialogButtonPair extends ItemViewHolder {
    public Button positiveButton;
    public Button negativeButton;
}
