package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What this phone's server shows a PC browser and an invited friend: the items offered to the
 * browser by type key (itemsByType), the ids the page gave them (cache, id to item), the default
 * icon per content type and the local user's avatar; plus the URLs of the page (getServerUrl) and
 * of the app's own APK (getInviteUrl). Addresses come from the running server: the host from the
 * setting KEY_HOST_ADDRESS or the local IP, the port the server bound (or the KEY_SERVER_PORT
 * setting while it has not).
 */
public final class IconCache {
    /** Route of the app's own APK. */
    public static final String DOWNLOAD_ROUTE = "download";
    /** Route of the files offered to the browser: /web/&lt;id&gt;, /web/icon/&lt;type&gt;, /web/avatar. */
    public static final String WEB_ROUTE = "web";

    /** Items the page lists, by ContentType.key. */
    public static final Map<String, List> itemsByType = new ConcurrentHashMap<>();
    /** The ids the page gave its items, id to item; cleared when the PC screen closes. */
    public static final Map<String, Object> cache = new ConcurrentHashMap<>();
    /** The default icon (drawable id) of each content type. */
    public static final Map<ContentType, Integer> defaultIcons = new ConcurrentHashMap<>();
    /** The local user's avatar drawable, 0 for none. */
    public static int avatarIcon;

    private IconCache() {
    }

    public static void setDefaultIcon(ContentType type, int drawableRes) {
        if (type != null) {
            defaultIcons.put(type, drawableRes);
        }
    }

    /** The address of this phone's server as a browser on its network reaches it. */
    public static String getHost() {
        Context context = AppContext.context;
        String address = context != null ? new Preferences(context).getString("KEY_HOST_ADDRESS", "") : "";
        if (TextUtils.isEmpty(address)) {
            address = NetworkUtils.getLocalIpAddress();
        }
        if (TextUtils.isEmpty(address)) {
            address = InetAddress.getLoopbackAddress().getHostAddress();
        }
        return address;
    }

    /** The port the server listens on, or the configured one while it is not running. */
    public static int getPort() {
        int port = UserManager.localUser.port;
        if (port > 0) {
            return port;
        }
        Context context = AppContext.context;
        return context != null ? new Preferences(context).getInt("KEY_SERVER_PORT", MessageRegistry.DEFAULT_SERVER_PORT)
                : MessageRegistry.DEFAULT_SERVER_PORT;
    }

    /** The page a PC's browser opens, e.g. "http://host:port/". */
    public static String getServerUrl() {
        return "http://" + getHost() + ":" + getPort() + "/";
    }

    /** The download URL of the app's own APK on this phone's server. */
    public static String getInviteUrl() {
        return getServerUrl() + DOWNLOAD_ROUTE;
    }

    /** The id the page uses for item; the same item keeps its id. */
    public static String idOf(Object item) {
        for (Map.Entry<String, Object> e : cache.entrySet()) {
            if (e.getValue() == item) {
                return e.getKey();
            }
        }
        synchronized (cache) {
            String id = String.valueOf(cache.size() + 1);
            while (cache.containsKey(id)) {
                id = id + "_";
            }
            cache.put(id, item);
            return id;
        }
    }

    /** The items offered to the browser, in type order. */
    public static List<Object> allItems() {
        List<Object> all = new ArrayList<>();
        Map<String, List> byType = new HashMap<>(itemsByType);
        for (ContentType type : ContentType.values()) {
            List list = byType.remove(type.key);
            if (list != null) all.addAll(list);
        }
        for (List list : byType.values()) {
            all.addAll(list);
        }
        return all;
    }
    /** The default icon of the type with this key, 0 for none. */
    public static int iconOf(String typeKey) {
        for (Map.Entry<ContentType, Integer> e : defaultIcons.entrySet()) {
            if (e.getKey().key.equals(typeKey)) {
                return e.getValue();
            }
        }
        return 0;
    }

    /** Where an offered item's bytes are: its file path or URI, or null. */
    public static String locationOf(Object item) {
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            String path = !TextUtils.isEmpty(file.getPath()) ? file.getPath()
                    : !TextUtils.isEmpty(file.filePath) ? file.filePath : file.localPath;
            return TextUtils.isEmpty(path) ? null : path;
        }
        return item instanceof String ? (String) item : null;
    }

    /** The page a PC's browser gets at "/": every offered item by type, each a download link. */
    public static String renderPage(Context context) {
        StringBuilder sb = new StringBuilder();
        String title = context != null ? context.getString(R.string.app_name) : "";
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(html(title))
                .append("</title></head><body><h1>").append(html(title)).append("</h1>");
        if (avatarIcon != 0) {
            sb.append("<img src=\"/").append(WEB_ROUTE).append("/avatar\" width=\"48\" height=\"48\">");
        }
        Map<String, List> byType = new HashMap<>(itemsByType);
        boolean any = false;
        for (ContentType type : ContentType.values()) {
            List list = byType.get(type.key);
            if (list == null || list.isEmpty()) continue;
            any = true;
            sb.append("<h2>").append(html(type.label)).append(" (").append(list.size()).append(")</h2><ul>");
            String icon = iconOf(type.key) != 0 ? "/" + WEB_ROUTE + "/icon/" + type.key : null;
            for (Object item : list) {
                String location = locationOf(item);
                if (location == null) continue;
                String name = item instanceof ContentItem && ((ContentItem) item).getName() != null
                        ? ((ContentItem) item).getName() : new java.io.File(location).getName();
                long size = item instanceof FileItem ? ((FileItem) item).getSize() : 0;
                sb.append("<li>");
                if (icon != null) sb.append("<img src=\"").append(icon).append("\" width=\"24\" height=\"24\"> ");
                sb.append("<a href=\"/").append(WEB_ROUTE).append('/').append(idOf(item)).append("\" download>")
                        .append(html(name)).append("</a>");
                if (size > 0) sb.append(" <small>").append(html(FileSizeUtils.formatSize(size))).append("</small>");
                sb.append("</li>");
            }
            sb.append("</ul>");
        }
        if (!any) {
            sb.append("<p>-</p>");
        }
        sb.append("</body></html>");
        return sb.toString();
    }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
