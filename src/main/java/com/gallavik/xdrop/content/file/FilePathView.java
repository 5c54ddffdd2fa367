package com.gallavik.xdrop.content.file;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.DispatchRunnable;
import com.gallavik.xdrop.PathCrumbClickListener;
import com.gallavik.xdrop.TaskExecutor;

/**
 * Breadcrumb bar of a folder list: one crumb per folder from the root to the folder shown.
 * Tapping a crumb trims the crumbs after it and opens its folder (through pathListener, or the
 * navigator when there is none).
 */
public class FilePathView extends FrameLayout {
    public final HorizontalScrollView scrollView;
    public final LinearLayout pathContainer;
    /** A ConfirmListener whose openPath opens a tapped crumb; may stay null. */
    public Object pathListener;
    /** Opens a tapped crumb when pathListener is null. */
    public FileView navigator;
    public Object pathItem;

    public FilePathView(Context context) {
        this(context, null);
    }

    public FilePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        pathContainer = new LinearLayout(context);
        pathContainer.setOrientation(LinearLayout.HORIZONTAL);
        pathContainer.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(pathContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final LinearLayout getLinearLayout() {
        return pathContainer;
    }

    /** Adds a crumb for path at the end and scrolls to it. */
    public final void addPath(String label, final String path) {
        final int index = pathContainer.getChildCount();
        TextView crumb = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        crumb.setPadding(pad, pad, pad, pad);
        crumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        crumb.setTextColor(index == 0 ? Color.rgb(0x17, 0x77, 0xF3) : Color.DKGRAY);
        crumb.setText(index == 0 ? label : "> " + label);
        crumb.setTag(path);
        final PathCrumbClickListener trim = new PathCrumbClickListener(this, index + 1, path);
        crumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trim.onClick(v);
                if (pathListener == null && navigator != null) {
                    navigator.openPath(path);
                }
            }
        });
        pathContainer.addView(crumb);
        TaskExecutor.mainHandler.post(new DispatchRunnable(7, this));
    }
}
