/*
 * Draws one row of photo cells for a session. initViews points the adapter's names at the layout's
 * views, and buildCells fills childGroup with photosPerRow equal cells, each a thumbnail, a bottom
 * bar and two corner marks found later by id. bindIcon and bindSelection fill a cell from its
 * ChildItem; onDataChanged finds a changed photo's cell by its index in photos, so photos must
 * list the row's items in cell order.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Observable;

/**
 * One row of photo cells in the session list (photosPerRow cells, each a thumbnail with a state
 * mark: a bar while moving, a tick when done, a cross when failed). The row observes its photos
 * and redraws the marks when one of them changes.
 */
public final class PhotoItemView extends BaseItemView {
    /**
     * The wanted cell count; buildCells copies it into columnCount on every rebuild.
     */
    public int photosPerRow = 3;
    public int columnCount = 3;
    public int photoWidth;
    public int photoMargin;
    public View rootView;
    public View root;
    public View titleView;
    public TextView titleText;
    public TextView sizeText;
    public TextView totalInfoText;
    public View bottomMarginView;
    public View bottomDivider;
    public View topLineView;
    public View topDivider;
    public View topMarginView;
    public View checkView;
    public LinearLayout childGroup;
    public View[] itemViews;
    public View[] cells;
    /** The photos this row shows, first to last cell. */
    public List<BaseException> photos;

    public PhotoItemView(Context context, View view) {
        super(context, view);
    }

    /** Builds the cells into childGroup and links the names the adapter reads. */
    public final void initViews() {
        contentView = rootView != null ? rootView : view;
        root = contentView;
        topDivider = topLineView;
        bottomDivider = bottomMarginView;
        sizeText = titleText;
        checkView = topMarginView;
        buildCells();
    }

    public final void setPhotosPerRow(int count) {
        // A rebuild discards every cell, so it runs only for a positive count that differs or when
        // the cells don't match it; e.g. going from 3 to 4 rebuilds, while 3 to 3 with three built
        // cells returns.
        if (count <= 0 || (count == photosPerRow && itemViews != null && itemViews.length == count)) {
            return;
        }
        photosPerRow = count;
        buildCells();
    }

