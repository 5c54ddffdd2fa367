package com.gallavik.xdrop;

/**
 * Told when a permission checklist (HotspotPresenter, ScanHelper) is shown (true) or is done and
 * closed (false).
 */
public interface SwitchListener {
    void onSwitchChanged(boolean isChecked);
}
