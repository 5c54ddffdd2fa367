package com.gallavik.xdrop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks requests so they can be cancelled or restarted. Only type 1 builds the request
 * collections.
 */
public final class RequestTracker {
  // Set<Request> for type 1.
  public Object activeRequests;
  // ArrayList<Request> for type 1, AtomicBoolean otherwise.
  public final Serializable pendingRequests;
  public boolean paused;
  // Type 0 (AppGlobals.defaultInstance): the home screen while it exists, whether it is in the
  // foreground, and pendingRequests as the once-only flag for ShareApp's receiver registration.
  public volatile Object currentActivity;
  public volatile boolean foreground;
  public Object registered;
  public final int type;

  /**
   * Any type other than 1 leaves activeRequests null and pendingRequests an AtomicBoolean, and the
   * request methods cast to the type 1 collections.
   */
  public RequestTracker(int type) {
    this.type = type;
    switch (type) {
    case 1:
      // A weakly keyed set, so requests no longer referenced elsewhere drop out without an
      // explicit cancel.
      activeRequests = Collections.newSetFromMap(new WeakHashMap<Request, Boolean>());
      pendingRequests = new ArrayList<>();
      break;
    default:
      pendingRequests = new AtomicBoolean(false);
      registered = pendingRequests;
    }
  }

  /**
   * Stops tracking the given request and clears it. Returns {@code true} if the request was
   * tracked (or is null), {@code false} otherwise.
   */
  public boolean cancelRequest(Request request) {
    if (request == null) {
      return true;
    }
    boolean removed = ((Set<Request>) activeRequests).remove(request);
    // Both removals always run, and the || keeps a hit found in either collection.
    removed = ((ArrayList<Request>) pendingRequests).remove(request) || removed;
    if (removed) {
      request.clear();
    }

    return removed;
  }

  /**
   * Restarts requests that are neither complete nor cleared.
   */
  public void resumeRequests() {
    // Use a copy in case clear (and thus cancellation and removal) are called immediately, to avoid
    // concurrent modification errors.
      ArrayList<Request> requests = (ArrayList<Request>) ResourceUtils.getSnapshot(((Set<Request>) activeRequests));
    for (Request request : requests) {
      if (!request.isComplete() && !request.isCleared()) {
        // Cleared before restarting so that begin starts from a fresh state.
        request.clear();
        if (!paused) {
          request.begin();
        } else {
          // Schedule the request to restart when resumed.
          ((ArrayList<Request>) pendingRequests).add(request);
        }
      }
    }
  }

  @Override
  public String toString() {
    switch (type) {
    case 1:
      return super.toString() + "{numRequests=" + ((Set<Request>) activeRequests).size() + ", isPaused=" + paused + "}";
    default:
      return super.toString();
    }
  }
}
