/*
 * Shows a dialog listing the menu entries given for one file item. The entries are copied into a
 * MenuAdapter when the view is built, and clicks go to a MenuItemClickListener bound to this
 * fragment. menuCallback is not set in the constructor and must be assigned before the view is
 * destroyed.
 */
package com.gallavik.xdrop.content.operate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.MenuAdapter;
import com.gallavik.xdrop.MenuItemClickListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentMenuDialogFragment extends BaseDialogFragment {
    public final MenuItemClickListener itemClickListener = new MenuItemClickListener(1, this);
    public final FileItem contentItem;
    public final List menuItems;
    public ActionHandler menuCallback;
    public MenuAdapter menuAdapter;

    public ContentMenuDialogFragment(FragmentActivity activity, FileItem item, List list) {
        super(activity);
        contentItem = item;
        menuItems = list;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.content_menu_dialog_fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        ListView listView = view.findViewById(R.id.listview);
        // Copying the list means the adapter's items are a separate list from menuItems.
        List menuItems1 = new ArrayList<>(menuItems);
        menuAdapter = new MenuAdapter(activity, 0);
        ArrayList items = menuAdapter.items;
        // The adapter's own list is cleared and refilled instead of being replaced, and
        // notifyDataSetChanged then redraws it.
        items.clear();
        items.addAll(menuItems1);
        menuAdapter.notifyDataSetChanged();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public final void onDestroyView() {
        // getClass() on a null menuCallback throws a NullPointerException, so the field must be
        // set by the time the view is destroyed.
        menuCallback.getClass();
        super.onDestroyView();
    }
}
