/*
 * Backs a ViewPager whose pages come from dataSource in three bands. Prebuilt views from
 * dataSource.views come first, then one PlayerPhotoView per photo item, then footer views from
 * extraViews. The adapter passes itself to each photo view as callback and long-click listener. A
 * long press on a file item opens a menu in the hosting PhotoBrowseActivity. destroyItem stops the
 * image load of a photo page before its view is removed.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.gallavik.player.photo.PlayerPhotoView;
import com.gallavik.player.photo.photoview.PhotoView;
import com.gallavik.xdrop.content.photo.PhotoBrowseActivity;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends PagerAdapter implements PhotoLoadCallback, View.OnLongClickListener {

    public BaseRequest dataSource;
    /**
     * Copied into each new PlayerPhotoView when it is created, so changing it affects only pages
     * built afterwards.
     */
    public boolean firstLoadThumbnail;
    /**
     * Given to new photo views, and also the route onLongClick uses to reach the activity that
     * shows the menu.
     */
    public PhotoLoadListener playerListener;

    @Override
    public final void destroyItem(ViewGroup parent, int position, Object object) {
        if (object instanceof PlayerPhotoView) {
            PlayerPhotoView view = (PlayerPhotoView) object;
            PhotoComponent g = Glide.with(view.getContext());
            PhotoView pv = view.getFullPhotoView();
            g.getClass();
            // Clearing the Glide target cancels any pending load for the full-size view and frees
            // what it holds before the page leaves the container.
            g.clear(new PhotoClearTarget(pv));
            view.getFullPhotoView().getTag(R.id.common_tag_first);
        }

        parent.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // A null dataSource gives zero pages, so ViewPager never calls instantiateItem in that
        // state.
        return dataSource == null ? 0 : dataSource.getCount();
    }

    @Override
    public final int getItemPosition(Object object) {
        if (object instanceof View) {
            View view = (View) object;
            Object obj = view.getTag(R.id.common_tag_first);
            // A view tagged -1 returns -2, PagerAdapter.POSITION_NONE, so ViewPager drops and
            // rebuilds that page on the next notifyDataSetChanged; any other view keeps the
            // default answer.
            if (obj instanceof Integer && ((Integer) obj).intValue() == -1) {
                return -2;
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Positions map to bands in order. With 1 cached view and 3 items, position 0 is cached, 1
        // to 3 are photos, and 4 is extraViews[4 - 1 - 3] = extraViews[0].
        if (position < this.dataSource.views.size()) {
            View cached = (View) this.dataSource.views.get(position);
            container.addView(cached);
            return cached;
        }

        BaseRequest req = this.dataSource;
        // Assumes dataSource is an ItemListHolder; any other BaseRequest makes this cast throw.
        ItemListHolder listReq = (ItemListHolder) req;
        if (position < req.views.size() + (listReq.items == null ? 0 : listReq.items.size())) {
            PlayerPhotoView photoView = new PlayerPhotoView(container.getContext());
            photoView.setFirstLoadThumbnail(this.firstLoadThumbnail);
            if (this.playerListener != null) {
                photoView.setPhotoPlayerListener(this.playerListener);
            }
            photoView.setShowLoadingView(false);
            // Index 0 inserts the photo page before the container's existing children, so it is
            // drawn beneath them.
            container.addView(photoView, 0);
            // The adapter is passed twice because it serves both as PhotoLoadCallback and as
            // View.OnLongClickListener.
            photoView.setData(this.dataSource, position, this, this);
            return photoView;
        }

        BaseRequest req2 = this.dataSource;
        ArrayList views = req2.extraViews;
        // Subtracting the cached views and then the item count turns the pager position into an
        // index into extraViews.
        int footerIndex = position - req2.views.size();
        ItemListHolder listReq2 = (ItemListHolder) req2;
        int offset = listReq2.items != null ? listReq2.items.size() : 0;
        View footer = (View) views.get(footerIndex - offset);
        container.addView(footer);
        return footer;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Every page object returned by instantiateItem is the view itself, so identity is enough.
        return view == object;
    }

    @Override
    public final boolean onLongClick(View view) {
        PhotoLoadListener listener = this.playerListener;
        if (listener == null) {
            return false;
        }

        // Assumes the listener is a ConfirmListener whose activity is a PhotoBrowseActivity.
        PhotoBrowseActivity act = (PhotoBrowseActivity) ((ConfirmListener) listener).activity;

        // A finished activity or a view with no parent view ends here without consuming the long
        // press.
        if (AppUtils.isActivityGone(act) || !(view.getParent() instanceof View)) {
            return false;
        }

        // The file is found through the parent view's tag, a ViewItem whose tag must be a
        // FileItem; anything else returns false.
        Object parent = ((View) view.getParent()).getTag();
        if (!(parent instanceof ViewItem)) {
            return false;
        }

        Object obj = ((ViewItem) parent).tag;
        if (!(obj instanceof FileItem)) {
            return false;
        }

        FileItem item = (FileItem) obj;
        // The 100 ms vibration confirms the long press just before the menu opens.
        AndroidUtils.vibrate(100L);

        int noValue = PhotoBrowseActivity.NO_VALUE;
        act.getClass();
        new MenuPopup(act).showMenu(act, item);
        // Returning true consumes the long press, but only when the menu was actually shown.
        return true;
    }
}
