package com.gallavik.xdrop;

/**
 * The older name of AdManager, still used by SplashActivity, BaseLoadView and MultiTypeHelper. Its
 * static members are AdManager's own, so both names share one ad state.
 */
public abstract class SyncTrigger extends AdManager {
}
