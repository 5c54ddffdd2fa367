package com.gallavik.xdrop;

/**
 * The mobile-data row ("KEY_ALLOW_DATA_CONNECTION"): a switch row that the settings screen adds
 * only on the first version or with a ready SIM. The transfer service reads the stored flag when
 * it starts its hotspot (TranService), so a change applies from the next start of the service.
 */
public final class ConnectionSwitchItem extends SettingItem {

    public ConnectionSwitchItem(int id, int category, String title, String message, boolean switchable, boolean checked, String key) {
        super(id, category, title, message, switchable, checked, key);
    }
}
