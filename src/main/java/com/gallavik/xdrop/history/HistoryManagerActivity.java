/*
 * Shows one category of history content in a BrowseView and offers an edit mode for selecting
 * items to send or delete. The "type" extra picks the category; without a type the activity
 * finishes at once. editMode and allSelected are shared state: setEditMode resizes the view and
 * swaps the bottom bar, title and icons. updateSelectionState recomputes allSelected and the
 * enabled state of the buttons from the view's selection, and updateRightButton picks its icon
 * from both flags. Back, whether from the key or the back action, first leaves edit mode, then
 * steps back through browse modes, then finishes.
 */
package com.gallavik.xdrop.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ClickListener;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.DataUpdateTask;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.ViewMode;
import com.gallavik.xdrop.content.browse.BrowseView;

import java.util.ArrayList;

public class HistoryManagerActivity extends BaseActivity {
    public ContentType category;
    public boolean editMode;
    public boolean allSelected;
    public BrowseView browseView;
    public TextView titleText;
    public LinearLayout bottomControl;
    public ImageView returnView;
    public ImageView rightButton;
    public View deleteButton;
    public View sendButton;
    public String type;
    public int titleResId;
    /**
     * Results are merged only when they come back with this request code and RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT = 23;

    /**
     * The four click listeners differ only by index 0 to 3; onCreate attaches them to the send,
     * delete, return and right buttons.
     */
    public final ClickListener sendClickListener = new ClickListener(this, 0);
    public final ClickListener deleteClickListener = new ClickListener(this, 1);
    public final ClickListener returnClickListener = new ClickListener(this, 2);
    public final ClickListener rightClickListener = new ClickListener(this, 3);
    public final ActionHandler operateListener = new ActionHandler(10, this);

    @Override
    public final void onBackAction() {
        handleBack();
    }

    /**
     * Order matters: leaving edit mode wins, then in FILES mode the view's backHandler may consume
     * the press, then lastMode is restored. For example, FILES opened from LIST with nothing
     * pending goes back to LIST instead of closing; any other mode finishes.
     */
    public final void handleBack() {
        if (editMode) {
            // Selection and allSelected are cleared before setEditMode(false), so the restored
            // title and icon reflect an empty selection.
            this.browseView.clearSelection();
            this.allSelected = false;
            setEditMode(false);
        } else if (this.browseView.viewMode == ViewMode.FILES) {
            if (this.browseView.backHandler.consumeBack()) {
                return;
            }
            if (this.browseView.lastMode == ViewMode.EXPAND) {
                this.browseView.setMode(ViewMode.EXPAND);
                return;
            } else if (this.browseView.lastMode == ViewMode.LIST) {
                this.browseView.setMode(ViewMode.LIST);
                return;
            } else {
                finish();
                return;
            }
        } else {
            finish();
        }
    }

    public final void setEditMode(boolean mode) {
        this.editMode = mode;
        // -1 is MATCH_PARENT; in edit mode the bottom margin of common_55 leaves room for the
        // bottom bar, otherwise the margin is 0.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.setMargins(0, 0, 0, this.editMode? (int)this.getResources().getDimension(R.dimen.common_55) : 0);
        this.browseView.setLayoutParams(params);
        // 0 is VISIBLE and 8 is GONE.
        this.bottomControl.setVisibility(this.editMode? 0 : 8);
        this.browseView.setIsEditable(this.editMode);
        if (this.editMode) {
            this.titleText.setText(this.getString(R.string.history_files_check_select));
            AppUtils.setImageResourceSafe(this.returnView, R.drawable.common_titlebar_close_bg);
            // updateSelectionState sets the count title and calls updateRightButton, so entering
            // edit mode needs no separate icon update.
            this.updateSelectionState();
            return;
        } else {
            this.titleText.setText(this.titleResId);
            AppUtils.setImageResourceSafe(this.returnView, R.drawable.common_titlebar_return_bg);
            this.updateRightButton();
            return;
        }
    }

    public final void updateRightButton() {
        // Outside edit mode the icon is always the edit icon; in edit mode it shows whether
        // everything is selected.
        int iconRes = !this.editMode?
                R.drawable.common_button_history_file_edit :
                (this.allSelected?
                        R.drawable.common_button_history_file_selectall_on :
                        R.drawable.common_button_history_file_selectall_off);
        AppUtils.setImageResourceSafe(this.rightButton, iconRes);
    }

