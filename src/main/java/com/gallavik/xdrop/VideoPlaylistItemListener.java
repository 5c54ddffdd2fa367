/*
 * Looks up the tapped item's position with indexOf, which compares by equals, and closes the
 * playlist. It then plays the item through playAt only when the item is found and is not already
 * selected.
 */
package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** A video tapped in the player's playlist: it plays and the playlist closes. */
public class VideoPlaylistItemListener {

    private final VideoPlayerActivity activity;

    public VideoPlaylistItemListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(ContentItem item) {
        if (activity.itemContainer == null || item == null) {
            return;
        }
        int index = activity.itemContainer.getItems().indexOf(item);
        ViewUtils.hide(activity.playlistView);
        // Tapping the item that is already playing only closes the list.
        if (index >= 0 && index != activity.selectedIndex) {
            VideoNextClickListener.playAt(activity, index);
        }
    }
}
