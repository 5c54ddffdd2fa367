/*
 * Hosts one group (section) row of the transfer session list as a vertical LinearLayout, into
 * which the group layout is inflated at construction. initView keeps the footer margin view and
 * four ViewStubs for the header, peer-apps request, text message and footer parts. Nothing in this
 * class inflates those stubs or sets the holder fields, which start null, so getShowingItemView
 * returns null until outside code assigns showingItemView.
 */
package com.gallavik.xdrop.trans.session.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.gallavik.xdrop.BaseItemView;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ItemViewHolder3;
import com.gallavik.xdrop.ShareViewHolder;
import com.gallavik.xdrop.FooterItemView;

public class MixGroupView extends LinearLayout {

    public View footerMarginView;
    public ViewStub headerViewStub;
    public ViewStub requestPeerAppsViewStub;
    public ViewStub textMessageViewStub;
    public ViewStub footerViewStub;
    /**
     * These holders for the stub contents stay null until assigned from outside this class.
     */
    public ItemViewHolder3 groupInfoView;
    public ShareViewHolder primaryItemView;
    public ShareViewHolder secondaryItemView;
    public FooterItemView footerItemView;

    public BaseItemView showingItemView;

    public MixGroupView(Context context) {
        super(context);

        initView(context);
    }

    public MixGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public final void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        View itemView = View.inflate(context, R.layout.share_session_list_group_item, this);
        footerMarginView = itemView.findViewById(R.id.footer_margin_view);
        headerViewStub = itemView.findViewById(R.id.trans_header_view_stub);
        requestPeerAppsViewStub = itemView.findViewById(R.id.request_peer_apps_view_stub);
        textMessageViewStub = itemView.findViewById(R.id.text_message_view_stub);
        footerViewStub = itemView.findViewById(R.id.footer_view_stub);
    }

    public BaseItemView getShowingItemView() {
        return showingItemView;
    }

}
