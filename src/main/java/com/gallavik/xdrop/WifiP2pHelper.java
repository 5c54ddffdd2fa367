/*
 * Holds the Wi-Fi Direct manager and its listeners and opens the channel lazily. getChannel reads
 * the volatile channel without locking and, only when it is null, locks and checks again before
 * calling initialize on the main looper, so concurrent first callers get a single channel. The
 * receiver and peer listener are both built with this helper.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class WifiP2pHelper {

    public TaskCallback callback;

    public int state = 1;

    public volatile WifiP2pManager.Channel channel;


    public final Object lock = new Object();

    public final WifiP2pManager manager = (WifiP2pManager) AppContext.context.getSystemService("wifip2p");


    public final AtomicBoolean busy = new AtomicBoolean(false);


    public final MultiReceiver receiver = new MultiReceiver(14, this);


    public final PeerListenerHelper peerListener = new PeerListenerHelper(1, this);


    /**
     * Passed to initialize as the channel listener.
     */
    public final P2pChannelListener channelListener = new P2pChannelListener(1);

    public final WifiP2pManager.Channel getChannel() {
        if (this.channel == null) {
            synchronized (this.lock) {
                if (this.channel == null) {
                    Context context = AppContext.context;
                    this.channel = this.manager.initialize(context, context.getMainLooper(), this.channelListener);
                }
            }
        }
        return this.channel;
    }

}
