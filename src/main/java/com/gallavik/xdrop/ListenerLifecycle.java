/*
 * Keeps lifecycle observers and replays the current state to each one as it registers: onDestroy
 * once destroyed, onStart once started, otherwise onStop. startAll sets the started flag and calls
 * onStart on every observer. The set holds observers weakly, so one dropped elsewhere can vanish
 * without onUpdated.
 */
package com.gallavik.xdrop;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerLifecycle implements ResultListener {
    public final Set observers = Collections.newSetFromMap(new WeakHashMap<>());
    public boolean started;
    public boolean destroyed;

    public final void startAll() {
        this.started = true;
        // Iterates the list from CollectionHelper.snapshot, not the set itself.
        List observers = (List) CollectionHelper.snapshot(this.observers);
        Iterator iter = observers.iterator();
        while (iter.hasNext()) {
            TrackedLifecycleListener observer = (TrackedLifecycleListener) iter.next();
            observer.onStart();
        }
    }

    @Override
    public final void onLoaded(TrackedLifecycleListener observer) {
        this.observers.add(observer);
        if (this.destroyed) {
            observer.onDestroy();
        } else if (this.started) {
            observer.onStart();
        } else {
            observer.onStop();
        }
    }

    @Override
    public final void onUpdated(TrackedLifecycleListener observer) {
        this.observers.remove(observer);
    }
}
