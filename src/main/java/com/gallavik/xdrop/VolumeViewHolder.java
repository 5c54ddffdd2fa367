package com.gallavik.xdrop;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Views of one storage volume row of the files page. */
public final class VolumeViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView descriptionText;
    public ProgressBar progressBar;
}
