/*
 * Shows a browse screen for one item. onCreate reads the launching Intent's extras (a key looked
 * up through AppContext.getObject, a content type name, a path and a load-folder flag), builds a
 * FileGridAdapter over an empty list, sets the title and queues one task on the serial executor. A
 * non-empty path takes priority and queues an ExportTask titled by the path's file name; otherwise
 * a TransResultTask is queued with the looked-up entry. The Back key and the return button both
 * let the BrowseView's file view step back first and close the activity only when it does not.
 */
package com.gallavik.xdrop.content.browse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.ExportTask;
import com.gallavik.xdrop.FileGridAdapter;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransResultTask;
import com.gallavik.xdrop.ViewMode;

import java.util.ArrayList;

public class BrowseViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as true and changes only when the Intent carries a "load_folder" extra.
     */
    public boolean loadFolder = true;
    public ItemContainer entry;
    /**
     * Stays FILE unless the Intent carries a "type" extra, which ContentType.fromName converts.
     */
    public ContentType browseType = ContentType.FILE;
    public String path;
    public TextView titleView;
    public BrowseView browseView;
    public AppListAdapter config;
    public ArrayList items;
    public FileGridAdapter adapter;
    public ItemContainer secondaryEntry;
    public static final int defaultFlag = 0;

    /**
     * The file view is asked to go back only in FILES mode with a non-null fileView; if it reports
     * false, or either condition fails, the activity finishes.
     */
    @Override
    public final void handleBack() {
        boolean handled = false;
        if (browseView.viewMode == ViewMode.FILES && browseView.fileView != null) {
            handled = browseView.fileView.goBack();
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Applies the same step-back-or-finish rule as handleBack; clicks on any other view do
        // nothing.
        if (id == R.id.return_view) {
            boolean handled = false;
            if (browseView.viewMode == ViewMode.FILES && browseView.fileView != null) {
                handled = browseView.fileView.goBack();
            }
            if (!handled) {
                finish();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Photo grids recompute their layout when the configuration changes
        if (adapter.contentType == ContentType.PHOTO) {
            adapter.updateColumns();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_browser_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // The Intent holds only a string key, and the entry object itself is fetched from
            // AppContext with it.
            if (intent.hasExtra("con_key")) {
                String key = intent.getStringExtra("con_key");
                entry = (ItemContainer) AppContext.getObject(key);
            }
            if (intent.hasExtra("type")) {
                browseType = ContentType.fromName(intent.getStringExtra("type"));
            }

            if (intent.hasExtra("path")) {
                path = intent.getStringExtra("path");
            }

            if (intent.hasExtra("load_folder")) {
                loadFolder = intent.getBooleanExtra("load_folder", true);
            }
        }
        config = ActionHandler.getInstance().getLocalCategory();

        findViewById(R.id.return_view)
            .setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title_text);
        browseView = (BrowseView)findViewById(R.id.browser_view);
        browseView.setIsEditable(false);
        items = new ArrayList<>();
        // The adapter is given the same items list instance and the browse type settled above.
        adapter = new FileGridAdapter(this, items, browseType);
        // A non-empty path wins over entry, so entry is not used to set the title or start a task
        // in this branch.
        if ( !TextUtils.isEmpty(path)) {
            String url = path;
            ContentType type = browseType;
            if ( !TextUtils.isEmpty(url)) {
                String title = DateUtils.getFileName(url);
                // The title is set only if the layout supplied a title_text view.
                if (titleView != null)
                    titleView.setText(title);
                TaskExecutor.executeSerial(new ExportTask(this, url, type));
            }

        } else {
            // Entry may be null here; the title is then left unset, but TransResultTask is still
            // queued with that null entry.
            final ItemContainer entry = this.entry;
            final ContentType type = browseType;
            if (entry != null) {
                String title = entry.name;
                if (titleView != null)
                    titleView.setText(title);
            }


            TaskExecutor.executeSerial(new TransResultTask(this, entry, type));
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes the key so the default back handling
        // does not also run.
        if (keyCode == 4) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
