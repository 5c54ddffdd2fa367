/*
 * Builds a dialog that lists the properties of one file item. Each row is filled from a string
 * resource with its value wrapped by AppConfig.colorText in "#1777F3" and set as HTML text. Rows
 * for version name, version code and package name appear only when the item is an AppItem2, and
 * the photo-taken row appears only for a PhotoItem; the other rows are hidden. Name, type,
 * location, size and modified time are always filled.
 */
package com.gallavik.xdrop.content.operate;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppItem2;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ContentTypeResolver;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.PhotoItem;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.base.BaseDialogFragment;

import java.util.Date;

public class ContentPropertyDialogFragment extends BaseDialogFragment {
    public final FileItem contentItem;

    public ContentPropertyDialogFragment(FragmentActivity activity, FileItem item) {
        super(activity);
        contentItem = item;
    }

    /**
     * Treats time as milliseconds since the epoch. The date part of the pattern comes from a
     * localized resource, and " HH:mm:ss" is appended to it, so a resource of "yyyy-MM-dd" gives
     * the pattern "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatModifiedDate(long time) {
        Date date = new Date(time);
        String format = AppContext.context.getString(R.string.share_content_date_format) + " HH:mm:ss";
        return DateUtils.format(format, date);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.content_property_dialog_fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        TextView name = view.findViewById(R.id.name);
        TextView type = view.findViewById(R.id.type);
        TextView versionName = view.findViewById(R.id.version_name);
        TextView versionCode = view.findViewById(R.id.version_code);
        TextView pkgName = view.findViewById(R.id.pkg_name);
        TextView location = view.findViewById(R.id.location);
        TextView size = view.findViewById(R.id.size);
        TextView photoTaken = view.findViewById(R.id.photo_taken);
        TextView modified = view.findViewById(R.id.modified);
        TextView closeTv = view.findViewById(R.id.ok);
        // The ok view gets a click dispatcher bound to this fragment.
        closeTv.setOnClickListener(new ClickDispatcher(3, this));
        Resources res = activity.getResources();
        AppUtils.setHtmlTextSafe(name, res.getString(R.string.common_menu_name,
                AppConfig.colorText("#1777F3", contentItem.name)));
        ContentType contentType = ContentTypeResolver.resolve(contentItem);
        // Items resolved as APP are always labelled with the fixed text "Application". Every other
        // type uses its displayName.
        String typeName = contentType == ContentType.APP ? "Application" : contentType.displayName;
        AppUtils.setHtmlTextSafe(type, res.getString(R.string.common_menu_type,
                AppConfig.colorText("#1777F3", typeName)));
        // Computed once and reused by the three app-only rows below.
        boolean isApp = contentItem instanceof AppItem2;
        if (isApp) {
            AppUtils.setHtmlTextSafe(versionName, res.getString(R.string.common_menu_version_name,
                    AppConfig.colorText("#1777F3", ((AppItem2) contentItem).versionName)));
        } else {
            versionName.setVisibility(View.GONE);
        }
        if (isApp) {
            // Joins three numbers with " / ": versionCode 42, minSdkVersion 21 and
            // targetSdkVersion 33 become "42 / 21 / 33".
            String versionCodeTxt = String.valueOf(((AppItem2) contentItem).versionCode)
                    + " / " + ((AppItem2) contentItem).minSdkVersion + " / " + ((AppItem2) contentItem).targetSdkVersion;
            AppUtils.setHtmlTextSafe(versionCode, res.getString(R.string.common_menu_version_code,
                    AppConfig.colorText("#1777F3", versionCodeTxt)));
        } else {
            versionCode.setVisibility(View.GONE);
        }
        if (isApp) {
            AppUtils.setHtmlTextSafe(pkgName, res.getString(R.string.common_menu_pkg_name,
                    AppConfig.colorText("#1777F3", ((AppItem2) contentItem).packageName)));
        } else {
            pkgName.setVisibility(View.GONE);
        }
        AppUtils.setHtmlTextSafe(location, res.getString(R.string.common_menu_location,
                AppConfig.colorText("#1777F3", contentItem.path)));
        AppUtils.setHtmlTextSafe(size, res.getString(R.string.common_menu_size,
                AppConfig.colorText("#1777F3", SizeFormatter.format(contentItem.getSize()))));
        if (contentItem instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) contentItem;
            // Without a known capture time, the modification time is shown instead.
            if (photoItem.takenTime == 0L) {
                // This writes into the item itself, so later readers of takenTime also see the
                // modification time.
                photoItem.takenTime = photoItem.modifiedTime;
            }
            String txt = formatModifiedDate(photoItem.takenTime);
            AppUtils.setHtmlTextSafe(photoTaken, res.getString(R.string.common_menu_photo_taken_on,
                    AppConfig.colorText("#1777F3", txt)));
        } else {
            photoTaken.setVisibility(View.GONE);
        }
        // Uses the item's own modifiedTime. For photos this row can match the photo-taken row when
        // takenTime was 0.
        String modifiedTxt = formatModifiedDate(contentItem.modifiedTime);
        AppUtils.setHtmlTextSafe(modified, res.getString(R.string.common_menu_modified_on,
                AppConfig.colorText("#1777F3", modifiedTxt)));
        return view;
    }
}
