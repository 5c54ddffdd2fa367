package com.gallavik.xdrop;

import android.view.View;

/**
 * Tap on an item of a session row: the row's listener gets the item with an action code. With a
 * fixed item (a photo cell) the given code is sent. With none, the item is the tapped view's tag
 * (the action button of a common row) and the code follows its state: a running item is
 * cancelled (3), a failed one tried again (1), a finished one opened (2).
 */
public final class ChildClickListener implements View.OnClickListener {
    public final BaseItemView row;
    public final BaseException item;
    public final int action;

    public ChildClickListener(BaseItemView row, BaseException item, int action) {
        this.row = row;
        this.item = item;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        TransListener listener = row.listener;
        Object target = item != null ? item : v.getTag();
        if (listener == null || !(target instanceof ChildItem)) {
            return;
        }
        ChildItem child = (ChildItem) target;
        int code = action;
        if (item == null) {
            int state = child.getState();
            code = state == ChildItem.STATE_RUNNING ? 3 : state == ChildItem.STATE_DONE ? 2 : 1;
        }
        listener.onItemAction(code, child);
    }
}
