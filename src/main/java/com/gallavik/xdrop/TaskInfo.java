/*
 * Answers one route of the transfer server: handle switches on kind, and serve streams the shared
 * files and page items it resolves. Each miss, lookup failure or unreadable source is answered
 * with a 404. Small bodies go out whole through sendBytes. Installed packages go through sendFile.
 * Files and URIs go through sendStream with a known length, a download name and, for shared files,
 * a progress callback.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A route of the transfer server under path: kind 1 serves the local user's icon
 * ("/loadusericon"), kind 2 an installed app's package ("/apps/&lt;pkg&gt;.apk"), kind 3 a shared
 * file or content URI by its id ("/files/&lt;id&gt;", ids from MessageRegistry.shareFile), kind 4 the
 * app's own APK ("/download", the invite URL), kind 5 the page a PC's browser opens ("/"), kind 6
 * the items that page offers ("/web/&lt;id&gt;", "/web/icon/&lt;type&gt;", "/web/avatar"; see IconCache),
 * kind 7 the content this phone shares with a peer ("/content?type=&amp;path=", RemoteClient) as JSON.
 */
public final class TaskInfo implements RequestHandler {
    public final Context context;
    public final String path;
    /**
     * Only 1, 2, 4, 5, 6 and 7 have their own case; any other value, 3 included, takes the default
     * shared-file branch.
     */
    public final int kind;

    public TaskInfo(Context context, String path, int kind) {
        this.context = context;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void handle(ServerWorker request) throws IOException {
        switch (kind) {
            case 1: {
                String avatar = UserManager.localUser.avatar;
                if (avatar == null || avatar.isEmpty()) {
                    request.sendError(404, "Not Found");
                    return;
                }
                byte[] bytes;
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, so a
                    // corrupt stored avatar is answered like a missing one.
                    bytes = Base64.decode(avatar, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    request.sendError(404, "Not Found");
                    return;
                }
                request.sendBytes(200, "OK", "image/png", bytes);
                return;
            }
            case 2: {
                String name = request.subPath();
                // The suffix is optional: "pkg.name.apk" and "pkg.name" both look up "pkg.name".
                String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
                    request.sendFile(new File(info.sourceDir), "application/vnd.android.package-archive");
                } catch (Exception e) {
                    request.sendError(404, "Not Found");
                }
                return;
            }
            case 4: {
                ApplicationInfo info = context.getApplicationInfo();
                CharSequence label = context.getPackageManager().getApplicationLabel(info);
                // The download name comes from the app label: a label L gives the file name
                // "L.apk".
                File apk = new File(info.sourceDir);
                if (!apk.isFile()) {
                    request.sendError(404, "Not Found");
                    return;
                }
                try (InputStream in = new java.io.FileInputStream(apk)) {
                    request.sendStream(in, apk.length(), "application/vnd.android.package-archive", label + ".apk", null);
                }
                return;
            }
            case 7: {
                // the container at path, filled by this device's loader of the type (CategoryProvider,
                // registered with the local content on first use)
                ContentType type = ContentType.fromName(request.query.get("type"));
                ActionHandler.getInstance();
                // With no loader registered for the type, loader is null and the call below throws
                // inside the try, so the peer gets a 404.
                ApkUriProvider loader = CategoryRegistry.loaders.get(type);
                try {
                    ItemContainer container = loader.loadContainer(type, request.query.get("path"));
                    loader.loadChildren(container);
                    // The container is sent as its JSON text, encoded as UTF-8.
                    request.sendBytes(200, "OK", "application/json", container.toJsonSafe().toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    request.sendError(404, "Not Found");
                }
                return;
            }
            case 5:
                request.sendBytes(200, "OK", "text/html; charset=utf-8", IconCache.renderPage(context).getBytes("UTF-8"));
                return;
            case 6: {
                String sub = request.subPath();
                if (sub.startsWith("icon/") || sub.equals("avatar")) {
                    // "icon/" is five characters long, so "icon/video" asks iconOf("video"). A
                    // result of 0 means no resource is known for that name.
                    int res = sub.equals("avatar") ? IconCache.avatarIcon : IconCache.iconOf(sub.substring(5));
                    if (res == 0) {
                        request.sendError(404, "Not Found");
                        return;
                    }
                    byte[] bytes;
                    try (InputStream in = context.getResources().openRawResource(res)) {
                        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
                        byte[] b = new byte[8192];
                        int n;
                        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                        bytes = buf.toByteArray();
                    } catch (Exception e) {
                        request.sendError(404, "Not Found");
                        return;
                    }
                    request.sendBytes(200, "OK", "image/png", bytes);
                    return;
                }
                // Any other sub-path is a key of the page's item cache. An unknown key or an item
                // with no location gives null.
                String location = IconCache.locationOf(IconCache.cache.get(sub));
                if (location == null) {
                    request.sendError(404, "Not Found");
                    return;
                }
                serve(request, location, null);
                return;
            }
            default: {
                String id = request.subPath();
                Object source = MessageRegistry.sharedFiles.get(id);
                if (source == null) {
                    request.sendError(404, "Not Found");
                    return;
                }
                // metadataid names one file inside a shared folder rather than the shared item
                // itself.
                String entry = request.query.get("metadataid");
                if (entry != null) {
                    // one entry of a shared folder tree (CollectionDownloadTask): only inside that folder
                    String root = new File(source.toString()).getCanonicalPath() + File.separator;
                    if (!new File(entry).getCanonicalPath().startsWith(root)) {
                        request.sendError(404, "Not Found");
                        return;
                    }
                    source = entry;
                }
                // Progress is looked up by the share id, so entries of a folder report under their
                // folder's id.
                serve(request, source.toString(), BatchSender.servingProgress(id));
            }
        }
    }

    /** Sends a file path or a content / file / resource URI. */
    private void serve(ServerWorker request, String location, ServerWorker.Progress progress) throws IOException {
        // These three schemes are read through the content resolver; any other string is taken as
        // a plain file path.
        if (location.startsWith("content:") || location.startsWith("file:") || location.startsWith("android.resource:")) {
            Uri uri = Uri.parse(location);
            long length = -1;
            // The length comes from the asset descriptor. If opening it fails, length stays -1.
            try (android.content.res.AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                if (fd != null) length = fd.getLength();
            } catch (Exception ignored) {
            }
            // A null stream from the resolver is answered with a 404.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                request.sendError(404, "Not Found");
                return;
            }
            try {
                // This check runs after the stream is opened so that the finally block still
                // closes it when the length is unknown.
                if (length < 0) {
                    request.sendError(500, "Unknown length");
                    return;
                }
                // The URI's last path segment becomes the download name.
                request.sendStream(in, length, null, uri.getLastPathSegment(), progress);
            } finally {
                in.close();
            }
        } else {
            File file = new File(location);
            // A directory, a missing file or an unreadable one is answered with a 404.
            if (!file.isFile() || !file.canRead()) {
                request.sendError(404, "Not Found");
                return;
            }
            try (InputStream in = new java.io.FileInputStream(file)) {
                request.sendStream(in, file.length(), null, file.getName(), progress);
            }
        }
    }
}
