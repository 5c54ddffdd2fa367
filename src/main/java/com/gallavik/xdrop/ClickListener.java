package com.gallavik.xdrop;

import android.os.Bundle;
import android.view.View;

import com.gallavik.xdrop.history.HistoryManagerActivity;

import java.util.List;

/**
 * The buttons of the received-files screen, by kind: 0 forwards the selected files (a send with
 * them), 1 asks to delete them and deletes on confirm, 2 is the title's return (leaves edit mode
 * first), 3 the title's right button (enters edit mode, then toggles select all).
 */
public final class ClickListener implements View.OnClickListener, ActionCallback {
    public final HistoryManagerActivity activity;
    public final int kind;

    public ClickListener(HistoryManagerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        HistoryManagerActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (activity.browseView.getSelectedItemCount() > 0) {
                    // Collects the selection in the background and starts the send with it.
                    TaskExecutor.postWithPoolNow(new DispatchTask(this));
                }
                break;
            case 1: {
                if (activity.browseView.getSelectedItemCount() <= 0) {
                    break;
                }
                Bundle args = new Bundle();
                args.putString("msg", activity.getString(R.string.common_content_delete_file));
                ClearHistoryDialog dialog = new ClearHistoryDialog(activity);
                dialog.confirmListener = this;
                dialog.setArguments(args);
                dialog.showSafely(activity.getSupportFragmentManager(), "delete_files");
                break;
            }
            case 2:
                activity.handleBack();
                break;
            default: {
                if (!activity.editMode) {
                    activity.setEditMode(true);
                    break;
                }
                if (activity.allSelected) {
                    activity.browseView.clearSelection();
                } else {
                    for (ContentItem2 item : (List<ContentItem2>) activity.browseView.getAllSelectable()) {
                        activity.browseView.addItem(item, ApkStorage.getKey(item));
                    }
                }
                activity.updateSelectionState();
                break;
            }
        }
    }

    /** The delete was confirmed: the selected files are deleted and taken off the list. */
    @Override
    public final void onConfirm() {
        if (kind == 1) {
            TaskExecutor.postWithPoolNow(new DispatchTask(activity, null, 3));
        }
    }
}
