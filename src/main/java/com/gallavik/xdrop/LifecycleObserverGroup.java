/*
 * Forwards onStart, onStop and onDestroy to each component in a weak-keyed set, iterating what
 * CollectionUtils.snapshot returns instead of the live set.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleObserverGroup implements LifecycleObserver {
  /**
   * Because a WeakHashMap backs the set, membership does not keep a component reachable; elements
   * are cast to LifecycleComponent when iterated.
   */
  public final Set observers = Collections.newSetFromMap(new WeakHashMap<>());

  @Override
  public final void onDestroy() {
    for (LifecycleComponent component : (ArrayList<LifecycleComponent>) CollectionUtils.snapshot(observers)) {
      component.onDestroy();
    }
  }

  @Override
  public final void onStart() {
    for (LifecycleComponent component : (ArrayList<LifecycleComponent>) CollectionUtils.snapshot(observers)) {
      component.onStart();
    }
  }

  @Override
  public final void onStop() {
    for (LifecycleComponent component : (ArrayList<LifecycleComponent>) CollectionUtils.snapshot(observers)) {
      component.onStop();
    }
  }
}
