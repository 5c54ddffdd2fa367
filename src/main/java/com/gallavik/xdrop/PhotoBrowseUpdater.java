/*
 * Finishes setting up a photo browser screen once loading ends, in one of two modes fixed by the
 * constructor. Mode 0 either shows a no-photo message, or fills the pager and thumbnail strip from
 * the activity's items, opens the selected photo and schedules a follow-up update. It always shows
 * the controls and hides the loading view. Mode 1 only hides the thumbnail strip and header. The
 * exception passed to onResult is not read.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

import com.gallavik.player.photo.thumb.ThumbView;
import com.gallavik.xdrop.content.photo.PhotoBrowseActivity;
import com.gallavik.xdrop.widget.ScrollListView;

import java.util.ArrayList;

public final class PhotoBrowseUpdater extends ErrorCallback {
    /**
     * 0 from the two-argument constructor, 1 from the single-argument one.
     */
    public final int kind;
    public final PhotoBrowseActivity activity;

    public PhotoBrowseUpdater(PhotoBrowseActivity activity, AppListAdapter appListAdapter) {
        this.kind = 0;
        this.activity = activity;
    }

    @Override
    public final void onResult(Exception exception) {
        switch (kind) {
            case 0: {
                PhotoBrowseActivity activity = this.activity;
                activity.thumbView.selectListener = activity.menuClickListener;
                if (activity.selectedItem == null) {
                    // With no selected photo, the message tells the user apart whether photos are
                    // missing or external storage is unmounted.
                    activity.infoText.setText(AppUtils.isExternalStorageMounted() ? R.string.common_content_no_local_photo_info : R.string.common_content_sdcard_unavailable);
                    activity.infoView.setVisibility(View.VISIBLE);
                    activity.pagerController.viewPager.setVisibility(View.GONE);
                    activity.thumbView.setVisibility(View.GONE);
                    activity.headerView.setVisibility(View.GONE);
                } else {
                    activity.infoView.setVisibility(View.GONE);
                    activity.thumbView.setVisibility(View.VISIBLE);
                    activity.pathText.setText(activity.selectedItem.path);
                    // An empty item list leaves the current pager and thumbnail adapters in place.
                    if (!activity.items.isEmpty()) {
                        ArrayList items = activity.items;
                        if (activity.component == null) {
                            // The photo component is created once per activity and reused on later
                            // results.
                            activity.component = SizeFormatter.createPhotoComponent(activity);
                        }
                        PhotoComponent component = activity.component;
                        // One data source backs both the pager and the thumbnail list, so both
                        // show the same items in the same order.
                        ItemListHolder dataSource = new ItemListHolder(component);
                        dataSource.items = items;
                        PhotoPagerController controller = activity.pagerController;
                        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
                        adapter.firstLoadThumbnail = false;
                        controller.loader = adapter;
                        adapter.firstLoadThumbnail = false;
                        adapter.playerListener = controller.listener;
                        adapter.dataSource = dataSource;
                        adapter.notifyDataSetChanged();
                        controller.viewPager.setAdapter(controller.loader);
                        TaskExecutor.execute(new UiTask(14, controller));
                        ThumbView thumbView = activity.thumbView;
                        Context context = thumbView.context;
                        ThumbListAdapter adapter2 = new ThumbListAdapter(context);
                        thumbView.adapter = adapter2;
                        ScrollListView listView = adapter2.listView = thumbView.listView;
                        adapter2.items = dataSource;
                        listView.setAdapter(adapter2);
                        thumbView.listView.setOnItemClickListener(thumbView.itemClickListener);
                        thumbView.setSelection(0);
                    }
                    // Jumps to the selected photo's position without animation; the delayed task
                    // gets the same index.
                    int indexOf = activity.items.indexOf(activity.selectedItem);
                    activity.pagerController.viewPager.setCurrentItem(indexOf, false);
                    TaskExecutor.executeDelayed(new ViewUpdateCallback(indexOf, 0, this), 1L);
                }
                activity.showControls();
                activity.loadingView.setVisibility(View.GONE);
                return;
            }
            default: {
                PhotoBrowseActivity activity = this.activity;
                // INVISIBLE keeps the views' layout space, unlike the GONE used in mode 0.
                activity.thumbView.setVisibility(View.INVISIBLE);
                activity.headerView.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }

    public PhotoBrowseUpdater(PhotoBrowseActivity activity) {
        this.kind = 1;
        this.activity = activity;
    }
}
