package com.gallavik.xdrop;

import com.gallavik.player.photo.PhotoViewPager;

/**
 * Holds the pager state. The offscreen limit defaults to 3 pages.
 */
public final class PhotoPagerController {
    public PhotoPagerAdapter loader;
    public PhotoViewPager mViewPager;
    public PhotoLoadListener mPhotoLoadListener;
    public int mOffscreenPageLimit = 3;
    public final PageChangeListener pageChangeHandler = new PageChangeListener(2, this);
}
