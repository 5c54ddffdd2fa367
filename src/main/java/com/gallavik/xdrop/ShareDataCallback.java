package com.gallavik.xdrop;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gallavik.xdrop.base.BaseShareTitleFragment;

/**
 * Connection of a share-title fragment to TranService: once bound, the fragment gets the service
 * and loads its share data; on disconnect the service is dropped again.
 */
public final class ShareDataCallback implements ServiceConnection {
    public final int kind;
    public final BaseShareTitleFragment fragment;

    public ShareDataCallback(int kind, BaseShareTitleFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof ServiceBinder)) {
            return;
        }
        Object service = ((ServiceBinder) binder).getService();
        if (service instanceof TransportService) {
            fragment.shareHelper = (TransportService) service;
            if (fragment.isAdded()) {
                fragment.loadShareData();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.shareHelper = null;
    }
}
