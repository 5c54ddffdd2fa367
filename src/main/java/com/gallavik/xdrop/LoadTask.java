package com.gallavik.xdrop;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.gallavik.xdrop.content.app.AppView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Background job with three modes, set by the constructor used. The meaning of target, data and
 * extra depends on the mode.
 */
public final class LoadTask extends BaseTask {
    public final Object target; // controller, appView, or stateHandler
    public Object data;         // item, list, or adapter
    public final Object extra;  // view, callback, or permissionState
    public boolean enabled;
    public final int mode;  // 0=app list, 1=group selection, 2=bluetooth

    /**
     * Mode 1 toggles selection of every child of one group.
     */
    public LoadTask(final SelectionManager controller, final ItemContainer item, final View view) {
        this.mode = 1;
        this.target = controller;
        this.data = item;
        this.extra = view;
        this.enabled = false;
    }

    /**
     * Mode 0 loads local apps. data starts as an empty list that collects preselected items.
     */
    public LoadTask(final AppView appView, final boolean setting, final LoadCallback callback) {
        this.mode = 0;
        this.target = appView;
        this.enabled = setting;
        this.extra = callback;
        this.data = new ArrayList<Object>();
    }

    /**
     * Mode 2 turns on Bluetooth. data stays null until runInBackground stores the adapter.
     */
    public LoadTask(final StateHandler state, final PermissionState permState) {
        this.mode = 2;
        this.target = state;
        this.extra = permState;
        this.enabled = false;
    }

    @Override
    public final void runInBackground() {
        switch (mode) {
            case 0:
                final AppView view0 = (AppView) target;
                final boolean flag = this.enabled;
                // isLoading is set before the query and is cleared only in onFinished, including
                // after a ContentException.
                view0.isLoading = true;
                try {
                    final QueryResult result = ((LocalContentSource) view0.source).query(view0.appList, "app", flag);
                    view0.queryResult = result;
                    for (ItemContainer container : result.groups) {
                        // A group is added to appList when its load is not complete, or always
                        // when the setting flag is true.
                        if (!container.loadState.isComplete() || flag)
                            view0.appList.add(container);
                        container.setAttribute("system", "loc");
                        if (view0.collector != null) {
                            final List<Object> list = (List<Object>) AppView.collectPreselected(view0, (ArrayList) container.items);
                            ((ArrayList<Object>) this.data).addAll(list);
                        }
                    }
                    // The old list is emptied before the field is pointed at the query's groups.
                    view0.appItems.clear();
                    view0.appItems = view0.queryResult.groups;
                    Collections.sort(view0.appItems, view0.sortComparator);
                    final List<ItemContainer> list2 = view0.appItems;
                    for (ItemContainer container : list2) {
                        view0.selection.addItems((ArrayList<FileItem>) container.items);
                    }
                    view0.appList.markLoaded(ContentType.APP, "app");
                } catch (ContentException e) {
                    view0.queryResult = null;
                    view0.appItems.clear();
                }
                break;
            case 1:
                final ItemContainer item = (ItemContainer) this.data;
                final boolean isAll = SelectionManager.isAllSelected(item);
                final boolean flag1 = !isAll;
                // enabled records whether everything was already selected. If so, every child is
                // deselected; otherwise every child is selected.
                this.enabled = isAll;
                final SelectionManager ctrl = (SelectionManager) this.target;
                for (ContentItem2 c : item.getAllChildren()) {
                    ctrl.setItemSelected(c, flag1);
                }
                break;
            default:
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                this.data = adapter;
                // enabled is true when there is no adapter or enable() accepted the request.
                final boolean flag2 = adapter == null || adapter.enable();
                this.enabled = flag2;
                break;
        }
    }

    @Override
    public final void onFinished(final Exception result) {
        switch (mode) {
            case 0:
                final AppView view1 = (AppView) target;
                final ArrayList<Object> scannedGroups = (ArrayList<Object>) this.data;
                // Preselected items are marked selected and reported only when an item callback
                // exists.
                if (!scannedGroups.isEmpty() && view1.itemCallback != null) {
                    for (Object o : scannedGroups) {
                        view1.selection.setSelected((FileItem) o, true);
                        view1.itemCallback.attachView(null, true, (FileItem) o);
                    }
                }
                view1.adapter.setItems(view1.appItems);
                if (view1.appItems.isEmpty()) {
                    view1.emptyView.setVisibility(View.VISIBLE);
                    final TextView empty = view1.emptyText;
                    final int emptyTextRes = view1.emptyTextRes;
                    // An empty-text resource of 0 falls back to the default no-apps message.
                    empty.setText(emptyTextRes == 0 ? R.string.common_content_no_local_app_info : emptyTextRes);
                } else {
                    view1.emptyView.setVisibility(View.GONE);
                }
                // The list scrolls to the top only when the setting flag was false.
                if (!this.enabled && !view1.appItems.isEmpty()) {
                    view1.scroller.scrollToPosition(0, false);
                }
                view1.loadingView.setVisibility(View.GONE);
                // extra must be a Runnable or null here, or this cast throws.
                final Runnable loadCb = (Runnable) this.extra;
                if (loadCb != null)
                    loadCb.run();
                view1.isLoading = false;
                if (view1.adapter != null) {
                    if (view1.adapter.items != null && view1.adapter.items.size() > 0) {
                        view1.updateHeader();
                    }
                }
                break;
            case 1:
                final SelectionManager ctrl2 = (SelectionManager) target;
                ctrl2.refresh();
                // Passes the new selection state: the opposite of "all were selected".
                final boolean flag3 = !this.enabled;
                if (ctrl2.itemCallback != null) {
                    ctrl2.itemCallback.detachView((View) this.extra, flag3, (ItemContainer) this.data);
                }
                break;
            default:
                final BluetoothAdapter adapter = (BluetoothAdapter) this.data;
                final StateHandler handler = (StateHandler) target;
                final PermissionState state = (PermissionState) extra;
                // State 1 is set when the adapter is still off and the enable request was refused.
                // If it was accepted but is not on yet, nothing changes. With no adapter, or an
                // adapter already on, the state becomes 5.
                if (adapter != null && !adapter.isEnabled()) {
                    if (!this.enabled) {
                        state.state = 1;
                        handler.setState(1);
                    }
                } else {
                    state.state = 5;
                    handler.setState(5);
                }
                break;
        }
    }
}
