package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one device row of the history and the device it shows. */
public final class HistoryUserHolder {
    public View userView;
    public ImageView userIcon;
    public TextView userName;
    public TextView userTime;
    public PeerInfo2 peer;
}
