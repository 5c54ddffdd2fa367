package com.gallavik.xdrop;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

/**
 * Binding of the transfer screen to TranService. Once bound, the screen hears the engine
 * (TranService.session): item progress through its listeners, session changes through its status
 * listeners; the peer controller answers peer-data requests with it, and the panel follows users,
 * peer commands and the hotspot. TransFragment.onDestroyView undoes all of it.
 */
public final class TransServiceConnection implements ServiceConnection {
    public final TransFragment fragment;

    public TransServiceConnection(TransFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof ServiceBinder)) {
            return;
        }
        Object svc = ((ServiceBinder) binder).getService();
        if (!(svc instanceof TranService) || fragment.service != null) {
            return;
        }
        TranService tran = (TranService) svc;
        TransFragment f = fragment;
        f.service = tran;
        f.transferManager = tran.session;
        if (f.transferManager != null) {
            f.transferManager.listeners.addIfAbsent(f.transferListener);
            f.transferManager.statusListeners.addIfAbsent(f.statusListener);
        }
        if (f.peerController == null) {
            f.peerController = new SharePeerController(f);
        }
        SharePeerController controller = f.peerController;
        controller.service = tran;
        controller.peerDataHelper = f.transferManager;
        MessageRegistry registry = tran.messageRegistry;
        if (registry != null) {
            registry.addListener(new ListenerEntry("peer_data", controller.eventListener));
        }
        if (f.viewState != null) {
            f.viewState.attach(tran);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        TransFragment f = fragment;
        if (f.transferManager != null) {
            f.transferManager.listeners.remove(f.transferListener);
            f.transferManager.statusListeners.remove(f.statusListener);
        }
        f.service = null;
    }
}
