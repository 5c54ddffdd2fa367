/*
 * Maps a content Uri of the form /tag/path to a File under the root directory registered in roots
 * under that tag. The joined path is made canonical and must still lie under that root, otherwise
 * a SecurityException is thrown. An unknown tag, or a path that cannot be made canonical, gives an
 * IllegalArgumentException.
 */
package com.gallavik.xdrop;

import android.net.Uri;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class UriFileResolver {

    public final String authority;
    public final HashMap roots = new HashMap();

    public UriFileResolver(String authority) {
        this.authority = authority;
    }

    /** "/data/foo/" and "/data/foo" name the same directory; the slash is dropped for comparing. */
    private static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Compares whole path segments: root /data/foo accepts /data/foo and /data/foo/x but rejects
     * /data/foobar.
     */
    public static boolean isUnderRoot(String path, String root) {
        String normalizedPath = removeTrailingSlash(path);
        String normalizedRoot = removeTrailingSlash(root);
        return normalizedPath.equals(normalizedRoot) ||
                normalizedPath.startsWith(normalizedRoot + "/");
    }

    public final File getFileForUri(Uri uri) {
        String encoded = uri.getEncodedPath();
        // The tag runs from after the leading slash to the next slash. For example,
        // /images/a/b.png gives tag images and rest a/b.png. A path with no second slash makes
        // indexOf return -1, and substring then throws.
        int boundary = encoded.indexOf('/', 1);
        String tag = Uri.decode(encoded.substring(1, boundary));
        String rest = Uri.decode(encoded.substring(boundary + 1));

        File root = (File) this.roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException(
                    "Unable to find configured root for " + uri);
        }

        File target = new File(root, rest);
        try {
            target = target.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "Failed to resolve canonical path for " + target);
        }

        if (!isUnderRoot(target.getPath(), root.getPath())) {
            throw new SecurityException(
                    "Resolved path jumped beyond configured root");
        }

        return target;
    }

}
