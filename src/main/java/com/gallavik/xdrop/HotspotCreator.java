/*
 * Turns the device hotspot on or off for a SettingsHolder, through one of two routes picked by
 * kind. Kind 0 updates the holder's state and then delegates the switch to RemoteApService with an
 * action extra. Any other kind builds a WifiConfiguration itself, fills hidden fields by
 * reflection, stores it as the AP configuration and toggles the AP through WifiHelper. Both routes
 * record a start time on the holder's connectModel when enabling and report a result code through
 * it.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.gallavik.trans.found.wifi.RemoteApService;

public final class HotspotCreator extends HotspotConnectModel {
    public final int kind;
    public final SettingsHolder settings;

    public HotspotCreator(SettingsHolder settings, int kind) {
        super(settings);
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final boolean tryConnect(WifiConfiguration wifiConfiguration, boolean enable) {
        boolean result = false;
        SettingsHolder settingsHolder;
        Intent intent;
        // Kind 0 resets the holder and sets its mode before the already-connected check, while the
        // other kind checks first and resets only when it goes on to start.
        switch (this.kind) {
            case 0:
                settingsHolder = this.settings;
                if (enable) {
                    settingsHolder.prepareStart();
                    settingsHolder.resetState();
                    settingsHolder.setMode(3);
                    // An existing connection ends the call with state 4 and true; no service is
                    // started and the start time is left unchanged.
                    if (settingsHolder.connectModel.isAlreadyConnected()) {
                        settingsHolder.setState(4);
                        return true;
                    }
                    // Clearing apConfig and stamping startTime mark a fresh attempt; a nonzero
                    // startTime is what makes the disable branch report a result.
                    settingsHolder.apConfig = null;
                    settingsHolder.connectModel.startTime = System.currentTimeMillis();
                } else {
                    settingsHolder.setState(1);
                    HotspotConnectModel hotspotConnectModel = settingsHolder.connectModel;
                    if (hotspotConnectModel.startTime != 0) {
                        hotspotConnectModel.reportConnectResult(0, "");
                    }
                }
                // Kind 0 always returns true once the service is asked, whatever the service later
                // does: action 1 asks it to enable and action 0 to disable.
                intent = new Intent(settingsHolder.context, RemoteApService.class);
                if (enable) {
                    intent.putExtra("action", 1);
                } else {
                    intent.putExtra("action", 0);
                }
                settingsHolder.context.startService(intent);
                return true;
            default:
                settingsHolder = this.settings;
                // Without a WifiHelper nothing is attempted and the method returns false.
                if (settingsHolder.wifiHelper != null) {
                    WifiHelper wifiHelper = settingsHolder.wifiHelper;
                    HotspotConnectModel connectModel = settingsHolder.connectModel;
                    if (enable) {
                        if (connectModel.isAlreadyConnected()) {
                            settingsHolder.setState(4);
                            return true;
                        }
                        settingsHolder.prepareStart();
                        settingsHolder.resetState();
                        settingsHolder.setMode(3);
                        settingsHolder.apConfig = null;
                        connectModel.startTime = System.currentTimeMillis();
                    } else {
                        settingsHolder.setState(1);
                        // On disable, result 0 is reported here only if the AP is already off and
                        // an attempt was started.
                        if (!wifiHelper.isWifiApEnabled() && connectModel.startTime != 0) {
                            connectModel.reportConnectResult(0, "");
                        }
                    }
                    if (enable) {
                        Context context = settingsHolder.context;
                        WifiConfigStore.prepareHotspot(context);
                        // apConfig was just nulled on the enable path, so a new configuration is
                        // built for each start that was not already connected.
                        if (settingsHolder.apConfig == null) {
                            WifiConfiguration wifiConfiguration2 = new WifiConfiguration();
                            wifiConfiguration2.SSID = settingsHolder.ssid;
                            wifiConfiguration2.allowedAuthAlgorithms.set(0);
                            wifiConfiguration2.allowedProtocols.set(1);
                            wifiConfiguration2.allowedProtocols.set(0);
                            wifiConfiguration2.allowedPairwiseCiphers.set(2);
                            wifiConfiguration2.allowedPairwiseCiphers.set(1);
                            wifiConfiguration2.allowedGroupCiphers.set(3);
                            wifiConfiguration2.allowedGroupCiphers.set(2);
                            wifiConfiguration2.allowedKeyManagement.set(!DisplayUtils.isBlank("") ? 1 : 0);
                            if (!DisplayUtils.isBlank("")) {
                                wifiConfiguration2.preSharedKey = "";
                            }
                            // Each reflective block has its own try, so a field missing on one
                            // device skips only that block and the rest still apply.
                            try {
                                if (WifiProfile.verbose) {
                                    ReflectUtils.setField(wifiConfiguration2, "apBand", Integer.valueOf(1));
                                } else {
                                    ReflectUtils.setField(wifiConfiguration2, "apBand", Integer.valueOf(0));
                                }
                            } catch (Exception ignored) {
                            }
                            try {
                                // The gateway uses host 1 of the gatewayPrefix network and the
                                // DHCP range covers hosts 2 through 254.
                                ReflectUtils.setField(wifiConfiguration2, "wifi_ap_gateway", Hotspot.gatewayPrefix() + ".1");
                                ReflectUtils.setField(wifiConfiguration2, "dhcp_start_addr", Hotspot.gatewayPrefix() + ".2");
                                ReflectUtils.setField(wifiConfiguration2, "dhcp_end_addr", Hotspot.gatewayPrefix() + ".254");
                            } catch (Exception ignored) {
                            }
                            try {
                                Object obj = ReflectUtils.getField(wifiConfiguration2, "mWifiApProfile");
                                ReflectUtils.setField(obj, "ipAddress", Hotspot.gatewayPrefix() + ".1");
                                ReflectUtils.setField(obj, "dhcpSubnetMask", "255.255.255.0");
                                ReflectUtils.setField(obj, "startingIP", Hotspot.gatewayPrefix() + ".20");
                                // secureType follows bit 0 of the key management set above: "open"
                                // when it is set, otherwise "wpa2-psk" with the pre-shared key
                                // copied in.
                                if (wifiConfiguration2.allowedKeyManagement.get(0)) {
                                    ReflectUtils.setField(obj, "secureType", "open");
                                } else {
                                    ReflectUtils.setField(obj, "secureType", "wpa2-psk");
                                    ReflectUtils.setField(obj, "key", wifiConfiguration2.preSharedKey);
                                }
                            } catch (Exception ignored) {
                            }
                            wifiHelper.wifiManager.updateNetwork(wifiConfiguration2);
                            wifiHelper.setWifiApConfiguration(wifiConfiguration2);
                            // The SSID is saved under "our_ssid" in the "SsidHistory" preferences
                            // before apConfig is stored.
                            new PreferenceEditor(context, "SsidHistory").putString("our_ssid", wifiConfiguration2.SSID);
                            settingsHolder.apConfig = wifiConfiguration2;
                        }
                        // A failed enable reports result -1 at once; on success the return value
                        // is true.
                        result = wifiHelper.setWifiApEnabled(settingsHolder.apConfig, true);
                        if (!result) {
                            connectModel.reportConnectResult(-1, "");
                        }
                    } else if (wifiHelper.isWifiApEnabled()) {
                        result = wifiHelper.setWifiApEnabled(wifiConfiguration, false);
                        wifiHelper.setWifiApConfiguration(wifiConfiguration);
                    }
                }
                return result;
        }
    }

    @Override
    public boolean isAlreadyConnected() {
        // Kind 0 never counts as already connected, so this model always lets a start proceed;
        // other kinds use the inherited check.
        switch (kind) {
            case 0:
                return false;
            default:
                return super.isAlreadyConnected();
        }
    }
}
