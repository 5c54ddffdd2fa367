/*
 * Node in a tree of named path segments rooted at the shared ROOT directory, holding a soft
 * reference to a cached item. The methods here lock PathNode.class, so cache attachment, cache
 * clearing and path building do not interleave across threads. splitPath turns a slash path into
 * segment names, and getPathNames and toString rebuild the path by walking parent links up to
 * ROOT.
 */
package com.gallavik.xdrop;

import java.lang.ref.SoftReference;

public abstract class PathNode {
  public static final ResourceDirectory ROOT = new ResourceDirectory(null, "ROOT");
  public SoftReference cachedValue;
  public final ResourceDirectory parent;
  public final String name;

  public PathNode(ResourceDirectory resourceDirectory, String str) {
    this.parent = resourceDirectory;
    this.name = str;
  }

  public static void clearCache() {
    synchronized (PathNode.class) {
      ResourceDirectory.clearCache(ROOT);
    }
  }

  /**
   * Example: "/a/b" gives [a, b] and "" gives an empty array; any other string not starting with a
   * slash throws.
   */
  public static String[] splitPath(String str) {
    if (str.length() == 0) {
      return new String[0];
    } else if (str.charAt(0) == '/') {
      return str.substring(1).split("/");
    } else {
      throw new RuntimeException("invalid path:" + str);
    }
  }

  public final void attachCache(ContentItem2 item) {
    synchronized (PathNode.class) {
      item.pathNode = this;
      this.cachedValue = new SoftReference(item);
    }
  }

  public final String[] getPathNames() {
    String[] names;
    synchronized (PathNode.class) {
      int i = 0;
      // Counts depth first, then fills the array from the end so names run root to leaf; ROOT
      // itself is left out, so ROOT yields an empty array.
      for (PathNode node = this; node != ROOT; node = node.parent) {
        i++;
      }
      names = new String[i];
      PathNode current = this;
      while (current != ROOT) {
        i--;
        names[i] = current.name;
        current = current.parent;
      }
    }
    return names;
  }

  @Override
  public final String toString() {
    String path;
    synchronized (PathNode.class) {
      StringBuilder builder = new StringBuilder();
      for (String str : getPathNames()) {
        builder.append("/");
        builder.append(str);
      }
      path = builder.toString();
    }
    return path;
  }
}
