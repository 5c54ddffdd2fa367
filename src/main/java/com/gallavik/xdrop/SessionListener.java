package com.gallavik.xdrop;

/**
 * Listens to the users of the peer channel. State events (1 online, 2 offline) go to
 * onStateChange, update events (3 updated, 9 icon) to onPeerUpdate; each name hands over to the
 * next, so whichever name an implementer overrides is the one that runs.
 */
public interface SessionListener {
    default void onStateChange(int state, PeerInfo2 peer) {
        onStateChanged(state, peer);
    }

    default void onStateChanged(int state, PeerInfo2 peer) {
        onStateChanged(state, (UserRequest) peer);
    }

    default void onStateChanged(int state, UserRequest user) {
    }

    default void onPeerUpdate(int state, PeerInfo2 peer) {
        onPeerAdded(state, peer);
    }

    default void onPeerAdded(int state, PeerInfo2 peer) {
        onChannelChanged(state, peer);
    }

    default void onChannelChanged(int state, UserRequest user) {
    }
}
