package com.gallavik.xdrop;

/**
 * The load callback a PlayerPhotoView holds (setData; PhotoPagerAdapter passes itself); it declares no methods.
 */
public interface PhotoLoadCallback {
}
