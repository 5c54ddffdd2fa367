/*
 * Row view for group-level items that switches among four layouts, each behind its own ViewStub:
 * contact, folder, app and an empty placeholder. bindItem hides every row inflated so far, then
 * shows the row matching the item's class, inflating it on first use and attaching the ItemInfo.
 * showEmptyView shows the placeholder instead. showingItem tracks the row last shown, and a
 * loading indicator is toggled separately through setLoadingVisible.
 */
package com.gallavik.xdrop.share.session.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.gallavik.xdrop.AppItem;
import com.gallavik.xdrop.AppRowView;
import com.gallavik.xdrop.ContactItem;
import com.gallavik.xdrop.ContactRowView;
import com.gallavik.xdrop.EmptyRowView;
import com.gallavik.xdrop.FolderItem;
import com.gallavik.xdrop.FolderRowView;
import com.gallavik.xdrop.ItemInfo;
import com.gallavik.xdrop.ItemView;
import com.gallavik.xdrop.ListItem;
import com.gallavik.xdrop.R;

public class UnionGroupView extends LinearLayout {

    public View loadingView;
    public ViewStub contactStub;
    public ViewStub folderStub;
    public ViewStub appStub;
    public ViewStub emptyStub;

    public ContactRowView contactRowView;
    public FolderRowView folderRowView;
    public AppRowView appRowView;
    public EmptyRowView emptyRowView;
    public ItemView showingItem;

    public UnionGroupView(Context context) {
        super(context);
        initView(context);
    }

    public ItemView getShowingItemView() {
        return showingItem;
    }

    public final void initView(Context context) {
        setOrientation(VERTICAL);

        // Attached to this view, so the stubs below are found among its children.
        View content = View.inflate(context, 2131361991, this);

        loadingView = content.findViewById(R.id.img_loading);

        contactStub = (ViewStub) content.findViewById(R.id.contact_view_stub);
        folderStub = (ViewStub) content.findViewById(R.id.folder_view_stub);
        appStub = (ViewStub) content.findViewById(R.id.app_view_stub);
        emptyStub = (ViewStub)content.findViewById(R.id.empty_view_stub);
    }

    public void setLoadingVisible(boolean loadingVisible) {
        if (loadingView != null) {
            loadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        }
    }

    public UnionGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Every inflated row is hidden first. An item of none of the three types therefore leaves
     * nothing visible, and showingItem keeps its previous row.
     */
    public void bindItem(ListItem item, ItemInfo origin) {

        if(contactRowView != null){
            contactRowView.rootView.setVisibility(GONE);
        }

        if(folderRowView != null){
            folderRowView.rootView.setVisibility(GONE);
        }
        if(appRowView != null){
            appRowView.rootView.setVisibility(GONE);
        }
        if(emptyRowView != null){
            emptyRowView.rootView.setVisibility(GONE);
        }

        // Types are tested in the order folder, app, contact. An item matching more than one gets
        // the first row that fits.
        if(item instanceof FolderItem) {
            if(folderRowView == null) {
                // Each stub is inflated once, and the row wrapper is reused for later binds.
                View v = folderStub.inflate();
                folderRowView = new FolderRowView(getContext(), v);
            }

            showingItem = folderRowView;
            showingItem.rootView.setVisibility(VISIBLE);
            showingItem.itemInfo = origin;

        }else if(item instanceof AppItem) {
            if(appRowView == null) {
                View v = appStub.inflate();
                appRowView = new AppRowView(getContext(), v);
            }

            showingItem = appRowView;
            showingItem.rootView.setVisibility(VISIBLE);
            showingItem.itemInfo = origin;
        }else if(item instanceof ContactItem) {
            if(contactRowView == null) {
                View v = contactStub.inflate();
                contactRowView = new ContactRowView(getContext(), v);
            }

            showingItem = contactRowView;
            showingItem.rootView.setVisibility(VISIBLE);
            showingItem.itemInfo = origin;
        }
    }

    /**
     * Unlike bindItem, no ItemInfo is attached to the empty row.
     */
    public void showEmptyView() {
        if (emptyRowView == null) {
            View v = emptyStub.inflate();
            emptyRowView = new EmptyRowView(getContext(), v);
        }



        showingItem = emptyRowView;
        showingItem.rootView.setVisibility(VISIBLE);

        // Only the contact row is hidden here. Folder and app rows keep whatever visibility they
        // had.
        if (contactRowView != null) {
            contactRowView.rootView.setVisibility(GONE);
        }

    }
}
