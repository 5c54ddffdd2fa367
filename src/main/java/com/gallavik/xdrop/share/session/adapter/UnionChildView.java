/*
 * Row view for child items of a session list that holds two layouts behind ViewStubs, a file row
 * and a photo row, and shows one at a time. bindItem hides whichever rows are inflated, then
 * handles a MediaItem: the photo row is used when its file type is PHOTO, and the file row
 * otherwise. The chosen row is inflated on first use, given the ItemInfo and made visible, and
 * showingItem points to it. The photos-per-row count is kept here and pushed to the photo row
 * whenever that row exists.
 */
package com.gallavik.xdrop.share.session.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.gallavik.xdrop.BrowserFileType;
import com.gallavik.xdrop.FileRowView;
import com.gallavik.xdrop.ItemInfo;
import com.gallavik.xdrop.ItemView;
import com.gallavik.xdrop.ListItem;
import com.gallavik.xdrop.MediaItem;
import com.gallavik.xdrop.PhotoRowView;
import com.gallavik.xdrop.R;

public class UnionChildView extends LinearLayout {

    /**
     * Defaults to 3. Used until the photo row exists, and reapplied on every photo bind.
     */
    public int  rowPhotoCount = 3;
    public View loadingView;
    public ViewStub fileStub;
    public ViewStub photoStub;

    public FileRowView fileRowView;
    public PhotoRowView photoRowView;
    public ItemView showingItem;

    /**
     * Once the photo row is inflated, its own count is returned instead of the local one.
     */
    public int getRowPhotoCount() {
        if(photoRowView!=null) {
            return photoRowView.rowPhotoCount;
        }
        return rowPhotoCount;
    }
    public UnionChildView(Context context) {
        super(context);
        initView(context);
    }

    public ItemView getShowingItemView() {
        return showingItem;
    }

    public final void initView(Context context) {
        setOrientation(VERTICAL);

        // The same horizontal padding goes on both sides, with none at top and bottom.
        int padding = context.getResources().getDimensionPixelSize(2131034395);
        setPadding(padding, 0, padding, 0);

        // Inflating with this as the root attaches the layout here and returns this view, so the
        // lookups below search its new children.
        View content = View.inflate(context, 2131361990, this);

        loadingView = content.findViewById(R.id.img_loading);

        fileStub = (ViewStub) content.findViewById(R.id.file_view_stub);
        photoStub = (ViewStub) content.findViewById(R.id.photo_view_stub);
    }

    public void setRowPhotoCount(int rowPhotoCount) {
        this.rowPhotoCount = rowPhotoCount;
        if(this.photoRowView!=null) {
            this.photoRowView.setRowPhotoCount(this.rowPhotoCount);
        }
    }

    public void setLoadingVisible(boolean loadingVisible) {
        if (loadingView != null) {
            loadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        }
    }

    public UnionChildView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * An item that is not a MediaItem leaves every row hidden and showingItem unchanged, still
     * pointing to a row that is now hidden.
     */
    public void bindItem(ListItem item, ItemInfo origin) {

        if(fileRowView != null){
            fileRowView.rootView.setVisibility(GONE);
        }

        if(photoRowView != null){
            photoRowView.rootView.setVisibility(GONE);
        }
        if(item instanceof MediaItem) {
            BrowserFileType ft = ((MediaItem)item).getFileType();
            if(ft == BrowserFileType.PHOTO) {
                if(photoRowView == null) {
                    // A ViewStub can be inflated only once. The null check makes sure each stub is
                    // inflated at most one time per view.
                    View v = photoStub.inflate();
                    photoRowView = new PhotoRowView(getContext(), v);
                }
                showingItem = photoRowView;
                showingItem.itemInfo = origin;
                showingItem.rootView.setVisibility(VISIBLE);
                // Reapplied on every photo bind so that the row matches any count set while a file
                // row was showing.
                photoRowView.setRowPhotoCount(rowPhotoCount);
            }else {
                if(fileRowView == null) {
                    View v = fileStub.inflate();
                    fileRowView = new FileRowView(getContext(), v);
                }
                showingItem = fileRowView;
                showingItem.itemInfo = origin;
                showingItem.rootView.setVisibility(VISIBLE);

                // Switching to the file row clears the tags on the photo row's image slots, up to
                // rowPhotoCount. If the count exceeds the array, the method returns at the array
                // end. For example, a count of 4 with 3 views clears indices 0 to 2 and stops.
                if(photoRowView!=null && photoRowView.photoViews!=null) {
                    for (int i = 0; i < photoRowView.rowPhotoCount; i++) {
                        if (i >= photoRowView.photoViews.length) {
                            return;
                        }
                        photoRowView.photoViews[i].setTag(null);
                    }
                }
            }
        }
    }
}
