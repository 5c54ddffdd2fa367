package com.gallavik.player.photo.thumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.gallavik.xdrop.ThumbListAdapter;
import com.gallavik.xdrop.widget.ScrollListView;

/**
 * The photo viewer's thumbnail strip: a horizontal list of the same photos the pager shows. A
 * tapped thumbnail becomes the selection and is reported to selectListener; any touch on the strip
 * goes to the thumbnail touch listener (so the viewer can keep its controls up).
 */
public class ThumbView extends FrameLayout {

    /** Told which thumbnail was chosen. */
    public interface OnThumbnailSelectListener {
        void onThumbnailSelected(int position);
    }

    public final Context context;
    public final ScrollListView listView;
    public ThumbListAdapter adapter;
    /** An OnThumbnailSelectListener, if the object set here is one. */
    public Object selectListener;
    /** A View.OnTouchListener, if the object set here is one. */
    public Object thumbnailTouchListener;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelection(position);
            if (selectListener instanceof OnThumbnailSelectListener) {
                ((OnThumbnailSelectListener) selectListener).onThumbnailSelected(position);
            }
        }
    };

    public ThumbView(Context context) {
        this(context, null);
    }

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        listView = new ScrollListView(context);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnThumbnailTouchListener(Object listener) {
        thumbnailTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (thumbnailTouchListener instanceof View.OnTouchListener) {
            ((View.OnTouchListener) thumbnailTouchListener).onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Highlights the thumbnail at position and scrolls it into view. */
    public void setSelection(int position) {
        listView.setSelection(position);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
