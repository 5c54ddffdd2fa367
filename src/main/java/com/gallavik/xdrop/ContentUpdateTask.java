/*
 * Runs one of five jobs chosen by type, each split into execute, which gathers data, and onError,
 * which applies it to the bound target using the result, option and param values that execute
 * leaves behind. Type 0 cancels the transfers of a section on a transfer fragment, and type 1
 * reloads photo groups into a PhotoView. Types 2 and 3 build a share message for a receiver or
 * sender result dialog, and any other type reloads video groups into a VideoView. Content errors
 * during loading are caught and turned into empty lists.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Resources;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.photo.PhotoView;
import com.gallavik.xdrop.content.video.VideoView;
import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;
import com.gallavik.xdrop.trans.result.TransResultSenderDialog;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ContentUpdateTask extends BaseTask {

    /**
     * Input flag for type 0, type 1 and the video branch: it is passed to the cancel calls as
     * privilege or triggers a media refresh. For types 2 and 3, execute overwrites it with whether
     * a share dialog can be shown.
     */
    public boolean option;
    public final Object target;   //任务绑定的实例
    /**
     * Holds the LoadCallback or SectionItem passed in; the photo and video branches of onError run
     * it as a Runnable when it is not null, and types 2 and 3 replace it with the share message
     * string.
     */
    public Object param;   //参数
    /**
     * Outcome flag read by onError: for type 0 it means the section should be removed, for 2 and 3
     * that the checked package is installed, and otherwise that external storage is mounted.
     */
    public boolean result;
    /**
     * Selects the job: 0 section cancel, 1 photos, 2 receiver share, 3 sender share, any other
     * value videos.
     */
    public final int type;

    /**
     * Loader constructor for photos or videos: queue is stored as type, bl asks for a media
     * refresh, and result starts false, so a load that fails early reads as not ready.
     */
    public ContentUpdateTask(BaseLoadView view, boolean bl, LoadCallback state, int queue) {
        this.type = queue;
        this.target = view;
        this.option = bl;
        this.param = state;
        this.result = false;
    }

    public ContentUpdateTask(BaseTransFragment fragment, SectionItem item, boolean bl) {
        this.type = 0;
        this.target = fragment;
        this.param = item;
        this.option = bl;
        this.result = false;
    }

    /**
     * Share-message task for a holder whose content is a result dialog; step should be 2 or 3, and
     * option, param and result keep their defaults until execute sets them.
     */
    public ContentUpdateTask(BaseViewHolder holder, int step) {
        this.type = step;
        this.target = holder;
    }

    @Override
    public final void execute() {
        BaseTransFragment fragment;
        ArrayList transfers;
        SectionItem item;
        boolean isPrivilege;
        HomeViewHolder holder;
        switch(this.type) {
            case 0:
                fragment = (BaseTransFragment)this.target;
                transfers = new ArrayList();
                item = (SectionItem)this.param;

                // Only ChildItem entries of the section contribute transfers; other map values are
                // skipped.
                for (BaseException entry : (Collection<BaseException>) item.itemMap.values()) {
                    if (!(entry instanceof ChildItem)) {
                        continue;
                    }
                    ChildItem child = (ChildItem) entry;
                    transfers.add(child.transfer);
                }

                // Set before any cancel call, so onError removes the section even if every
                // cancellation throws, since those exceptions are swallowed.
                this.result = true;
                isPrivilege = this.option;
                // Status 3 cancels each transfer on its own, and status 2 removes the transfers
                // from the fragment and cancels the whole session; any other status cancels
                // nothing, yet the section is still removed later.
                if(item.status == 3) {
                    Iterator iterator = transfers.iterator();

                    while(iterator.hasNext()) {
                        TransferItem transfer = (TransferItem)iterator.next();

                        // Each failure is ignored so one bad transfer does not stop the rest.
                        try {
                            CacheHolder.getInstance().cancelItem(transfer.sessionId, transfer.itemId, transfer.targetId, isPrivilege);
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                } else if(item.status == 2) {
                    fragment.removeTransfers(item.sectionId, transfers);

                    try {
                        CacheHolder cache = CacheHolder.getInstance();
                        cache.cancelSession(item.session.sessionId, item.session.targetId, isPrivilege);
                    } catch (Exception ignored) {
                        ;
                    }
                }
                break;
            case 1:
                boolean privilege = this.option;
                PhotoView view = (PhotoView)this.target;
                // Marks the view as loading; onError clears the flag again.
                view.showEmptyInfo = true;

                try {
                    // The page's content source reads (and keeps) each photo path; a forced
                    // reload drops the kept media first.
                    if (privilege) view.pageConfig.refreshMedia();
                    view.pageConfig.getGroup(ContentType.PHOTO, "items");
                    view.rootContainer = view.pageConfig.getGroup(ContentType.PHOTO, "albums");
                    view.selectedContainer = view.pageConfig.getGroup(ContentType.PHOTO, "date/albums");
                    // Both lists are emptied first so a missing container leaves them empty
                    // instead of holding the previous load.
                    view.albumList.clear();
                    view.cameraList.clear();
                    Context context;
                    List containers;
                    if(view.rootContainer != null) {
                        context = view.context;
                        containers = view.rootContainer.containers;
                        // Albums come from grouping the root containers with the photo type
                        // filter.
                        view.albumList = PrefUtils.groupByFilters(context, (ArrayList)containers, PrefUtils.photoTypeFilter, true, 3);
                    }

                    if(view.selectedContainer != null) {
                        context = view.context;
                        containers = view.selectedContainer.containers;
                        // Date labels are formatted in place on the group's own list, which is
                        // then copied, so cameraList is a separate list.
                        ShareContentUtils.formatDateLabels(context, (ArrayList)containers);
                        view.cameraList = new ArrayList(containers);
                    }

                    // onError shows the lists only when this storage check is true.
                    this.result = GroupFactory.isExternalStorageMounted();
                    Iterator groups = view.albumList.iterator();

                    while(groups.hasNext()) {
                        AppGroup album = (AppGroup)groups.next();
                        // The items of every album and date group are registered with the content
                        // helper.
                        view.contentHelper.register((ArrayList)album.items);
                    }

                    groups = view.cameraList.iterator();

                    while(groups.hasNext()) {
                        AppGroup camera = (AppGroup)groups.next();
                        view.contentHelper.register((ArrayList)camera.items);
                    }
                } catch (ContentException e) {
                    view.rootContainer = null;
                    view.albumList.clear();
                    view.cameraList.clear();
                }
                break;
            case 2:
                holder = (HomeViewHolder)this.target;
                BaseDialogFragment receiverDialog = (TransResultReceiverDialog)holder.content;
                this.result = AppUtils2.isPackageInstalled(receiverDialog.activity, "com.whatsapp");
                this.option = HtmlUtils.canShowShareDialog(((TransResultReceiverDialog)holder.content).activity);
                Resources res = AppContext.instance.getResources();
                this.param = res.getString(R.string.social_share_slogan_msg, new Object[]{FileSizeUtils.formatSize(((TransResultReceiverDialog)holder.content).state.completedSize),"https://play.google.com/store/apps/details?id=com.gallavik.xdrop"});
                break;
            case 3:
                holder = (HomeViewHolder)this.target;
                BaseDialogFragment senderDialog = (TransResultSenderDialog)holder.content;
                this.result = AppUtils2.isPackageInstalled(senderDialog.activity, "com.whatsapp");
                this.option = HtmlUtils.canShowShareDialog(((TransResultSenderDialog)holder.content).activity);
                Resources resources = AppContext.instance.getResources();
                this.param = resources.getString(R.string.social_share_slogan_msg, new Object[]{FileSizeUtils.formatSize(((TransResultSenderDialog)holder.content).state.completedSize),"https://play.google.com/store/apps/details?id=com.gallavik.xdrop"});
                break;
            default:
                boolean videoOption = this.option;
                VideoView videoView = (VideoView)this.target;

                try {
                    int defaultTab = VideoView.DEFAULT_TAB;
                    // A forced reload refreshes the session's media before the groups are read.
                    if (videoOption) videoView.session.refreshMedia();
                    AppGroup dateGroup = videoView.session.getGroup(ContentType.VIDEO, "date/albums");
                    List dateContainers = dateGroup.containers;
                    ShareContentUtils.formatDateLabels(videoView.viewContext, (ArrayList)dateContainers);
                    // videoItems shares the date group's list instead of copying it, unlike
                    // cameraList in the photo branch.
                    videoView.videoItems = dateContainers;
                    AppGroup albumGroup = videoView.session.getGroup(ContentType.VIDEO, "albums");
                    List albumContainers = albumGroup.containers;
                    Iterator albumIterator = albumContainers.iterator();

                    while(albumIterator.hasNext()) {
                        AppGroup album = (AppGroup)albumIterator.next();
                        List items = album.items;
                        // Each album's items are sorted in place with IndexComparator(5) and set
                        // back on the album.
                        Collections.sort(items, new IndexComparator(5));
                        album.setContents(null, (ArrayList)items);
                    }

                    videoView.albumItems = albumContainers;
                    // The albums group is marked loaded only after every album has been sorted.
                    videoView.session.markLoaded(ContentType.VIDEO, "albums");
                } catch (ContentException e) {
                    videoView.albumItems.clear();
                    videoView.videoItems.clear();
                }

                // Unlike the photo branch, result is set outside the try, so it reflects storage
                // state even after a content failure.
                this.result = GroupFactory.isExternalStorageMounted();
                Iterator videoGroups = videoView.albumItems.iterator();

                while(videoGroups.hasNext()) {
                    AppGroup album = (AppGroup)videoGroups.next();
                    videoView.contentHelper.register((ArrayList)album.items);
                }

                videoGroups = videoView.videoItems.iterator();

                while(videoGroups.hasNext()) {
                    AppGroup video = (AppGroup)videoGroups.next();
                    videoView.contentHelper.register((ArrayList)video.items);
                }
        }
    }

    @Override
    public final void onError(Exception e) {
        switch(this.type) {
            case 0:
                // A set option first calls HtmlUtils.refreshState.
                if(this.option) {
                    HtmlUtils.refreshState();
                }
                // When result is set, the section leaves the adapter, the has-items flag follows
                // the remaining section count, and the list is redrawn.
                if(this.result) {
                    BaseTransFragment fragment = (BaseTransFragment)this.target;
                    fragment.adapter.sections.removeSection((SectionItem)this.param);
                    fragment.setHasItems(fragment.adapter.sections.getSectionCount() > 0);
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                PhotoView view1 = (PhotoView)this.target;
                view1.cameraAdapter.setData(view1.cameraList);
                view1.albumAdapter.setData(view1.albumList);
                // Visibility values are the Android View constants: 0 visible, 4 invisible, 8
                // gone. Tab 0 shows the camera list and tab 1 the albums, but only when storage
                // was mounted and at least one list has entries.
                if(this.result && (!view1.albumList.isEmpty() || !view1.cameraList.isEmpty())) {
                    view1.cameraView.setVisibility(view1.currentTab == 0?0:4);
                    view1.albumsView.setVisibility(view1.currentTab == 1?0:4);
                } else {
                    view1.cameraView.setVisibility(4);
                    view1.albumsView.setVisibility(4);
                }

                // Without a forced reload, each view with data returns to its first position.
                if(!this.option) {
                    if(!view1.cameraList.isEmpty()) {
                        view1.cameraView.moveTo(0, false);
                    }

                    if(!view1.albumList.isEmpty()) {
                        view1.albumsView.selectPosition(0);
                    }
                }

                // Example: on tab 1 with no albums, the info layout appears, and its text is
                // chosen by a fresh storage check rather than by result.
                if((view1.currentTab == 0 && view1.cameraList.isEmpty()) || (view1.currentTab == 1 && view1.albumList.isEmpty())) {
                    view1.infoLayout.setVisibility(0);
                    view1.emptyInfoText.setText(GroupFactory.isExternalStorageMounted()?R.string.common_content_no_local_photo_info:R.string.common_content_sdcard_unavailable);
                } else {
                    view1.infoLayout.setVisibility(8);
                }

                view1.progressView.setVisibility(8);
                // The caller's callback in param runs after the progress view is hidden.
                if(this.param != null) {
                    ((Runnable)this.param).run();
                }

                view1.showEmptyInfo = false;
                if(view1.cameraAdapter != null) {
                    List cameraData = view1.cameraAdapter.data;
                    if(cameraData != null && cameraData.size() > 0) {
                        // onItemsLoaded runs only when the camera adapter holds at least one
                        // entry.
                        view1.onItemsLoaded();
                    }
                }
                break;
            case 2:
                HomeViewHolder view = (HomeViewHolder)this.target;
                // Share route in order of preference: a direct text share to the checked package
                // when it is installed, else the share dialog when allowed, else the plain share
                // helper; all use the message built in execute.
                if(this.result) {
                    ShareMethod.shareText(((TransResultReceiverDialog)view.content).activity, "com.whatsapp", (String)this.param, false);
                } else if(this.option) {
                    GroupFactory.showShareDialog(((TransResultReceiverDialog)view.content).activity, (String)this.param, "");
                } else {
                    FileSizeUtils.share((String)this.param);
                }
                break;
            case 3:
                HomeViewHolder view2 = (HomeViewHolder)this.target;
                // Same routing as type 2, using the sender dialog's activity.
                if(this.result) {
                    ShareMethod.shareText(((TransResultSenderDialog)view2.content).activity, "com.whatsapp", (String)this.param, false);
                } else if(this.option) {
                    GroupFactory.showShareDialog(((TransResultSenderDialog)view2.content).activity, (String)this.param, "");
                } else {
                    FileSizeUtils.share((String)this.param);
                }
                break;
            default:
                VideoView view3 = (VideoView)this.target;
                view3.videoAdapter.setData(view3.videoItems);
                view3.albumAdapter.setData(view3.albumItems);
                if(this.result && (!view3.videoItems.isEmpty() || !view3.albumItems.isEmpty())) {
                    view3.videosView.setVisibility(view3.currentTab == 0?0:4);
                    view3.albumsView.setVisibility(view3.currentTab == 1?0:4);
                } else {
                    view3.albumsView.setVisibility(4);
                    view3.videosView.setVisibility(4);
                }

                if(!this.option) {
                    if(!view3.videoItems.isEmpty()) {
                        view3.videosView.moveTo(0, false);
                    }

                    if(!view3.albumItems.isEmpty()) {
                        view3.albumsView.selectPosition(0);
                    }
                }

                if((view3.currentTab == 0 && view3.videoItems.isEmpty()) || (view3.currentTab == 1 && view3.albumItems.isEmpty())) {
                    view3.infoLayout.setVisibility(0);
                    int textRes;
                    // Here the message follows result, so an empty tab reads as no local video
                    // when storage was mounted and as storage unavailable otherwise.
                    if(this.result) {
                        textRes = R.string.common_content_no_local_video_info;
                    } else {
                        textRes = R.string.common_content_sdcard_unavailable;
                    }

                    view3.infoText.setText(textRes);
                } else {
                    view3.infoLayout.setVisibility(8);
                }

                view3.loadingView.setVisibility(8);
                if(this.param != null) {
                    ((Runnable)this.param).run();
                }

                // As in the photo branch, onItemsLoaded needs a non-empty adapter list.
                if(view3.videoAdapter != null) {
                    List videoData = view3.videoAdapter.data;
                    if(videoData != null && videoData.size() > 0) {
                        view3.onItemsLoaded();
                    }
                }
                break;
        }

    }
}
