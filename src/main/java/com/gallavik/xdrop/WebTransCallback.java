/*
 * Casts its owner differently in each method: to PeerInfo2 in setPageInfo and to WebTransActivity
 * in the dialog callbacks. An instance therefore works only for the calls that match its owner's
 * type.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import com.gallavik.xdrop.content.webtrans.WebTransActivity;

public final class WebTransCallback implements ActionCallback {
	public final Object owner;

	public WebTransCallback(Object owner) {
		this.owner = owner;
	}

	public void 
	setPageInfo(String pageTitle, String pageUrl) {
		// A null or empty URL leaves the peer unchanged and dispatches nothing.
		if (!TextUtils.isEmpty(pageUrl)) {
			PeerInfo2 p = (PeerInfo2) owner;
			p.title = pageTitle;
			p.url = pageUrl;
			PeerRegistry.dispatch(3, p);
		}
	}

	@Override
	public void 
	onConfirm() {
		WebTransActivity activity = (WebTransActivity) owner;
		activity.finish();
	}

    @Override
    public void 
    onDismiss() {
        WebTransActivity activity = (WebTransActivity) owner;
        activity.quitDialog = null;
    }
    
}
