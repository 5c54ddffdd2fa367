/*
 * Shows a context menu for one transfer entry, built from menuData.type: type 1 gives a single
 * cancel-all entry, types 2 and 3 give delete file and clear record, and any other type gives an
 * empty list. A click maps the entry's string id to an action code for menuController, then passes
 * the click to itemClickListener. menuData must be set before the view is created, and
 * onDestroyView releases the controller.
 */
package com.gallavik.xdrop.trans.session.transmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.MenuAdapter;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.SectionItem;
import com.gallavik.xdrop.MenuItemClickListener;
import com.gallavik.xdrop.IntBoolPair;

import java.util.ArrayList;

public class TransMenuDialogFragment extends BaseDialogFragment {

    public TransMenuDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Read without a null check in onCreateView, so it must be assigned before the dialog is
     * shown.
     */
    public SectionItem menuData;
    public MenuAdapter adapter;
    /** Carries the chosen entry to the list screen that opened the menu. */
    public ErrorReporter menuController;
    public final MenuItemClickListener itemClickListener = new MenuItemClickListener(5, this);

    /** Shows the menu unless the screen is gone. */
    public final boolean showSafely(FragmentManager manager, String tag) {
        // Returns tryShow's result, so the caller can tell whether the menu actually appeared.
        return tryShow(manager, tag);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.share_session_menu_fragment;
    }

    @Override
    public final int getDialogWidth() {
        int screenW = DisplayUtils.getScreenWidth();
        // For example, a 1080 px screen with a 150 px common_60 gives 1080 - 300 = 780 px.
        int margin = getResources().getDimensionPixelSize(R.dimen.common_60) * 2;
        return screenW - margin;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        var listView = (ListView) view.findViewById(R.id.listview);

        var data = new ArrayList<IntBoolPair>();
        if (menuData.type == 1) {
            // The entry's flag comes from menuData.isChecked().
            data.add(new IntBoolPair(R.string.share_session_cancel_all, menuData.isChecked()));

        } else if (menuData.type == 2 || menuData.type == 3) {
            // The delete-file entry's flag is true only for the RECEIVE direction, while clear
            // record is always true.
            boolean isSent = menuData.direction == TransferDirection.RECEIVE;

            data.add(new IntBoolPair(R.string.common_content_delete_file, isSent));
            data.add(new IntBoolPair(R.string.share_history_clear_record, true));
        }

        adapter = new MenuAdapter(activity, 1);
        var list = adapter.itemList;
        // The adapter's list is cleared and refilled before the notify, so it matches data row for
        // row.
        list.clear();
        list.addAll(data);
        adapter.notifyDataSetChanged();

        listView.setAdapter(adapter);
        // The chosen entry goes to the opening screen as a menu action (cancel all 1, clear record
        // 5, delete files 6), then the menu closes.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // Row positions index data, which holds the same order as the adapter's list.
            int code = ((IntBoolPair) data.get(position)).code;
            int action = code == R.string.share_session_cancel_all ? 1
                    : code == R.string.share_history_clear_record ? 5 : 6;
            if (menuController != null) {
                menuController.handleAction(action, menuData);
            }
            itemClickListener.onItemClick(parent, row, position, id);
        });
        return view;
    }


    @Override
    public final void onDestroyView() {
        // Released whenever the view goes away, whether or not an entry was chosen.
        if (menuController != null)
            menuController.release();
        super.onDestroyView();
    }

}
