/*
 * When the onFailure callback runs, stores the long value as its decimal string under the given
 * key, in Preferences built from the CacheHolder's context.
 */
package com.gallavik.xdrop;

public final class PreferenceWriteTask extends ErrorCallback {
    public final String name;
    public final CacheHolder session;
    public final long value;

    public PreferenceWriteTask(CacheHolder cacheHolderFragment, String entry, long number) {
        super();
        session = cacheHolderFragment;
        name = entry;
        value = number;
    }

    @Override
    public final void onFailure(Exception e) {
        new Preferences(session.context).put(name, Long.toString(value));
    }
}
