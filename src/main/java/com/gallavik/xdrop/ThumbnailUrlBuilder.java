package com.gallavik.xdrop;

import android.net.Uri;

/**
 * Builds the URL of a thumbnail on a peer's transfer server: base URL + "/thumbnail" with the
 * item's type, media id and group, and the size wanted (0 for the server's default size).
 */
public final class ThumbnailUrlBuilder {
    public final String userId;

    public ThumbnailUrlBuilder(String userId) {
        this.userId = userId;
    }

    /** "http://host:port" of the peer while it is online, null otherwise. */
    public final String baseUrl() {
        PeerInfo2 peer = UserManager.findUser(userId);
        if (peer == null || peer.host == null) {
            return null;
        }
        return new RemoteInfo(peer.id, peer.host, String.valueOf(peer.port)).baseUrl();
    }

    public final String buildUrl(ContentType type, String id, String groupId, int width, int height) {
        String base = baseUrl();
        if (base == null) {
            return null;
        }
        Uri.Builder url = Uri.parse(base + "/thumbnail").buildUpon()
                .appendQueryParameter("type", type == null ? "" : type.key)
                .appendQueryParameter("id", id == null ? "" : id);
        if (groupId != null) {
            url.appendQueryParameter("group", groupId);
        }
        url.appendQueryParameter("width", String.valueOf(Math.max(width, 0)));
        url.appendQueryParameter("height", String.valueOf(Math.max(height, 0)));
        return url.build().toString();
    }
}
