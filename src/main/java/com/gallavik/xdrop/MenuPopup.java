package com.gallavik.xdrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * An item's menu. The entries come from the screen (ItemViewCallback.getItems: each a Size
 * whose width is the action id and height the label's string id); the chosen one goes back to
 * the screen's insertItem with the item. showMenu shows them as a dialog list, show as a popup
 * under (or above) a view.
 */
public final class MenuPopup {
    public final Activity activity;
    public ItemViewCallback callback;
    public ContentItem2 item;
    public List entries = new ArrayList();
    public ListPopupWindow popup;
    public View anchor;

    public MenuPopup(Activity activity) {
        this.activity = activity;
    }

    /** Shows item's menu from callback; nothing when the item has no entries. */
    public final void showMenu(ItemViewCallback callback, ContentItem2 item) {
        this.callback = callback;
        this.item = item;
        List list = item == null ? null : callback.getItems(item);
        if (list == null || list.isEmpty() || AppUtils.isActivityGone(activity)) {
            return;
        }
        entries = list;
        new AlertDialog.Builder(activity)
                .setItems(labels(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(which);
                    }
                })
                .show();
    }

    private CharSequence[] labels() {
        CharSequence[] labels = new CharSequence[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(((Size) entries.get(i)).height);
        }
        return labels;
    }

    private void choose(int index) {
        if (callback != null && index >= 0 && index < entries.size()) {
            callback.insertItem(((Size) entries.get(index)).width, item);
        }
    }

    public static boolean isShowing(MenuPopup popup, View anchor) {
        return popup != null && popup.popup != null && popup.popup.isShowing() && popup.anchor == anchor;
    }

    /** Shows the popup's entries anchored at anchor, above it when above is set. */
    public static void show(final MenuPopup popup, View anchor, boolean above) {
        if (popup == null || popup.entries == null || popup.entries.isEmpty()) {
            return;
        }
        if (popup.popup != null && popup.popup.isShowing()) {
            popup.popup.dismiss();
        }
        ListPopupWindow window = new ListPopupWindow(popup.activity);
        window.setAdapter(new ArrayAdapter<CharSequence>(popup.activity, android.R.layout.simple_list_item_1, popup.labels()));
        window.setAnchorView(anchor);
        window.setModal(true);
        window.setWidth(Math.max(anchor.getWidth(), (int) (180 * popup.activity.getResources().getDisplayMetrics().density)));
        if (above) {
            window.setVerticalOffset(-anchor.getHeight());
        }
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.popup.dismiss();
                popup.choose(position);
            }
        });
        popup.popup = window;
        popup.anchor = anchor;
        window.show();
    }
}
