package com.gallavik.xdrop;

/**
 * A node of the request-manager tree: the holder of a screen's image requests (a fragment, the
 * activity helper). Declares no members; PhotoComponent is the manager the loaders call.
 */
public interface RequestManager {
}
