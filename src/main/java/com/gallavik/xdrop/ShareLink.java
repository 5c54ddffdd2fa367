/*
 * Turns a peer's JSON answers into containers and items, and its thumbnail responses into bitmaps.
 * Each request first resolves the peer through client(), so every loader fails with
 * ContentException code 1 while the peer is offline, and JSON errors become code 2. load is the
 * forgiving variant that returns null instead of throwing.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The content a peer shares, read from the peer's transfer server: containers come from its
 * "/content" answer (RemoteClient), thumbnails from "/thumbnail" (ThumbnailUrlBuilder). The peer
 * is looked up by user id on every request, so a peer that reconnects on a new address is found.
 */
public class ShareLink extends AppListAdapter {
    private static final int TIMEOUT_MS = 15000;

    public final Context context;
    public final String userId;
    public final String name;
    public final String code;
    public final ThumbnailUrlBuilder urlBuilder;

    public ShareLink(Context context, String userId, String name, String code) {
        this.context = context;
        this.userId = userId;
        this.name = name;
        this.code = code;
        this.urlBuilder = new ThumbnailUrlBuilder(userId);
    }

    /**
     * Builds a new RemoteClient on each call from the peer's current id, host and port; a missing
     * peer or host throws code 1 rather than returning null.
     */
    private RemoteClient client() throws ContentException {
        PeerInfo2 peer = UserManager.findUser(userId);
        if (peer == null || peer.host == null) {
            throw new ContentException(1, "peer offline: " + userId);
        }
        return new RemoteClient(context, new RemoteInfo(peer.id, peer.host, String.valueOf(peer.port)));
    }

    @Override
    public String getSourceName() {
        return name;
    }

    @Override
    public ItemContainer load(ContentType type, String path) {
        // Returns null for an offline peer and for an unparsable answer alike, because every
        // ContentException is caught here.
        try {
            return loadContainer(type, path);
        } catch (ContentException e) {
            return null;
        }
    }

    @Override
    public ItemContainer loadContainer(ContentType type, String path) throws ContentException {
        JSONObject json = client().requestJson(type, path, null);
        try {
            // parse creates the container for the type, and populate then fills it from the same
            // JSON; update reuses populate on an existing container.
            ItemContainer container = ItemParser.parse(type, json);
            ItemParser.populate(container, json);
            return container;
        } catch (JSONException e) {
            throw new ContentException(2, "JSONException", e);
        }
    }

    @Override
    public FileItem loadItem(ContentType type, String path) throws ContentException {
        JSONObject json = client().requestJson(type, path, null);
        try {
            FileItem item = ItemParser.createItem(type, json);
            // createItem may return null; only a real item is flagged as loaded, and a null passes
            // straight to the caller.
            if (item != null) {
                item.loaded = true;
            }
            return item;
        } catch (JSONException e) {
            throw new ContentException(2, "JSONException", e);
        }
    }

    @Override
    public void update(ItemContainer container) throws ContentException {
        // Refetches with the container's own type and path, so both must already be set.
        JSONObject json = client().requestJson(container.contentType, container.path, null);
        try {
            ItemParser.populate(container, json);
        } catch (JSONException e) {
            throw new ContentException(2, "JSONException", e);
        }
    }

    @Override
    public Bitmap getThumbnail(ContentItem2 item) throws CodedException {
        // A FileItem's mediaId is preferred as the thumbnail id, falling back to item.id; other
        // items send no group id.
        String mediaId = item instanceof FileItem ? ((FileItem) item).mediaId : null;
        String groupId = item instanceof FileItem ? ((FileItem) item).getGroupId() : null;
        String url = urlBuilder.buildUrl(item.contentType, mediaId != null ? mediaId : item.id, groupId, 0, 0);
        if (url == null) {
            throw new CodedException(101, "peer offline");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each bounded by 15 seconds, so a stalled peer surfaces as an
            // exception that becomes code 101.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new CodedException(101, "HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new CodedException(101, "not an image");
                }
                return bitmap;
            } finally {
                AndroidUtils.closeStreamQuietly(in);
            }
        } catch (CodedException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an IOException or a timeout, is wrapped as code 101 with
            // its message, or "null" when it has none.
            throw new CodedException(101, String.valueOf(e.getMessage()));
        } finally {
            // The connection is released on every path, after the inner finally has closed the
            // stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
