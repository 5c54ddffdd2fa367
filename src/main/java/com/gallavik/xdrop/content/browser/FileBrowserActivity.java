/*
 * Browses either a file container or a path in a non-editable BrowserView. start passes the
 * container through ConfigCodec as a key, along with a type value. onCreate reads those extras
 * plus the optional "path" and "load_folder" extras. It then loads the path with PathLoadTask or
 * the container with ContainerLoadTask, both run under BaseLoadView.taskKey. The back button and
 * the back key first navigate inside the browser view and close the activity only when no step
 * back is left.
 */
package com.gallavik.xdrop.content.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallavik.xdrop.AppComponents;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.BrowserAdapter;
import com.gallavik.xdrop.BrowserFileType;
import com.gallavik.xdrop.ConfigCodec;
import com.gallavik.xdrop.ContainerLoadTask;
import com.gallavik.xdrop.FileContainer;
import com.gallavik.xdrop.FileOperator;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.PathLoadTask;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.content.BaseLoadView;

import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * collectItems reads this field, not targetContainer, so it must be assigned before
     * collectItems is called.
     */
    public FileContainer container;

    public BrowserView browserView;

    public BrowserAdapter adapter;

    public List fileList;

    /**
     * Stays FILE when the intent has no "type" extra.
     */
    public BrowserFileType fileType = BrowserFileType.FILE;

    public FileContainer targetContainer;

    public String initialPath;

    /**
     * When false, collectItems returns only files and no folders.
     */
    public boolean loadFolder = true;

    public TextView pathView;

    public FileOperator fileOperator;


    public static void start(Context context, FileContainer fileContainer, BrowserFileType type) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        // The container itself is not put in the intent; it is stored in ConfigCodec and only the
        // returned key is passed.
        intent.putExtra("con_key", ConfigCodec.add(fileContainer));
        intent.putExtra("type", type.value);
        context.startActivity(intent);
    }


    /**
     * Folders, when included, come before files in the returned list.
     */
    public final List collectItems() {
        List files = new ArrayList();
        if (loadFolder) {
            files.addAll(container.getFolders());
        }
        files.addAll(container.getFiles());
        return files;
    }


    public final void setPathText(String path) {
        // pathView is null until onCreate looks it up, so earlier calls are ignored.
        if (pathView == null) {
            return;
        }
        pathView.setText(path);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the photo layout is rebuilt on a configuration change, for example a rotation.
        if (adapter.fileType == BrowserFileType.PHOTO) {
            adapter.refreshLayout();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("con_key")) {
                targetContainer = (FileContainer) ConfigCodec.get(intent.getStringExtra("con_key"));
            }
            if (intent.hasExtra("type")) {
                fileType = BrowserFileType.fromValue(intent.getStringExtra("type"));
            }
            if (intent.hasExtra("path")) {
                initialPath = intent.getStringExtra("path");
            }
            if (intent.hasExtra("load_folder")) {
                loadFolder = intent.getBooleanExtra("load_folder", true);
            }
        }
        fileOperator = AppComponents.getInstance().getFileOperator();
        findViewById(R.id.back).setOnClickListener(this);
        pathView = (TextView) findViewById(R.id.route);
        browserView = (BrowserView) findViewById(R.id.browser_content);
        browserView.setIsEditable(false);
        fileList = new ArrayList();
        adapter = new BrowserAdapter(this, fileList, fileType);

        // A non-empty path takes priority over any container passed in the intent.
        if (!TextUtils.isEmpty(initialPath)) {
            String path = initialPath;
            BrowserFileType fileType = this.fileType;
            if (!TextUtils.isEmpty(path)) {
                setPathText(FileUtils.getFileName(path));
                ThreadUtils.execute(BaseLoadView.taskKey, new PathLoadTask(this, path, fileType));
            }
        } else {
            FileContainer container = targetContainer;
            BrowserFileType fileType2 = this.fileType;
            // A null container leaves the path text unset but is still passed to loadContainer.
            if (container != null) {
                setPathText(container.getName());
            }
            loadContainer(container, fileType2);
        }
    }


    @Override
    public void onClick(View view) {
        // goBack returns false when the view cannot step back, and only then does the activity
        // finish.
        if (view.getId() == R.id.back && !browserView.goBack()) {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (!browserView.goBack()) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Returning true consumes the back key after the view has handled it, so the activity
            // stays open.
            return true;
        }
    }





    /**
     * Runs under the same task key as the path load in onCreate.
     */
    public final void loadContainer(FileContainer container, BrowserFileType fileType) {
        ThreadUtils.execute(BaseLoadView.taskKey, new ContainerLoadTask(this, container, fileType));
    }







}