    public final void updateSelectionState() {
        // No-op outside edit mode, so callers such as onActivityResult can call it without
        // checking the mode.
        if (!this.editMode) {
            return;
        }
        int selectedCount = this.browseView.getSelectedItemCount();
        // Example: 3 selected out of 3 selectable gives true, and 2 out of 3 gives false.
        this.allSelected = selectedCount == this.browseView.getAllSelectable().size();
        if (selectedCount == 0) {
            this.titleText.setText(this.getString(R.string.history_files_check_select));
        } else {
            this.titleText.setText(this.getString(R.string.history_files_selected_number, String.valueOf(selectedCount)));
        }
        // Send and delete are enabled only while at least one item is selected.
        boolean hasSelection = selectedCount > 0;
        this.sendButton.setEnabled(hasSelection);
        this.deleteButton.setEnabled(hasSelection);
        this.updateRightButton();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK; any other code or result skips the merge but still reaches super.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == -1) {
            String checkedJson = data.getStringExtra("key_checked_items");
            // The checked items arrive as a JSON string; a null or empty list leaves the view and
            // the selection state untouched.
            ArrayList<ContentItem2> items = (ArrayList<ContentItem2>) AppContext.fromJson(checkedJson);
            if (items != null && !items.isEmpty()) {
                for (ContentItem2 item : items) {
                    // Each item is added under the key that ApkStorage derives from it.
                    String key = ApkStorage.getKey(item);
                    this.browseView.addItem(item, key);
                }
                this.updateSelectionState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("portal")) {
            getIntent().getStringExtra("portal");
        }
        this.type = getIntent().getStringExtra("type");

        // With no "title" extra the title falls back to history_files_title.
        titleResId = getIntent().getIntExtra("title", R.string.history_files_title);

        // A missing or empty type finishes before the layout is inflated, so none of the view
        // fields are set in that case.
        if (TextUtils.isEmpty(this.type)) {
            this.finish();
            return;
        }

        this.setContentView(R.layout.history_manager_activity);
        this.titleText = findViewById(R.id.title_text);
        this.returnView = findViewById(R.id.return_view);
        this.rightButton = findViewById(R.id.right_image_button);
        // The right button starts disabled, and send and delete also start disabled with nothing
        // selected.
        this.rightButton.setEnabled(false);
        this.deleteButton = findViewById(R.id.btn_delete);
        this.sendButton = findViewById(R.id.btn_send);
        this.bottomControl = findViewById(R.id.bottom_control);
        this.returnView.setOnClickListener(this.returnClickListener);
        this.rightButton.setOnClickListener(this.rightClickListener);
        this.sendButton.setOnClickListener(this.sendClickListener);
        this.deleteButton.setOnClickListener(this.deleteClickListener);

        this.titleText.setText(titleResId);
        // The category is derived from the type name; onResume uses it to decide whether to
        // reload.
        this.category = ContentType.fromName(this.type);
        this.browseView = findViewById(R.id.browser_view);
        this.browseView.setIsEditable(false);
        this.browseView.setObjectFrom("files");
        // Opening an item is left to the caller, and operate events go to operateListener.
        this.browseView.setCallerHandleItemOpen(true);
        this.browseView.setOperateListener(this.operateListener);
        this.updateRightButton();
        this.sendButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        // The first load runs on the pool with false; onResume posts the same task with true for
        // photos and videos.
        TaskExecutor.postWithPoolNow(new DataUpdateTask(this, false));
    }

    @Override
    public final void onDestroy() {
        this.editMode = false;
        this.allSelected = false;
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to handleBack and consumed; every other key returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            return true;
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        BrowseView view = this.browseView;
        boolean listRefreshed = false;
        // At most one adapter is refreshed: the expand adapter in EXPAND mode, or else the list
        // adapter in LIST mode, and only when it shows APP content and is not empty.
        if (view.viewMode == ViewMode.EXPAND && view.expandAdapter != null &&
                view.expandAdapter.contentType == ContentType.APP &&
                !view.expandAdapter.groups.isEmpty()) {
            view.expandAdapter.notifyDataSetChanged();
            listRefreshed = true;
        }
        if (!listRefreshed && view.viewMode == ViewMode.LIST && view.listAdapter != null &&
                view.listAdapter.contentType == ContentType.APP &&
                !view.listAdapter.items.isEmpty()) {
            view.listAdapter.notifyDataSetChanged();
        }
        // Photo and video lists are reloaded on every resume, including the first resume after
        // onCreate's own load.
        if (this.category == ContentType.VIDEO || this.category == ContentType.PHOTO) {
            TaskExecutor.postWithPoolNow(new DataUpdateTask(this, true));
        }
    }

}
