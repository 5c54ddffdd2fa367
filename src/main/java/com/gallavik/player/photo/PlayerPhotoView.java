package com.gallavik.player.photo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gallavik.player.photo.photoview.PhotoView;
import com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView;
import com.gallavik.xdrop.BaseRequest;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ItemClickListener;
import com.gallavik.xdrop.LoadFailureHandler;
import com.gallavik.xdrop.PhotoLoadCallback;
import com.gallavik.xdrop.PhotoComponent;
import com.gallavik.xdrop.PhotoLoadListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ViewItem;

import java.io.File;

/**
 * One page of the photo viewer. A still image is decoded and zoomed by a
 * SubsamplingScaleImageView; an animated GIF, and any image that view cannot decode, goes to the
 * full PhotoView through the data source's image loader, which also shows a quick first picture
 * while the large decode runs when firstLoadThumbnail is set. The page is tagged with a ViewItem
 * holding its item, so a long click can tell which photo was pressed.
 */
public class PlayerPhotoView extends FrameLayout implements LoadFailureHandler {
    public final SubsamplingScaleImageView scaleView;
    public final PhotoView fullPhotoView;
    public final ProgressBar loadingView;
    public boolean firstLoadThumbnail;
    public boolean showLoadingView = true;
    public PhotoLoadListener photoPlayerListener;
    public PhotoLoadCallback loadCallback;
    public BaseRequest dataSource;
    public int position = -1;
    public String path;

    public PlayerPhotoView(Context context) {
        this(context, null);
    }

    public PlayerPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullPhotoView = new PhotoView(context);
        fullPhotoView.setVisibility(View.GONE);
        addView(fullPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scaleView = new SubsamplingScaleImageView(context);
        addView(scaleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Load failures come back through the view's image event listener.
        scaleView.onImageEventListener = new ItemClickListener(0, this);
        scaleView.readyListener = new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                // The decoded image replaces the quick first picture.
                if (!isGif(path)) {
                    fullPhotoView.setVisibility(View.GONE);
                }
            }
        };
    }

    public PhotoView getFullPhotoView() {
        return fullPhotoView;
    }

    public SubsamplingScaleImageView getScaleView() {
        return scaleView;
    }

    public void setFirstLoadThumbnail(boolean firstLoadThumbnail) {
        this.firstLoadThumbnail = firstLoadThumbnail;
    }

    public void setPhotoPlayerListener(PhotoLoadListener listener) {
        this.photoPlayerListener = listener;
    }

    public void setShowLoadingView(boolean show) {
        this.showLoadingView = show;
        if (!show) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows the item on page position of source; long clicks on the image go to longClickListener. */
    public void setData(BaseRequest source, int position, PhotoLoadCallback callback, View.OnLongClickListener longClickListener) {
        this.dataSource = source;
        this.position = position;
        this.loadCallback = callback;
        Object item = source.getItem(position);
        ViewItem tag = new ViewItem();
        tag.position = position;
        tag.view = this;
        tag.tag = item;
        setTag(tag);
        setTag(R.id.common_tag_first, position);
        fullPhotoView.setTag(R.id.common_tag_first, position);
        scaleView.setOnLongClickListener(longClickListener);
        fullPhotoView.setOnLongClickListener(longClickListener);
        path = item instanceof ContentItem2 ? ((ContentItem2) item).path : null;
        if (TextUtils.isEmpty(path)) {
            scaleView.setVisibility(View.GONE);
            return;
        }
        if (showLoadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (isGif(path)) {
            scaleView.setVisibility(View.GONE);
            showInPhotoView();
            return;
        }
        scaleView.setVisibility(View.VISIBLE);
        if (firstLoadThumbnail) {
            showInPhotoView();
        }
        scaleView.setImage(toUri(path));
    }

    /** The large decode failed: the page falls back to the image loader. */
    @Override
    public void handleFailure() {
        scaleView.setVisibility(View.GONE);
        showInPhotoView();
        loadingView.setVisibility(View.GONE);
    }

    private void showInPhotoView() {
        fullPhotoView.setVisibility(View.VISIBLE);
        PhotoComponent component = dataSource == null ? null : dataSource.component;
        if (component != null) {
            component.load(path).into(fullPhotoView);
        } else {
            fullPhotoView.setImageURI(toUri(path));
        }
        if (isGif(path)) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public static boolean isGif(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    public static Uri toUri(String path) {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
