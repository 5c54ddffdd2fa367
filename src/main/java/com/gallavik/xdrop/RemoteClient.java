package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Asks a peer's transfer server for the content it shares: GET
 * {@code /content?type=<type key>&path=<path>} (plus any extra parameters), answered with the
 * container as JSON (the form AppGroup.writeJson writes).
 */
public final class RemoteClient {
    private static final int TIMEOUT_MS = 15000;

    public final Context context;
    public final RemoteInfo remote;

    public RemoteClient(Context context, RemoteInfo remote) {
        this.context = context;
        this.remote = remote;
    }

    /** The JSON answer for the content of type at path; any network or format failure is a ContentException. */
    public JSONObject requestJson(ContentType type, String path, Map<String, String> params) throws ContentException {
        Uri.Builder url = Uri.parse(remote.baseUrl() + "/content").buildUpon()
                .appendQueryParameter("type", type.key)
                .appendQueryParameter("path", path == null ? "" : path);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ContentException(1, "HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                return new JSONObject(AndroidUtils.readStreamAsString(in));
            } finally {
                AndroidUtils.closeStreamQuietly(in);
            }
        } catch (IOException e) {
            throw new ContentException(1, "IOException: " + e.getMessage());
        } catch (JSONException e) {
            throw new ContentException(2, "JSONException");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
