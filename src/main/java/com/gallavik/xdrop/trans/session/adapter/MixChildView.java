/*
 * Renders one child row of a transfer session list as either a photo grid or a generic transfer
 * row, chosen per item. Construction inflates the shared child layout into this vertical
 * LinearLayout and keeps its two ViewStubs. bindItem then hides both holders, lazily inflates the
 * one matching the item's content type, hands it the listener and records it as showingItemView.
 * The photo column count is kept in rowPhotoCount until the photo holder exists; after that, the
 * holder's own photosPerRow is the value read and written.
 */
package com.gallavik.xdrop.trans.session.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.PhotoItemView;
import com.gallavik.xdrop.BaseItemView;
import com.gallavik.xdrop.ChildItem;
import com.gallavik.xdrop.TransChildHolder;
import com.gallavik.xdrop.TransListener;
import com.gallavik.xdrop.BaseException;

public class MixChildView extends LinearLayout {

    public View footerMarginView;
    public ViewStub commonViewStub;
    public TransChildHolder commonItemView;
    public ViewStub photoViewStub;
    public PhotoItemView photoItemView;

    public BaseItemView showingItemView;
    /**
     * Column count applied to the photo holder each time a photo item is bound and by
     * setRowPhotoCount; it is read back only while no photo holder exists.
     */
    public int rowPhotoCount = 3;

    public MixChildView(Context context) {
        super(context);

        initView(context);
    }

    public MixChildView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Both constructors call this. View.inflate with this view as root attaches the layout here,
     * so the lookups search this view's subtree. Padding is the common_15 dimension on left and
     * right only.
     */
    public final void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        Resources resources = context.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.common_15);
        this.setPadding(margin, 0, margin, 0);

        View itemView = View.inflate(context, R.layout.share_session_list_child_item, this);
        footerMarginView = itemView.findViewById(R.id.footer_margin_view);
        commonViewStub = itemView.findViewById(R.id.trans_child_common_view_stub);
        photoViewStub = itemView.findViewById(R.id.trans_child_photo_view_stub);
    }

    /**
     * Hiding both holders first leaves at most one visible after binding. An item that is not a
     * ChildItem leaves both hidden and showingItemView unchanged.
     */
    public final void bindItem(BaseException item, TransListener listener) {
        // hide both holder views
        if (commonItemView != null) {
            commonItemView.setVisibility(GONE);
        }
        if (photoItemView != null) {
            photoItemView.setVisibility(GONE);
        }

        if (item instanceof ChildItem) {
            ContentType contentType = ((ChildItem)item).transfer.getContentType();
            if (contentType == ContentType.PHOTO) {
                // photo item view
                if (photoItemView == null) {
                    // A ViewStub can be inflated only once, so the null check limits this to the
                    // first photo item; later binds reuse the built holder.
                    View stubView = photoViewStub.inflate();
                    PhotoItemView photoView = new PhotoItemView(this.getContext(), stubView);
                    photoView.photosPerRow = 3;
                    photoView.photoWidth = 0;
                    photoView.photoMargin = 0;
                    photoView.rootView = stubView.findViewById(R.id.trans_child_photo_view);
                    photoView.titleView = photoView.rootView.findViewById(R.id.photo_title_view);
                    photoView.titleText = (TextView) photoView.rootView.findViewById(R.id.photo_title);
                    photoView.totalInfoText = (TextView) photoView.rootView.findViewById(R.id.photo_total_info);
                    photoView.bottomMarginView = photoView.rootView.findViewById(R.id.photo_bottom_margin);
                    photoView.topLineView = photoView.rootView.findViewById(R.id.photo_top_line);
                    photoView.topMarginView = photoView.rootView.findViewById(R.id.photo_top_margin);
                    photoView.childGroup = (LinearLayout) photoView.rootView.findViewById(R.id.photo_child_group);
                    photoView.initViews();
                    photoItemView = photoView;
                }
                showingItemView = photoItemView;
                photoItemView.listener = listener;
                photoItemView.setVisibility(VISIBLE);
                // The 3 set during construction is only a starting value; this replaces it with
                // rowPhotoCount, for example 4 after setRowPhotoCount(4).
                photoItemView.setPhotosPerRow(rowPhotoCount);
            } else {
                // other common item view
                if (commonItemView == null) {
                    commonItemView = new TransChildHolder(this.getContext(), commonViewStub.inflate());
                }
                showingItemView = commonItemView;
                commonItemView.listener = listener;
                commonItemView.setVisibility(VISIBLE);

                // Clears the tags on the hidden photo cells so they hold none from an earlier
                // photo bind. The loop runs to photosPerRow but stops at the array length, so with
                // 4 per row and 3 cells only indices 0 to 2 are cleared.
                if (photoItemView != null && photoItemView.itemViews != null) {
                    for (int i = 0; i < photoItemView.photosPerRow; i++) {
                        if (i >= photoItemView.itemViews.length) {
                            break;
                        }
                        photoItemView.itemViews[i].setTag(null);
                    }
                }
            }
        }
    }

    public BaseItemView getShowingItemView() {
        return showingItemView;
    }

    /**
     * Once the photo holder exists its photosPerRow is the answer; before that it is the stored
     * field.
     */
    public int getRowPhotoCount() {
        if (photoItemView != null) {
            return photoItemView.photosPerRow;
        } else {
            return rowPhotoCount;
        }
    }

    public void setRowPhotoCount(int rowPhotoCount) {
        this.rowPhotoCount = rowPhotoCount;
        if (photoItemView != null) {
            photoItemView.setPhotosPerRow(rowPhotoCount);
        }
    }
}
