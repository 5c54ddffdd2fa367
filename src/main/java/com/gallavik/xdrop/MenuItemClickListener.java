package com.gallavik.xdrop;

import android.view.View;
import android.widget.AdapterView;

import com.gallavik.xdrop.base.BaseDialogFragment;

/**
 * Item clicks of the menu lists. Mode 3: the navigation drawer (NaviView); the tapped row's
 * holder goes to UiActionTask mode 2 on the main thread, which starts the item's screen. Modes 1
 * (ContentMenuDialogFragment) and 5 (TransMenuDialogFragment): the menu dialog closes.
 */
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object view;

    public MenuItemClickListener(int mode, Object view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        switch (mode) {
            case 3:
                // The footer row carries no holder and does nothing.
                if (row.getTag() instanceof ItemViewHolder4) {
                    TaskExecutor.runOnUi(new UiActionTask(this, row.getTag(), 2));
                }
                return;
            default:
                ((BaseDialogFragment) view).dismissSafely();
        }
    }
}
