/*
 * Item view holder whose unchecked-state icon is the photo_check_off drawable.
 */
package com.gallavik.xdrop;

/**
 * 未选择状态图标
 */
public final class PhotoCheckOffIcon2 extends ItemViewHolder {
    @Override
    public final int getUncheckedIconRes() {
        return R.drawable.photo_check_off;
    }
}
