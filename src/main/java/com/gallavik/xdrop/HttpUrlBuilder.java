/*
 * Serves two unrelated roles, and the constructor used fixes mode. Mode 0 is a socket server:
 * acceptLoop hands each accepted socket to a ServerWorker on a cached thread pool, and findHandler
 * picks a handler by the first path segment. Mode 1 is a URL builder: parse fills the fields from
 * a string, optionally against a base ParsedUrl, build passes the state to ParsedUrl, and toString
 * writes it back out. Fields are cast to the current mode's types, so each method must only be
 * used on an instance of its own mode.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Mode 0 runs a socket server (context, running flag, executor, server socket, route maps, default handler);
 * mode 1 builds a URL (scheme, user info, host, port, path segments, query, fragment).
 */
public final class HttpUrlBuilder {
    public Serializable usernameOrRunning;
    public Object passwordOrExecutor;
    public Object hostOrSocket;
    public Object schemeOrContext;
    /**
     * In mode 1, -1 means no port and toString treats it as the scheme's default. parse always
     * sets a value or throws.
     */
    public int port;
    /**
     * In mode 1, an ArrayList of encoded path segments that parse edits in place. parse writes to
     * its last element, so it must not be empty. In mode 0, the PeerMap of routes that findHandler
     * reads.
     */
    public final Object pathSegmentsOrRoutes;
    public Object queryOrMap;
    /**
     * In mode 0, the handler findHandler falls back to; it is null after construction. In mode 1,
     * the encoded fragment, or null.
     */
    public Object fragmentOrDefaultHandler;
    public final int mode;

    public static void acceptLoop(HttpUrlBuilder httpUrlBuilder) {
        // Each pass blocks in accept. The loop ends when the running flag is false or the socket
        // is closed.
        while (((AtomicBoolean) httpUrlBuilder.usernameOrRunning).get() && !((ServerSocket) httpUrlBuilder.hostOrSocket).isClosed()) {
            try {
                Socket accept = ((ServerSocket) httpUrlBuilder.hostOrSocket).accept();
                if (accept.getInetAddress() != null) {
                    accept.getInetAddress().getHostAddress();
                }
                ((ExecutorService) httpUrlBuilder.passwordOrExecutor).submit(new ServerWorker(httpUrlBuilder, accept));
                continue;
            } catch (IOException unused) {
                continue;
            } catch (NullPointerException e) {
                Context context = (Context) httpUrlBuilder.schemeOrContext;
                ServerSocket serverSocket = (ServerSocket) httpUrlBuilder.hostOrSocket;
                try {
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    String str = null;
                    if (stackTrace != null && stackTrace.length > 0) {
                        str = stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName();
                    }
                    String country = Locale.getDefault().getCountry();
                    String str2 = "null";
                    try {
                        // The factory field is read by reflection. If reading fails or the field
                        // is null, the report keeps the text "null".
                        Object factory = ReflectUtils.getFieldValue(serverSocket, "factory");
                        if (factory != null) {
                            str2 = factory.getClass().getName();
                        }
                    } catch (Exception unused2) {
                    }
                    HashMap hashMap = new LinkedHashMap();
                    hashMap.put("clazz", str);
                    hashMap.put("country", country);
                    hashMap.put("factory", str2);
                    ErrorReporter.reportEvent(context, "ERR_ServerSocket_Splunk_NPE", hashMap);
                } catch (Exception unused3) {
                }
            }
            // Only the NullPointerException path reaches here, because the other paths continue
            // the loop, so accepting stops for good.
            return;
        }
    }

    public static RequestHandler findHandler(HttpUrlBuilder httpUrlBuilder, String str) {
        httpUrlBuilder.getClass();
        // An empty path gets the default handler without a lookup.
        if (str.length() == 0) {
            return (RequestHandler) httpUrlBuilder.fragmentOrDefaultHandler;
        }
        // Skips one leading slash and takes the text up to the next slash as the route key.
        // "/files/a.txt" gives "files", "/" gives "" and "api" gives "api".
        int i = str.charAt(0) == '/' ? 1 : 0;
        int indexOf = str.indexOf(47, i);
        String substring = indexOf > 0 ? str.substring(i, indexOf) : str.substring(i);
        RequestHandler handler = (RequestHandler) ((PeerMap) httpUrlBuilder.pathSegmentsOrRoutes).entries.get(substring);
        // An unrouted key falls back to the default handler, which may be null.
        return handler == null ? (RequestHandler) httpUrlBuilder.fragmentOrDefaultHandler : handler;
    }

