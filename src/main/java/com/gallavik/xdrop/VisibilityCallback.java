/*
 * Depending on kind, either switches a FileView between its empty view and its content view, or
 * passes the inverse flag to a SharePeerController's PeerDataFragment.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.file.FileView;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment;

/**
 * 更新视图的显示状态
 */
public final class VisibilityCallback extends ErrorCallback {
	
	public final boolean visible;
	public final Object target;
	public final int kind;
	
	public VisibilityCallback(Object target, boolean visible, int kind) {
		this.kind = kind;
		this.target = target;
		this.visible = visible;
	}
	
	@Override
	public final void
	onResult(Exception e) {
		// kind 0 needs a FileView target and any other kind a SharePeerController. The exception is
		// ignored.
		switch (kind) {
			case 0: {
				FileView pager = (FileView) target;
				// visible refers to the empty view: when true, the content is removed from layout
				// with GONE, and when false, infoView is hidden as well.
				pager.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
				pager.contentView.setVisibility(visible ? View.GONE : View.VISIBLE);
				if (!visible) { pager.infoView.setVisibility(View.GONE); }
				break;
			}
			default: {
				SharePeerController host = (SharePeerController) target;
				PeerDataFragment pdf = host.peerDataFragment;
				if (pdf != null) {
					// A null fragment is skipped without error.
					pdf.updateState(!visible);
				}
				break;
			}
		}
	}
}
