package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerActivity;

/** Next button of the player screen: plays the item after the current one. */
public class VideoNextClickListener implements View.OnClickListener {

    private final VideoPlayerActivity activity;

    public VideoNextClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        playAt(activity, activity.selectedIndex + 1);
    }

    /**
     * Makes item index of the container the selected one and plays it: title, playlist mark and
     * prev / next buttons follow. An index outside the list does nothing.
     */
    public static void playAt(VideoPlayerActivity activity, int index) {
        if (activity.itemContainer == null || index < 0 || index >= activity.itemContainer.getItemCount()) {
            return;
        }
        Object item = activity.itemContainer.getItems().get(index);
        if (!(item instanceof ContentItem)) {
            return;
        }
        activity.selectedIndex = index;
        activity.selectedItem = (ContentItem) item;
        if (activity.titleText != null) {
            activity.titleText.setText(activity.selectedItem.getName());
        }
        if (activity.playlistAdapter != null) {
            activity.playlistAdapter.selectedItem = activity.selectedItem;
            activity.playlistAdapter.notifyDataSetChanged();
        }
        activity.updateNavButtons();
        activity.playItem(activity.selectedItem, 0);
    }
}