    private void buildCells() {
        columnCount = photosPerRow;
        // With no group there is nowhere to put cells; empty arrays make onDataChanged's index
        // check drop every change.
        if (childGroup == null) {
            itemViews = new View[0];
            cells = itemViews;
            return;
        }
        childGroup.removeAllViews();
        childGroup.setOrientation(LinearLayout.HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int margin = photoMargin > 0 ? photoMargin : (int) (2 * density);
        // Each cell takes an equal share of the screen width: 1080 px over 3 cells is 360 px, and
        // with density 3 the default margin is 6 px, so cells are 348 px tall unless photoWidth is
        // set.
        int width = context.getResources().getDisplayMetrics().widthPixels / Math.max(1, photosPerRow);
        int size = photoWidth > 0 ? photoWidth : width - 2 * margin;
        itemViews = new View[photosPerRow];
        for (int i = 0; i < photosPerRow; i++) {
            FrameLayout cell = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            icon.setId(R.id.item_icon);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setId(R.id.child_item_progress);
            bar.setMax(100);
            // A 4 dp bar on the bottom edge; with max 100 its progress is a percentage.
            cell.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (4 * density), Gravity.BOTTOM));
            ImageView done = new ImageView(context);
            done.setId(R.id.child_item_send_finish);
            done.setImageResource(android.R.drawable.checkbox_on_background);
            int mark = (int) (20 * density);
            cell.addView(done, new FrameLayout.LayoutParams(mark, mark, Gravity.END | Gravity.BOTTOM));
            ImageView error = new ImageView(context);
            error.setId(R.id.child_item_error);
            error.setImageResource(android.R.drawable.ic_delete);
            cell.addView(error, new FrameLayout.LayoutParams(mark, mark, Gravity.END | Gravity.BOTTOM));
            // Width 0 with weight 1 splits childGroup's width evenly among the cells; size sets
            // only the height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
            lp.setMargins(margin, margin, margin, margin);
            childGroup.addView(cell, lp);
            itemViews[i] = cell;
        }
        cells = itemViews;
    }

    /** Photos done / photos in the group, e.g. "3/7". */
    public final void bindGroupInfo(ChildGroup group) {
        if (group == null || totalInfoText == null) {
            return;
        }
        totalInfoText.setText(group.getDoneCount(ContentType.PHOTO) + "/" + group.getTotalCount(ContentType.PHOTO));
    }

    /** The state mark of one cell: bar while moving, tick when done, cross when failed or cancelled. */
    public static void bindSelection(View cell, ChildItem item) {
        ProgressBar bar = (ProgressBar) cell.findViewById(R.id.child_item_progress);
        View done = cell.findViewById(R.id.child_item_send_finish);
        View error = cell.findViewById(R.id.child_item_error);
        int state = item.getState();
        // Both bind methods use item.transfer without a null check, so each ChildItem they get
        // must carry one.
        TransferItem transfer = item.transfer;
        if (bar != null) {
            if (state == ChildItem.STATE_RUNNING) {
                long size = transfer.getSize();
                // The product is taken in long before dividing so large files don't overflow, e.g.
                // 750000 of 3000000 bytes gives 25; a size of 0 or less shows 0, and a negative
                // count is read as 0.
                bar.setProgress(size > 0 ? (int) (Math.max(0L, transfer.transferred) * 100L / size) : 0);
                bar.setVisibility(View.VISIBLE);
            } else {
                bar.setVisibility(View.GONE);
            }
        }
        if (done != null) {
            done.setVisibility(state == ChildItem.STATE_DONE ? View.VISIBLE : View.GONE);
        }
        if (error != null) {
            error.setVisibility(state == ChildItem.STATE_FAILED || state == ChildItem.STATE_CANCELED ? View.VISIBLE : View.GONE);
        }
    }

    /** The thumbnail: the received copy once it is on disk, else the photo as offered. */
    public static void bindIcon(View cell, ChildItem item) {
        ImageView icon = (ImageView) cell.findViewById(R.id.item_icon);
        if (icon == null || GroupFactory.isActivityGone(icon.getContext())) {
            return;
        }
        FileItem file = item.transfer.getContent();
        if (file == null) {
            icon.setImageResource(ImageTypeUtil.defaultIconForType(ContentType.PHOTO));
            return;
        }
        icon.setTag(R.id.corner, 5);
        // A received file is shown from its local copy only once that file exists; while it is
        // still missing, or for a send, the item as offered is displayed.
        if (item.transfer.direction == TransferDirection.RECEIVE && !TextUtils.isEmpty(file.localPath)
                && DataFile.fromPath(file.localPath).exists()) {
            MediaImageLoader.loadUrl(icon.getContext(), file.localPath, icon, ImageTypeUtil.getFileIcon(file));
        } else {
            MediaImageLoader.displayByType(icon.getContext(), file, icon, ImageTypeUtil.getFileIcon(file));
        }
    }

    @Override
    public void onDataChanged(Observable observable, Object arg) {
        List<BaseException> list = photos;
        if (list == null || itemViews == null) {
            return;
        }
        // indexOf matches by equals; a change from an item not in this row, or past the built
        // cells, is ignored.
        final int index = list.indexOf(observable);
        if (index < 0 || index >= itemViews.length || !(observable instanceof ChildItem)) {
            return;
        }
        final View cell = itemViews[index];
        final ChildItem item = (ChildItem) observable;
        // Observable notifies on the thread that called notifyObservers, so the redraw is posted
        // to run on the cell's UI thread.
        cell.post(new Runnable() {
            @Override
            public void run() {
                // The cell may be bound to another item by the time this runs; comparing its tag
                // skips the stale redraw.
                if (cell.getTag() == item) {
                    bindSelection(cell, item);
                }
            }
        });
    }
}
