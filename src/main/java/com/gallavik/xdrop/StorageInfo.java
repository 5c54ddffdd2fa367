package com.gallavik.xdrop;

/**
 * One storage volume of the device: its root path, the label shown for it, the volume uuid (null
 * for the primary volume), its mount state ("mounted", "removed" ...) and what the app may do
 * with it.
 */
public final class StorageInfo {
    /** Absolute path of the volume root, e.g. "/storage/emulated/0". */
    public final String path;
    /** Display name: the "default" label for the primary volume, the "sdcard" label otherwise. */
    public final String label;
    /** Volume uuid as used in document ids ("1234-ABCD"); null for the primary volume. */
    public final String uuid;
    /** Environment media state of the volume. */
    public final String state;
    public final boolean isPrimary;
    /** Built-in (not removable) storage: shown with the phone icon. */
    public final boolean isPhone;
    public final boolean mounted;
    /** Whether files can be written under path directly (no document tree grant needed). */
    public final boolean writable;
    /** The volume chosen for received files (SETTING_STORAGE), or the primary one when none is. */
    public boolean selected;

    public StorageInfo(String path, String label, String uuid, String state, boolean isPrimary,
                       boolean removable, boolean writable) {
        this.path = path;
        this.label = label;
        this.uuid = uuid;
        this.state = state == null ? "unknown" : state;
        this.isPrimary = isPrimary;
        this.isPhone = !removable;
        this.mounted = "mounted".equals(this.state) || "mounted_ro".equals(this.state);
        this.writable = writable;
    }

    @Override
    public String toString() {
        return "StorageInfo{" + path + ", " + label + ", " + state + (isPrimary ? ", primary" : "") + "}";
    }
}
