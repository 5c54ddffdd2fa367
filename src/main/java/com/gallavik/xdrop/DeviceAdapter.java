package com.gallavik.xdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of MoreDeviceDlg: one phone found (DeviceInfo2) per row, avatar and name; a tap goes to
 * ClickDispatcher 13 with the row's phone as the view's tag.
 */
public final class DeviceAdapter extends ListBaseAdapter<ArrayList> {

    /** The dialog the list belongs to and the listener the dialog gave. */
    public static final class Holder {
        public final Object dialog;
        public final Object clickListener;

        Holder(Object dialog, Object clickListener) {
            this.dialog = dialog;
            this.clickListener = clickListener;
        }
    }

    public final int layoutId;
    public final Holder holder;

    /** clickListener is the dialog's ErrorReporter, whose target is the dialog. */
    public DeviceAdapter(Context context, int layoutId, ErrorReporter clickListener) {
        super(context, new ArrayList());
        this.layoutId = layoutId;
        this.holder = new Holder(clickListener == null ? null : clickListener.target, clickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        Object item = items.get(position);
        if (item instanceof DeviceInfo2) {
            DeviceInfo2 device = (DeviceInfo2) item;
            TextView name = (TextView) view.findViewById(R.id.name);
            if (name != null) {
                name.setText(device.name);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (icon != null) {
                AvatarImageLoader.loadAvatar(context, device, icon);
            }
        }
        view.setTag(item);
        view.setOnClickListener(new ClickDispatcher(13, this));
        return view;
    }
}
