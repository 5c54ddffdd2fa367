/*
 * Recycler adapter that shows permission rows under one header and no footer. The header's title
 * string is chosen from the sharing and sending flags, and every data row is a
 * PermissionItemHolder built with the sending flag.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

public final class PermissionAdapter extends HeaderFooterAdapter {
    public final boolean sending;
    public final boolean sharing;

    public PermissionAdapter(boolean sending, boolean sharing) {
        this.sending = sending;
        this.sharing = sharing;
    }

    @Override
    public final int getDataViewType(int position) {
        // The position serves as the view type, so distinct positions report distinct types.
        return position;
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PermissionItemHolder(parent, this.sending);
    }

    @Override
    public final boolean hasFooter() {
        return false;
    }

    @Override
    public final BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public final BaseViewHolder createHeaderViewHolder(ViewGroup parent) {
        int layoutId = R.layout.permission_header_view;
        int titleRes;
        // When sharing is false the share title is used. When sharing is true, sending picks the
        // send title and otherwise the receive title.
        if(!this.sharing) {
            titleRes = R.string.permission_share_preparations;
        } else if(this.sending) {
            titleRes = R.string.permission_send_preparations;
        } else {
            titleRes = R.string.permission_receive_preparations;
        }

        PermissionHeaderHolder holder = new PermissionHeaderHolder(parent, layoutId);
        // The title view and the string id are stored on the holder for it to use when binding.
        holder.titleView = (TextView) holder.itemView.findViewById(R.id.permission_title);
        holder.titleRes = titleRes;
        return holder;
    }

    @Override
    public final int getItemCount() {
        // One extra row for the header.
        return Collections.unmodifiableList(items).size() + 1;
    }

}
