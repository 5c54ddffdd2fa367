/*
 * Coordinates peer share requests for a transfer fragment. Peer ids wait in pendingRequests, and
 * showNextRequest shows them one at a time in a request dialog, doing nothing while a dialog is
 * visible. setPeerConfirmed records a confirmation or a refusal on that peer's ShareUserModel; on
 * refusal, the peer's row is removed half a second later through removePeerData. When a dialog
 * cannot be shown, sendRejectMessage sends a reject over the service's message channel and the
 * next id is tried.
 */
package com.gallavik.xdrop;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataRequestDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class SharePeerController {
	public final FragmentActivity activity;
	public final TransFragment transFragment;
	/**
	 * Peer ids awaiting a dialog; showNextRequest always takes index 0.
	 */
	public final ArrayList<String> pendingRequests = new ArrayList<>();
	public final ChangeListener eventListener = new ChangeListener(this);
	public final InitCallback taskQueue = new InitCallback(3);

	/**
	 * Must be a TranService, because sendRejectMessage casts it to one.
	 */
	public TransportService service;
	public PeerDataFragment peerDataFragment;
	public BatchSender peerDataHelper;
	public PeerDataRequestDialogFragment requestDialog;

	public SharePeerController(TransFragment transFragment) {
		this.activity = transFragment.getActivity();
		this.transFragment = transFragment;
	}

	public final void setPeerConfirmed(String peerId, boolean confirmed, ContentType contentType) {
		// Update ShareUserModel
		TaskDispatcher2 taskDispatcher = this.transFragment.adapter.items;
		String key = ShareUserModel.buildShareUserKey(contentType, peerId);
		// Looked up by the same content-type-and-peer key that removePeerData uses. Anything other
		// than a ShareUserModel, a missing entry included, ends the call.
		BaseException exception = (BaseException) ((HashMap) taskDispatcher.userMap).get(key);
		if (!(exception instanceof ShareUserModel)) {
			return;
		}
		ShareUserModel shareUser = (ShareUserModel) exception;
		// A confirmation sets state 4 and a refusal sets state 3.
		shareUser.shareState = confirmed ? 4 : 3;
		shareUser.notifyChanged();
		if (this.peerDataFragment != null) {
			DelayedTaskUtils.execute(new VisibilityCallback(this, confirmed, 1));
		}
		if (!confirmed) {
			// A refused row stays visible for 500 ms before it is removed, posted on the
			// fragment's handler.
			this.transFragment.handler.postDelayed(() -> removePeerData(peerId, contentType), 500L);
		}
	}

	public final void sendRejectMessage(String peerId, ContentType contentType, String action) {
		MessageRegistry transServer = ((TranService) this.service).messageRegistry;
		// Without a message registry, the reject is dropped without notice.
		if (transServer == null) {
			return;
		}
		BaseMessage message = new CusMessage(action, contentType.typeKey);
		message.peerId = peerId;
		transServer.channel.send(message);
	}

	public final void showNextRequest(ContentType contentType) {
		ArrayList<String> ids = this.pendingRequests;
		if (ids.isEmpty()) {
			return;
		}
		// Get next peer to request
		String nextId = ids.get(0);
		// The head id stays queued while a dialog is visible, and it is shown when showNextRequest
		// is next called with no dialog visible.
		if (this.requestDialog != null && this.requestDialog.isVisible()) {
			return;
		}
		PeerInfo2 peerInfo = PeerRegistry.getPeer(nextId);
		// An id with no registered peer stays at the head, and later ids wait behind it.
		if (peerInfo == null) {
			return;
		}
		// Show PeerDataRequestDialogFragment
		ids.remove(nextId);
		Bundle args = new Bundle();
		args.putInt("icon", peerInfo.icon);
		args.putString("name", peerInfo.name);
		// App and music requests have their own text; every other type uses the movie text.
		int resId = (contentType == ContentType.APP) ? R.string.share_session_request_app_short : (contentType == ContentType.MUSIC) ? R.string.share_session_request_music_short : R.string.share_session_request_movie_short;
		args.putString("content", this.activity.getResources().getString(resId));
		args.putString("btn1", this.activity.getResources().getString(R.string.share_session_request_ok));
		args.putString("btn2", this.activity.getResources().getString(R.string.share_session_request_cancel));
		PeerDataRequestDialogFragment dialog = new PeerDataRequestDialogFragment(this.activity);
		dialog.iconRes = 0;
		this.requestDialog = dialog;
		dialog.controller = new UpdateManager(this, nextId, contentType, peerInfo);
		dialog.setArguments(args);
		// Reject and move on when the dialog could not be shown
		if (!this.requestDialog.tryShow(this.activity.getSupportFragmentManager(), "confirm")) {
			sendRejectMessage(nextId, contentType, "peer_data_reject");
			// Each recursive call has already removed one id, so the recursion stops when a dialog
			// shows, the queue empties or a peer is unknown.
			showNextRequest(contentType);
		}
	}

	/** A refused request: the peer's data row leaves the session list. */
	public final void removePeerData(String peerId, ContentType contentType) {
		ShareMixAdapter adapter = this.transFragment.adapter;
		if (adapter == null) {
			return;
		}
		// Removing the row from both userMap and the item list keeps key lookups and shown rows in
		// step. A missing key changes nothing.
		BaseException row = adapter.items.userMap.remove(ShareUserModel.buildShareUserKey(contentType, peerId));
		if (row != null) {
			adapter.items.remove(row);
			adapter.notifyDataSetChanged();
		}
	}
}
