package com.gallavik.xdrop;

import android.view.View;
import android.widget.AdapterView;

import com.gallavik.player.video.VideoPlayerActivity;

/** A row of the speed list: the playing item goes on at that speed. */
public class VideoSpeedItemClickListener implements AdapterView.OnItemClickListener {

    private final VideoPlayerActivity activity;

    public VideoSpeedItemClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.applySpeed(activity.selectedIndex, position);
    }
}
