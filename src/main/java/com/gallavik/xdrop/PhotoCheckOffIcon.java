/*
 * Item view holder variant that shows photo_check_off as its unchecked icon.
 */
package com.gallavik.xdrop;

public final class PhotoCheckOffIcon extends ItemViewHolder {

    @Override
    public final int getUncheckedIconRes() {
        return R.drawable.photo_check_off;
    }
}
