/*
 * Handles a tap on one breadcrumb of a FilePathView. It trims the crumbs from the tapped index
 * onward and then asks the path listener to open that crumb's path.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.file.FilePathView;

public final class PathCrumbClickListener implements View.OnClickListener {
    public final int index;
    public final String path;
    public final FilePathView pathView;

    public PathCrumbClickListener(FilePathView filePathView, int i, String str) {
        pathView = filePathView;
        index = i;
        path = str;
    }

    @Override
    public final void onClick(View view) {
        FilePathView filePathView = pathView;
        // This runs only when index is below the child count. With 5 crumbs and index 2, it
        // removes 5 - 2 = 3 views (positions 2, 3 and 4) and keeps 2. The tapped crumb itself is
        // removed too.
        if ((filePathView.pathContainer.getChildCount() - 1) - index >= 0) {

            int fromIndex = index;
            int childCount2 = filePathView.pathContainer.getChildCount() - fromIndex;
            filePathView.pathContainer.removeViews(fromIndex, childCount2);
        }
        // With no listener set, the crumbs are still trimmed but no path is opened.
        ConfirmListener fileSelectListener = (ConfirmListener) filePathView.pathListener;
        if (fileSelectListener != null) {
            fileSelectListener.openPath(path);
        }
    }
}
