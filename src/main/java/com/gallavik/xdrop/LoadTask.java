/*
 * Runs one of three jobs, chosen by the constructor used. Each job has a background step followed
 * by onFinished, and the shared fields carry results from one to the other. Mode 0 reads installed
 * apps by group for an AppView, then fills its adapter and selection. Mode 1 toggles the selection
 * of every child of a group. Mode 2 tries to switch on Bluetooth and reports the outcome as a
 * state code. Any mode other than 0 and 1 takes the Bluetooth path.
 */
package com.gallavik.xdrop;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.gallavik.xdrop.content.app.AppView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoadTask extends BaseTask {
    public final Object target; // controller, appView, or stateHandler
    public Object data;         // item, list, or adapter
    public final Object extra;  // view, callback, or permissionState
    /**
     * Mode 0: the setting passed to installedGroups; when it is false, onFinished scrolls to the
     * top. Mode 1: whether all children were selected before the toggle. Mode 2: whether Bluetooth
     * needs no refusal code.
     */
    public boolean enabled;
    public final int mode;  // 0=app list, 1=group selection, 2=bluetooth
    /** Mode 0: the app groups read in the background. */
    public ArrayList groups = new ArrayList();

    public LoadTask(final SelectionManager controller, final ItemContainer item, final View view) {
        this.mode = 1;
        this.target = controller;
        this.data = item;
        this.extra = view;
        this.enabled = false;
    }

    public LoadTask(final AppView appView, final boolean setting, final LoadCallback callback) {
        this.mode = 0;
        this.target = appView;
        this.enabled = setting;
        this.extra = callback;
        this.data = new ArrayList<Object>();
    }

    /**
     * Mode 2 leaves data unset; runInBackground stores the Bluetooth adapter there.
     */
    public LoadTask(final HotspotPresenter state, final PermissionState permState) {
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
                // Installed apps by group; the preselected ones go first and are collected in data.
                try {
                    final ArrayList groups = AppGroups.installedGroups(view0.context, view0.categoryAdapter, this.enabled);
                    for (Object g : groups) {
                        ((ArrayList<Object>) this.data).addAll(AppView.movePreSelectedToTop(view0, (ArrayList) ((ItemContainer) g).items));
                    }
                    this.groups = groups;
                } catch (ContentException e) {
                    // On a read failure the groups list is empty. onFinished then shows no groups
                    // and skips both the scroll and onItemsLoaded.
                    this.groups = new ArrayList();
                }
                break;
            case 1:
                final ItemContainer item = (ItemContainer) this.data;
                final boolean isAll = SelectionManager.isAllSelected(item);
                // The toggle works like this: if every child is selected, all are cleared;
                // otherwise all become selected. enabled keeps the old all-selected state for
                // onFinished.
                final boolean flag1 = !isAll;
                this.enabled = isAll;
                final SelectionManager ctrl = (SelectionManager) this.target;
                for (Object c : item.getAllChildren()) {
                    ctrl.setItemSelected((ContentItem2) c, flag1);
                }
                break;
            default:
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                this.data = adapter;
                // A missing adapter counts as success. Otherwise enabled holds whether
                // BluetoothAdapter.enable() accepted the request to turn on, which does not mean
                // the radio is already on.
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
                final ArrayList<Object> preselected = (ArrayList<Object>) this.data;
                view1.appItems = (List) this.groups;
                view1.selectHelper.addItems(AppGroups.itemsOf(this.groups));
                // Preselected apps are marked and reported so they reach the basket.
                for (Object o : preselected) {
                    view1.selectHelper.setSelected((FileItem) o, true);
                    if (view1.itemCallback != null) {
                        view1.itemCallback.attachView(null, true, (FileItem) o);
                    }
                }
                view1.appAdapter.setData(this.groups);
                view1.appsLoading = Boolean.FALSE;
                // Tab 0 is reselected only while it is the tab showing, so the freshly loaded apps
                // appear.
                if (view1.currentTab == 0) {
                    view1.selectTab(0);
                }
                if (!this.enabled && !this.groups.isEmpty()) {
                    view1.appListView.moveTo(0, false);
                }
                // extra is cast to Runnable here, so the mode 0 callback must also be a Runnable;
                // a null callback is skipped.
                final Runnable loadCb = (Runnable) this.extra;
                if (loadCb != null)
                    loadCb.run();
                if (!this.groups.isEmpty()) {
                    view1.onItemsLoaded();
                }
                break;
            case 1:
                final SelectionManager ctrl2 = (SelectionManager) target;
                ctrl2.refresh();
                // enabled holds the state before the toggle, so its negation is the new selection
                // state. For example, all children selected gives enabled true, and detachView
                // gets false.
                final boolean flag3 = !this.enabled;
                if (ctrl2.itemCallback != null) {
                    ctrl2.itemCallback.detachView((View) this.extra, flag3, (ItemContainer) this.data);
                }
                break;
            default:
                final BluetoothAdapter adapter = (BluetoothAdapter) this.data;
                final HotspotPresenter handler = (HotspotPresenter) target;
                final PermissionState state = (PermissionState) extra;
                // There are three outcomes. If the adapter is present but off and the enable
                // request was refused, the code is 1. If it is present and off but the request was
                // accepted, nothing changes yet. If there is no adapter or it is already on, the
                // code is 5.
                if (adapter != null && !adapter.isEnabled()) {
                    if (!this.enabled) {
                        state.code = 1;
                        handler.setState(1);
                    }
                } else {
                    state.code = 5;
                    handler.setState(5);
                }
                break;
        }
    }
}
