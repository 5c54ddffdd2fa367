/*
 * Full-screen dialog that lists discovered devices in a ListView backed by a DeviceAdapter.
 * setDevices loads a new list into the adapter and shows a count line, or dismisses the dialog
 * when the list is null or empty. Row clicks go through clickListener2, and the selection listener
 * stored by setListener is read back through getSelectListener.
 */
package com.gallavik.xdrop.share.discover.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.xdrop.DeviceAdapter;
import com.gallavik.xdrop.DeviceClickListener;
import com.gallavik.xdrop.DlgCallbackImpl;
import com.gallavik.xdrop.OnDeviceSelectListener;
import com.gallavik.xdrop.share.dlg.BaseDlg;

import java.util.ArrayList;
import java.util.List;

public class MoreDeviceDlg extends BaseDlg
{
    public DeviceAdapter adapter;
    /**
     * Raw list of device objects; setDevices replaces the reference rather than copying into it.
     */
    public List devices = new ArrayList();
    public OnDeviceSelectListener listener2;

    /**
     * Built in the field initializer, so it exists before the constructors call initView and hand
     * it to the adapter.
     */
    public DeviceClickListener clickListener2 = new DeviceClickListener(this);

    public MoreDeviceDlg(Context context)
    {
        super(context);
        initView(context);
    }

    public MoreDeviceDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public MoreDeviceDlg(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public static OnDeviceSelectListener getSelectListener(MoreDeviceDlg dlg)
    {
        return dlg.listener2;
    }

    private void initView(Context context)
    {
        inflate(context, 2131361982, this);
        setFullScreen(true);
        setClickCancel(false);
        ListView deviceListView = (ListView) findViewById(2131165688);
        adapter = new DeviceAdapter(context,
                2131361986,
                clickListener2);
        // devices is still the empty initial list at this point, so the adapter starts empty until
        // setDevices runs.
        adapter.items.clear();
        adapter.items.addAll(devices);
        adapter.notifyDataSetChanged();
        deviceListView.setAdapter(adapter);
    }

    @Override
    public String getDlgId()
    {
        return "more_device";
    }

    public void setDevices(List devices)
    {
        // Null or empty input closes the dialog through the inherited listener, which must be a
        // DlgCallbackImpl for the cast, and leaves the old list and text unchanged.
        if (devices == null || devices.isEmpty())
        {
            if (listener != null)
                ((DlgCallbackImpl) listener).dismiss();
            return;
        }
        this.devices = devices;
        if (adapter != null)
        {
            adapter.items.clear();
            adapter.items.addAll(devices);
            adapter.notifyDataSetChanged();
        }
        // The description joins two strings; the second is formatted with the device count, e.g. 3
        // for a three-element list.
        String desc = context.getString(2131559204)
                + context.getString(2131559202, this.devices.size());
        TextView descText = (TextView) findViewById(2131165689);
        descText.setText(desc);
    }

    public void setListener(OnDeviceSelectListener listener)
    {
        listener2 = listener;
    }

}
