/*
 * Builds the list behind a transfer result dialog, with a header and a footer around the data
 * rows; type 0 uses the receiver dialog's holders and any other type the sender's. The dialog must
 * be the receiver or sender class that matches the type, or the casts throw. The header holder is
 * also kept in the holder field, and in sender mode the footer's view is handed to the dialog.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

import com.gallavik.xdrop.trans.result.BaseTransResultDialog;
import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;
import com.gallavik.xdrop.trans.result.TransResultSenderDialog;

import java.util.Collections;

public final class TransResultAdapter extends HeaderFooterAdapter {
    public final BaseTransResultDialog dialog;
    public final View view;
    public final int type;

    public TransResultAdapter(final BaseTransResultDialog dialog, final View view, final int type) {
        this.type = type;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final int getDataViewType(final int position) {
        switch (this.type) {
            default: {
                return position;
            }
        }
    }

    @Override
    public final BaseViewHolder createFooterViewHolder(final ViewGroup parent) {
        switch (this.type) {
            case 0: {
                return new HomeViewHolder((TransResultReceiverDialog) this.dialog, parent);
            }
            default: {
                HomeViewHolder footer = new HomeViewHolder((TransResultSenderDialog) this.dialog, parent);
                ((TransResultSenderDialog) this.dialog).footerView = footer.itemView;
                return footer;
            }
        }
    }

    @Override
    public final BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        switch (this.type) {
            case 0: {
                // The second argument is 2 for the receiver and 3 for the sender, and it is the
                // only difference between the item holders.
                return new AdViewHolder(parent, 2);
            }
            default: {
                return new AdViewHolder(parent, 3);
            }
        }
    }

    @Override
    public final BaseViewHolder createHeaderViewHolder(final ViewGroup parent) {
        switch (this.type) {
            case 0: {
                // The header holder is also stored in the holder field so it can be reached after
                // creation.
                return this.holder = new ReceiverFooterHolder((TransResultReceiverDialog) this.dialog, parent, this.view);
            }
            default: {
                return this.holder = new TransResultSenderHolder((TransResultSenderDialog) this.dialog, parent, this.view);
            }
        }
    }

    @Override
    public final boolean hasFooter() {
        switch (this.type) {
            case 0: {
                return true;
            }
            default: {
                return true;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.type) {
            case 0: {
                // The count is the data rows plus two, one for the header and one for the footer;
                // for example, 3 items give 5 rows.
                return Collections.unmodifiableList(this.items).size() + 2;
            }
            default: {
                return Collections.unmodifiableList(this.items).size() + 2;
            }
        }
    }

    public BaseViewHolder holder;
}
