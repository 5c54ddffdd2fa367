package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.HashMap;
import java.util.List;

/**
 * The app manager's grouped list of apps or APK files, one row per package: icon, name, version
 * and size, with a status button (install, or open when installed), a delete button (uninstall an
 * app, delete an APK file) and a send button. The first two report to ClickDispatcher (type 0),
 * which runs the action on confirmListener (AppMainActivity's ConfirmListener, mode 2); send
 * hands the package to the system share (SizeFormatter.shareItem).
 */
public class ExpandAdapter extends BaseExpandAdapter {
    public ConfirmListener confirmListener;
    /** A row's menu listener (its owner is the menu popup), when the page offers one. */
    public ConfirmListener itemListener;
    /** Row buttons report to ClickDispatcher, which runs the row's action on confirmListener. */
    public final ClickDispatcher rowClickListener = new ClickDispatcher(0, this);
    /** False hides the group check marks (the list is only browsed). */
    public boolean enabled = true;
    /** True lists installed apps (uninstall); false lists APK files (install). */
    public boolean installedApps;
    /** The list view this adapter is shown in, once BrowseView or a page sets it. */
    public PinnedExpandView pinnedView;
    /** Asked for an installed app's size when its row is shown; null shows the package file size. */
    public AppSizeManager sizeManager;
    private final HashMap<String, Drawable> icons = new HashMap<>();

    public ExpandAdapter(Context context, List groups) {
        super(context, null, ContentType.APP, groups);
    }

    public final void setItems(List groups) {
        setData(groups);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ItemContainer group = groupAt(groupPosition);
        return group == null ? 0 : group.items.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ItemContainer group = groupAt(groupPosition);
        if (group == null || childPosition < 0 || childPosition >= group.items.size()) {
            return null;
        }
        return group.items.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView != null && !(convertView.getTag() instanceof GroupHolder)) {
            convertView = null;
        }
        return bindGroupView(groupPosition, isExpanded, convertView, parent, enabled && selectable);
    }

    private static final class RowHolder {
        ImageView icon;
        TextView name;
        TextView info;
        TextView size;
        Button action;
        Button delete;
        Button send;
        final ExpandHolder tag = new ExpandHolder();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof RowHolder)) {
            int pad = dp(10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            holder = new RowHolder();
            holder.icon = new ImageView(context);
            row.addView(holder.icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            holder.name.setSingleLine(true);
            texts.addView(holder.name);
            holder.info = new TextView(context);
            holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.info.setTextColor(Color.GRAY);
            holder.info.setSingleLine(true);
            texts.addView(holder.info);
            holder.size = new TextView(context);
            holder.size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.size.setTextColor(Color.GRAY);
            texts.addView(holder.size);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.action = new Button(context);
            holder.action.setId(R.id.child_item_status);
            holder.action.setTag(holder.tag);
            holder.action.setOnClickListener(rowClickListener);
            row.addView(holder.action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.delete = new Button(context);
            holder.delete.setId(R.id.btn_content_app_item_del);
            holder.delete.setTag(holder.tag);
            holder.delete.setOnClickListener(rowClickListener);
            row.addView(holder.delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.send = new Button(context);
            holder.send.setText(R.string.common_operate_send);
            row.addView(holder.send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        Object child = getChild(groupPosition, childPosition);
        if (!(child instanceof AppItem2)) {
            holder.name.setText(child instanceof ContentItem2 ? ((ContentItem2) child).name : "");
            holder.info.setText("");
            holder.size.setText("");
            holder.action.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.send.setVisibility(View.GONE);
            return convertView;
        }
        final AppItem2 app = (AppItem2) child;
        holder.name.setText(app.title != null ? app.title : app.name);
        String version = app.versionName != null ? app.versionName : (app.version != null ? app.version : "");
        holder.info.setText(app.packageName != null ? app.packageName + (version.isEmpty() ? "" : "  v" + version) : version);
        holder.icon.setImageDrawable(iconOf(app));
        holder.size.setTag(app.packageName);
        if (installedApps && sizeManager != null && app instanceof AppInfo) {
            sizeManager.requestSize((AppInfo) app, holder.size);
        } else {
            long size = app.fileSize > 0 ? app.fileSize : app.getSize();
            holder.size.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            holder.size.setText(FileSizeUtils.formatSize(size));
        }
        holder.tag.item = app;
        holder.tag.groupPosition = groupPosition;
        holder.tag.childPosition = childPosition;
        holder.tag.status = installedApps ? 2 : installStatus(app);
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setText(holder.tag.status == 0 ? R.string.common_operate_install : R.string.common_operate_open);
        // An installed app is uninstalled; an APK file is deleted.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setText(installedApps ? R.string.app_manager_app_uninstall : R.string.app_manager_apk_delete);
        holder.send.setVisibility(View.VISIBLE);
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizeFormatter.shareItem(app);
            }
        });
        return convertView;
    }

    /** 0 when the APK's package is not installed or installed in an older version, else 2. */
    private int installStatus(AppItem2 app) {
        if (app.packageName == null) {
            return 0;
        }
        try {
            android.content.pm.PackageInfo installed = context.getPackageManager().getPackageInfo(app.packageName, 0);
            return installed.versionCode < app.versionCode ? 0 : 2;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The app's icon: the installed package's, or the one inside the APK file; cached by path. */
    private Drawable iconOf(AppItem2 app) {
        String key = installedApps ? app.packageName : app.path;
        if (key == null) {
            return null;
        }
        if (icons.containsKey(key)) {
            return icons.get(key);
        }
        Drawable icon = null;
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            if (installedApps) {
                icon = pm.getApplicationIcon(app.packageName);
            } else {
                android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(app.path, 0);
                if (info != null && info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = app.path;
                    info.applicationInfo.publicSourceDir = app.path;
                    icon = info.applicationInfo.loadIcon(pm);
                }
            }
        } catch (Exception ignored) {
        }
        icons.put(key, icon);
        return icon;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
