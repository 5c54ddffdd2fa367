/*
 * Holds a photo pager, its adapter and listener, an offscreen page limit of three, and a page
 * change listener.
 */
package com.gallavik.xdrop;

import com.gallavik.player.photo.PhotoViewPager;

public final class PhotoPagerController {
    public PhotoPagerAdapter loader;
    public PhotoViewPager viewPager;
    public ConfirmListener listener;
    public int offscreenPageLimit = 3;
    public final PageChangeListener pageChangeListener = new PageChangeListener(2, this);
}
