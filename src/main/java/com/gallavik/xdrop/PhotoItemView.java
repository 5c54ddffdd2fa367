package com.gallavik.xdrop;

import android.widget.FrameLayout;
public class PhotoItemView extends FrameLayout {
}
