/*
 * Contract for any object that can supply an OpenedEntries store.
 */
package com.gallavik.xdrop;

public interface ViewModelStoreOwner {
    OpenedEntries getViewModelStore();
}
