/*
 * Full-screen list of discovered devices. The list starts empty. setDevices copies a non-empty
 * list into the adapter and writes the title with the device count, while a null or empty list
 * closes the dialog through the DlgCloser held as the base listener. The adapter receives
 * itemClickListener when it is built.
 */
package com.gallavik.xdrop.trans.found.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.xdrop.DeviceAdapter;
import com.gallavik.xdrop.DlgCloser;
import com.gallavik.xdrop.DlgManager;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.Listener2;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.trans.dlg.BaseDlg;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MoreDeviceDlg extends BaseDlg {
    /**
     * setDevices stores the caller's list itself, not a copy; the adapter keeps its own copy in
     * items.
     */
    public List devices = new ArrayList<>();
    public final ErrorReporter itemClickListener = new ErrorReporter(17, this);
    public Listener2 listener2;
    public DeviceAdapter adapter;

    public MoreDeviceDlg(Context context) {
        super(context);
        this.init3(context);
    }

    public MoreDeviceDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init3(context);
    }

    public MoreDeviceDlg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init3(context);
    }

    public final void init3(Context context) {
        inflate(context, R.layout.share_discover_popup_more_device, this);
        this.setFullScreen(true);
        this.setClickCancel(false);
        this.setClickable(true);
        this.setFocusable(true);
        ListView list = (ListView)this.findViewById(R.id.scan_list);
        this.adapter = new DeviceAdapter(context, R.layout.share_discover_scan_device_item, this.itemClickListener);
        // Field initializers run before this body, so devices is still the empty list here and the
        // adapter starts with no items.
        ArrayList items = this.adapter.items;
        items.clear();
        items.addAll(this.devices);
        this.adapter.notifyDataSetChanged();
        list.setAdapter(this.adapter);
    }

    public void setDevices(List devicesIn) {
        // Null and empty input are treated the same way: both close the dialog instead of showing
        // an empty list.
        if (devicesIn != null && !devicesIn.isEmpty()) {
            this.devices = devicesIn;
            if (this.adapter != null) {
                ArrayList items = this.adapter.items;
                items.clear();
                items.addAll(devicesIn);
                this.adapter.notifyDataSetChanged();
            }

            // Example: with three devices the title is share_discover_scan_pop_title followed by
            // share_discover_scan_device_count formatted with 3.
            String title = this.context.getString(R.string.share_discover_scan_pop_title)
                    + this.context.getString(R.string.share_discover_scan_device_count, Integer.valueOf(this.devices.size()));
            TextView titleView = (TextView)this.findViewById(R.id.scan_pop_title);
            titleView.setText(title);
        } else if (this.listener != null) {
            // no devices left: take this dialog off the dialog stack
            DlgCloser closer = (DlgCloser) this.listener;
            DlgManager manager = (DlgManager) closer.manager;
            AbstractCollection stack = (Stack) manager.stack;
            BaseDlg dlg = (BaseDlg) closer.dlg;
            stack.remove(dlg);
            // A full-screen dialog is detached from the window manager, and any error from that
            // removal is ignored; otherwise it is removed from the manager's parent view group.
            if (dlg.fullScreen) {
                try {
                    ((WindowManager) manager.windowManager).removeView(dlg);
                } catch (Throwable e) {
                }
            } else {
                ((ViewGroup) manager.parent).removeView(dlg);
            }
        }

    }

    @Override
    public String getDlgId() {
        return "more_device";
    }

    /**
     * Stores into listener2, a field separate from the base listener that setDevices uses to close
     * the dialog.
     */
    public void setListener(Listener2 listener) {
        this.listener2 = listener;
    }
}