    public final ParsedUrl build() {
        // Scheme is checked before host, so with neither set the error names the scheme.
        if (this.schemeOrContext != null) {
            if (this.hostOrSocket != null) {
                return new ParsedUrl(this);
            }
            throw new IllegalStateException("host == null");
        }
        throw new IllegalStateException("scheme == null");
    }

    /**
     * Fills scheme, user info, host, port, path segments, query and fragment from input. Input is
     * resolved against base, which may be null only when input carries its own http or https
     * scheme. Bad schemes, ports and hosts throw IllegalArgumentException. The scan works on index
     * ranges of input and canonicalizes each piece as it is cut out.
     */
    public void parse(ParsedUrl base, String input) {
        int pos = UrlUtils.skipLeadingWhitespace(0, input.length(), input);
        int limit = UrlUtils.skipTrailingWhitespace(pos, input.length(), input);
        int schemeEnd;
        findScheme:
        {
            if (limit - pos >= 2) {
                char first = input.charAt(pos);
                if (first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') {
                    schemeEnd = pos + 1;
                    while (schemeEnd < limit) {
                        char c = input.charAt(schemeEnd);
                        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '+'
                                || c == '-' || c == '.') {
                            schemeEnd++;
                            continue;
                        }
                        if (c == ':') {
                            break findScheme;
                        }
                        break;
                    }
                }
            }
            schemeEnd = -1;
        }
        if (schemeEnd != -1) {
            // Only http and https pass, matched without regard to case and including the colon.
            // "HTTPS:" stores "https" and skips six characters, while "ftp:" throws.
            if (input.regionMatches(true, pos, "https:", 0, 6)) {
                this.schemeOrContext = "https";
                pos += 6;
            } else {
                if (!input.regionMatches(true, pos, "http:", 0, 5)) {
                    throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '"
                            + input.substring(0, schemeEnd) + "'");
                }
                this.schemeOrContext = "http";
                pos += 5;
            }
        } else {
            // Without a scheme the input is relative, so it needs a base and inherits base's
            // scheme.
            if (base == null) {
                throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but no colon was found");
            }
            this.schemeOrContext = base.scheme;
        }
        // Counts leading slashes and backslashes alike, without consuming them. The count decides
        // below whether an authority follows.
        int slashCount = 0;
        for (int i = pos; i < limit; i++) {
            char c = input.charAt(i);
            if (c != '\\' && c != '/') {
                break;
            }
            slashCount++;
        }
        ArrayList segments = (ArrayList) this.pathSegmentsOrRoutes;
        // An authority is read when two or more slashes follow, when there is no base, or when the
        // scheme differs from base's. So with an http base, "//h/x" reads host h, while "/x" or
        // "x" keeps base's authority.
        if (slashCount >= 2 || base == null || !base.scheme.equals((String) this.schemeOrContext)) {
            int authorityStart = pos + slashCount;
            boolean hasPassword = false;
            boolean hasUsername = false;
            // Each pass finds the next '@', slash, backslash, '?' or '#'. Only '@' loops again, so
            // everything before the last '@' in the authority is user info.
            while (true) {
                pos = UrlUtils.indexOfAny(authorityStart, input, limit, "@/\\?#");
                int c = pos != limit ? input.charAt(pos) : -1;
                if (c == -1 || c == '#' || c == '/' || c == '\\' || c == '?') {
                    break;
                }
                if (c == '@') {
                    // The first '@' splits at the first colon into username and password. Later
                    // '@' signs are kept as %40, extending the username before any password and
                    // the password after one. "a@b@h" gives username a%40b, and "u:p@q@h" gives
                    // password p%40q.
                    if (!hasPassword) {
                        int colon = UrlUtils.indexOfChar(input, authorityStart, pos, ':');
                        String username = ParsedUrl.canonicalize(input, authorityStart, colon,
                                " \"':;<=>@[]^`{}|/\\?#", true, false, false, true);
                        if (hasUsername) {
                            username = (String) this.usernameOrRunning + "%40" + username;
                        }
                        this.usernameOrRunning = username;
                        if (colon != pos) {
                            this.passwordOrExecutor = ParsedUrl.canonicalize(input, colon + 1, pos,
                                    " \"':;<=>@[]^`{}|/\\?#", true, false, false, true);
                            hasPassword = true;
                        }
                        hasUsername = true;
                    } else {
                        this.passwordOrExecutor = (String) this.passwordOrExecutor + "%40" + ParsedUrl.canonicalize(input,
                                authorityStart, pos, " \"':;<=>@[]^`{}|/\\?#", true, false, false, true);
                    }
                    authorityStart = pos + 1;
                }
            }
            // The host ends at the first ':' outside square brackets, so "[::1]:8080" keeps its
            // inner colons. With no such colon, hostEnd is pos.
            int hostEnd = authorityStart;
            while (true) {
                if (hostEnd >= pos) {
                    hostEnd = pos;
                    break;
                }
                char c = input.charAt(hostEnd);
                if (c == ':') {
                    break;
                }
                if (c == '[') {
                    while (++hostEnd < pos && input.charAt(hostEnd) != ']') {
                    }
                }
                hostEnd++;
            }
            // A port is parsed only when characters follow the colon. Non-numbers and values
            // outside 1 to 65535, such as ":0" or ":x", throw. "h:" takes the scheme's default
            // port.
            int portStart = hostEnd + 1;
            if (portStart < pos) {
                this.hostOrSocket = UrlUtils.canonicalizeHost(ParsedUrl.percentDecode(input, authorityStart, hostEnd, false));
                int parsedPort;
                try {
                    parsedPort = Integer.parseInt(ParsedUrl.canonicalize(input, portStart, pos, "", false, false, false, true));
                    if (parsedPort <= 0 || parsedPort > 65535) {
                        parsedPort = -1;
                    }
                } catch (NumberFormatException e) {
                    parsedPort = -1;
                }
                this.port = parsedPort;
                if (parsedPort == -1) {
                    throw new IllegalArgumentException("Invalid URL port: \"" + input.substring(portStart, pos) + "\"");
                }
            } else {
                this.hostOrSocket = UrlUtils.canonicalizeHost(ParsedUrl.percentDecode(input, authorityStart, hostEnd, false));
                this.port = ParsedUrl.defaultPort((String) this.schemeOrContext);
            }
            // A null from canonicalizeHost, after percent-decoding, rejects the host.
            if (this.hostOrSocket == null) {
                throw new IllegalArgumentException("Invalid URL host: \"" + input.substring(authorityStart, hostEnd) + "\"");
            }
        } else {
            // Without an authority, the user info, host, port and starting path all come from
            // base.
            this.usernameOrRunning = base.encodedUsername();
            this.passwordOrExecutor = base.encodedPassword();
            this.hostOrSocket = base.host;
            this.port = base.port;
            segments.clear();
            segments.addAll(base.encodedPathSegments());
            // Base's query is copied only when input is empty or starts with '#'. So "#top" keeps
            // it, while "?a" sets its own below.
            if (pos == limit || input.charAt(pos) == '#') {
                String query = base.encodedQuery();
                this.queryOrMap = query != null
                        ? ParsedUrl.parseQuery(ParsedUrl.canonicalize(query, 0, query.length(), " \"'<>#", true, false, true, true))
                        : null;
            }
        }
        int pathEnd = UrlUtils.indexOfAny(pos, input, limit, "?#");
        if (pos != pathEnd) {
            char c = input.charAt(pos);
            // A relative path replaces only base's last segment: with base segments [a, b], "c"
            // blanks b and the loop fills it, giving /a/c. A leading slash starts over from one
            // empty segment and skips that slash.
            if (c != '/' && c != '\\') {
                segments.set(segments.size() - 1, "");
            } else {
                segments.clear();
                segments.add("");
                pos++;
            }
            int segmentEnd;
            // Each pass cuts one segment up to the next slash or backslash. If a separator
            // follows, segmentEnd steps past it at the end of the pass.
            for (; pos < pathEnd; pos = segmentEnd) {
                segmentEnd = UrlUtils.indexOfAny(pos, input, pathEnd, "/\\");
                boolean hasTrailingSlash = segmentEnd < pathEnd;
                String segment = ParsedUrl.canonicalize(input, pos, segmentEnd, " \"<>^`{}|/\\?#", true, false, false, true);
                // Single-dot segments, plain or as %2e, change nothing.
                if (!segment.equals(".") && !segment.equalsIgnoreCase("%2e")) {
                    // Any segment that is not a double-dot form is stored. An empty last segment,
                    // left by a separator, is filled, and otherwise the segment is appended. A
                    // following separator adds a new empty last segment, so "/a/b/" gives [a, b,
                    // ""].
                    if (!segment.equals("..") && !segment.equalsIgnoreCase("%2e.") && !segment.equalsIgnoreCase(".%2e")
                            && !segment.equalsIgnoreCase("%2e%2e")) {
                        if (((String) segments.get(segments.size() - 1)).isEmpty()) {
                            segments.set(segments.size() - 1, segment);
                        } else {
                            segments.add(segment);
                        }
                        if (hasTrailingSlash) {
                            segments.add("");
                        }
                    } else if (((String) segments.remove(segments.size() - 1)).isEmpty() && !segments.isEmpty()) {
                        // A double dot removes the last segment. If that segment was empty and
                        // others remain, the new last one is blanked, so [a, b, ""] becomes [a,
                        // ""]. Otherwise an empty one is added, so [a, b] becomes [a, ""] and [""]
                        // stays [""].
                        segments.set(segments.size() - 1, "");
                    } else {
                        segments.add("");
                    }
                }
                if (hasTrailingSlash) {
                    segmentEnd++;
                }
            }
        }
        // A query runs from after '?' to the next '#' or limit, replacing any query copied from
        // base.
        if (pathEnd < limit && input.charAt(pathEnd) == '?') {
            int queryEnd = UrlUtils.indexOfChar(input, pathEnd, limit, '#');
            this.queryOrMap = ParsedUrl.parseQuery(ParsedUrl.canonicalize(input, pathEnd + 1, queryEnd, " \"'<>#", true, false, true, true));
            pathEnd = queryEnd;
        }
        if (pathEnd < limit && input.charAt(pathEnd) == '#') {
            this.fragmentOrDefaultHandler = ParsedUrl.canonicalize(input, pathEnd + 1, limit, "", true, false, false, false);
        }
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 1:
                StringBuilder sb = new StringBuilder();
                String str = (String) this.schemeOrContext;
                if (str != null) {
                    sb.append(str);
                    sb.append("://");
                } else {
                    sb.append("//");
                }
                if (!((String) this.usernameOrRunning).isEmpty() || !((String) this.passwordOrExecutor).isEmpty()) {
                    sb.append((String) this.usernameOrRunning);
                    if (!((String) this.passwordOrExecutor).isEmpty()) {
                        sb.append(':');
                        sb.append((String) this.passwordOrExecutor);
                    }
                    sb.append('@');
                }
                String str2 = (String) this.hostOrSocket;
                if (str2 != null) {
                    if (str2.indexOf(58) != -1) {
                        sb.append('[');
                        sb.append((String) this.hostOrSocket);
                        sb.append(']');
                    } else {
                        sb.append((String) this.hostOrSocket);
                    }
                }
                int i = this.port;
                // Port -1 with no scheme writes nothing. With a scheme, -1 becomes the default
                // port, and the default port is never written.
                if (i != -1 || this.schemeOrContext != null) {
                    if (i == -1) {
                        i = ParsedUrl.defaultPort((String) this.schemeOrContext);
                    }
                    String str3 = (String) this.schemeOrContext;
                    if (str3 == null || i != ParsedUrl.defaultPort(str3)) {
                        sb.append(':');
                        sb.append(i);
                    }
                }
                ArrayList arrayList = (ArrayList) this.pathSegmentsOrRoutes;
                int size = arrayList.size();
                for (int i2 = 0; i2 < size; i2++) {
                    sb.append('/');
                    sb.append((String) arrayList.get(i2));
                }
                if (this.queryOrMap != null) {
                    sb.append('?');
                    List arrayList2 = (ArrayList) this.queryOrMap;
                    int size2 = arrayList2.size();
                    // Entries are name, value pairs joined by '&'. A null value writes the name
                    // alone, so [q, 1, flag, null] gives ?q=1&flag.
                    for (int i3 = 0; i3 < size2; i3 += 2) {
                        String str4 = (String) arrayList2.get(i3);
                        String str5 = (String) arrayList2.get(i3 + 1);
                        if (i3 > 0) {
                            sb.append('&');
                        }
                        sb.append(str4);
                        if (str5 != null) {
                            sb.append('=');
                            sb.append(str5);
                        }
                    }
                }
                if (this.fragmentOrDefaultHandler != null) {
                    sb.append('#');
                    sb.append((String) this.fragmentOrDefaultHandler);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * The running flag starts false, so acceptLoop returns at once until something sets it. Each
     * instance creates its own cached thread pool.
     */
    public HttpUrlBuilder(Context context) {
        this.mode = 0;
        this.usernameOrRunning = new AtomicBoolean(false);
        this.port = 0;
        this.pathSegmentsOrRoutes = new PeerMap();
        this.queryOrMap = new PeerMap();
        this.fragmentOrDefaultHandler = null;
        this.schemeOrContext = context;
        this.passwordOrExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Starts with empty user info, port -1 and one empty segment, printed as "/". Scheme and host
     * start null, so build throws until both are set.
     */
    public HttpUrlBuilder() {
        this.mode = 1;
        this.usernameOrRunning = "";
        this.passwordOrExecutor = "";
        this.port = -1;
        ArrayList arrayList = new ArrayList();
        this.pathSegmentsOrRoutes = arrayList;
        arrayList.add("");
    }
}
