/*
 * Describes one Wi-Fi network to join and builds the platform WifiConfiguration for it. One
 * constructor works from the current connection: it finds the saved config by network id and takes
 * the gateway and password from Hotspot. Another works from a scan result and takes the security
 * type from its capability string; a third takes an ssid and password. The last two call
 * initIpConfig, which for a Hotspot-known ssid picks a static address in the hotspot's three-part
 * prefix. connectNetwork reuses or creates a configuration, and applyIpConfig writes a static or
 * DHCP assignment into it by reflection. isConnected and refreshRemoteIp compare with and read
 * from the live connection.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class WifiProfile {
    /**
     * Security codes held in securityType and switched on in connectNetwork.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    public static boolean verbose;

    public final WifiManager wifiManager;
    public final String ssid;
    public int securityType;
    public String password;
    /**
     * -1 means no known network id. isConnected treats -1 as not connected.
     */
    public int networkId = -1;
    public boolean staticIpEnabled = false;
    public IpSettings staticIp;
    public String remoteIp;
    public WifiConfiguration savedConfig;

    public WifiProfile(Context context, WifiInfo info) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ssid = NetworkUtils.stripSsidQuotes(info.getSSID());

        AddressInfo addressInfo = Hotspot.getInfo(ssid);
        remoteIp = (String) addressInfo.prefix + ".1";
        password = (String) addressInfo.password;

        int net;
        try {
            // Any exception from getNetworkId falls back to -1.
            net = info.getNetworkId();
        } catch (Exception e) {
            net = -1;
        }
        networkId = net;

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks may return null, in which case savedConfig stays null.
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (networkId == config.networkId) {
                    savedConfig = config;
                    break;
                }
            }
        }
    }

    public WifiProfile(Context context, ScanResult result, String password, boolean staticIpEnabled, String remoteIp) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A scan result's SSID is used as given, without the quote stripping applied in the
        // WifiInfo constructor.
        ssid = result.SSID;
        securityType = securityTypeOf(result);
        boolean wpsAvailable = securityType != SECURITY_EAP && result.capabilities.contains("WPS");
        // For PSK, the capability string should name WPA-PSK, WPA2-PSK or both. Anything else is
        // only logged, and securityType stays PSK.
        if (securityType == SECURITY_PSK) {
            boolean wpa = result.capabilities.contains("WPA-PSK");
            boolean wpa2 = result.capabilities.contains("WPA2-PSK");
            if (wpa2 && wpa) {
                // ok
            } else if (wpa2 || wpa) {
                // ok
            } else {
                Log.w("WifiProfile", "Received abnormal flag string: " + result.capabilities);
            }
        }
        initIpConfig(password, remoteIp, staticIpEnabled);
    }

    public WifiProfile(Context context, String ssid, String password, String remoteIp, boolean staticIpEnabled) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.ssid = ssid;
        // A null or empty password means an open network; anything else is treated as PSK.
        securityType = TextUtils.isEmpty(password) ? SECURITY_NONE : SECURITY_PSK;
        initIpConfig(password, remoteIp, staticIpEnabled);
    }

    /**
     * The checks run in a fixed order, so a string naming both WEP and PSK reports WEP.
     * "[WPA2-PSK-CCMP][ESS]" gives PSK and "[ESS]" gives NONE.
     */
    public static int securityTypeOf(ScanResult scanResult) {
        if (scanResult.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (scanResult.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (scanResult.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public final void initIpConfig(String password, String remoteIp, boolean staticIpEnabled) {
        // Static IP is always off on API 28 and above, and the else branch also turns it off for
        // ssids Hotspot does not know.
        this.staticIpEnabled = staticIpEnabled && Build.VERSION.SDK_INT < 28;

        String ssid = this.ssid;
        if (Hotspot.contains(Hotspot.knownSsids, ssid)) {
            AddressInfo addressInfo = Hotspot.getInfo(this.ssid);
            this.remoteIp = (String) addressInfo.prefix + ".1";
            // A blank password argument falls back to the hotspot's stored password.
            this.password = StringUtils.isBlank(password) ? (String) addressInfo.password : password;

            staticIp = new IpSettings();
            String prefix = (String) addressInfo.prefix;
            int fourth = 1;
            if (remoteIp != null && !remoteIp.equals(this.remoteIp)) {
                byte[] bs = FileUtils.parseIpBytes(remoteIp);
                int a = bs[0] & 0xff, b = bs[1] & 0xff, c = bs[2] & 0xff, d = bs[3] & 0xff;
                prefix = a + "." + b + "." + c;
                fourth = d;
                this.remoteIp = remoteIp;
            }
            // Random host part in [3, 253], kept apart from the gateway.
            int allocatedIp = (int) (Math.random() * 251.0 + 3.0);
            // A collision steps down by one, so 7 becomes 6. With the default gateway host of 1
            // there is never a collision, because the draw starts at 3.
            if (allocatedIp == fourth) {
                allocatedIp--;
            }
            staticIp.ip = prefix + "." + allocatedIp;

            // Gateway and DNS both point at the hotspot host.
            staticIp.gateway = prefix + "." + fourth;
            staticIp.dns = prefix + "." + fourth;

        } else {
            this.staticIpEnabled = false;
            this.password = password;
        }
    }

    @Override
    public final String toString() {
        return "WifiProfile [ssid=" + ssid + ", pwd=" + password +
                ", networkId=" + networkId + ", mRemoteIp=" + remoteIp + "]";
    }

    public final boolean isConnected() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int connectedId;
        try {
            connectedId = wifiInfo != null ? wifiInfo.getNetworkId() : -1;
        } catch (Exception e) {
            connectedId = -1;
        }

        // Below API 29 the match is by network id; from 29 on, the quote-stripped SSIDs are
        // compared. A null wifiInfo leaves connectedId at -1, so the SSID branch never reads it.
        if (Build.VERSION.SDK_INT < 29) {
            return connectedId != -1 && connectedId == networkId;
        } else {
            return connectedId != -1 && TextUtils.equals(
                    NetworkUtils.stripSsidQuotes(wifiInfo.getSSID()),
                    NetworkUtils.stripSsidQuotes(ssid)
            );
        }
    }

    /**
     * Returns a configuration for ssid. An existing saved network is matched by its quote-stripped
     * SSID; otherwise a new one is built from securityType. On API 29 and above a new config is
     * returned without being added. Below 29, addNetwork stores the new id in networkId. With
     * processSavedNetwork true, a negative networkId such as -1 makes the method return null.
     */
    public final WifiConfiguration connectNetwork(boolean processSavedNetwork) {
        WifiConfiguration currentNetworkConfig = null;

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration savedNetworkConfig : configuredNetworks) {
                if (StringUtils.equalsSafe(ssid, NetworkUtils.stripSsidQuotes(savedNetworkConfig.SSID))) {
                    currentNetworkConfig = savedNetworkConfig;
                    break;
                }
            }
        }
        if (currentNetworkConfig == null) {
            // save
            currentNetworkConfig = new WifiConfiguration();
            // WifiConfiguration expects the SSID wrapped in double quotes.
            currentNetworkConfig.SSID = '"' + ssid + '"';

            switch (securityType) {
                case SECURITY_NONE:
                    currentNetworkConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                    break;
                case SECURITY_WEP:
                    currentNetworkConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                    currentNetworkConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                    currentNetworkConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                    // Hex keys of 10, 26 or 58 digits are stored raw; any other key is quoted as a
                    // passphrase. The length and the shadowing local both come from the password
                    // field.
                    if (password != null && password.length() != 0) {
                        int length = password.length();
                        String password = this.password;
                        if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                            currentNetworkConfig.wepKeys[0] = password;
                        } else {
                            currentNetworkConfig.wepKeys[0] = '"' + password + '"';
                        }
                    }
                    break;
                case SECURITY_EAP:
                    currentNetworkConfig.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                    currentNetworkConfig.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
                    break;
                case SECURITY_PSK:
                    currentNetworkConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                    if (password != null && password.length() != 0) {
                        String password = this.password;
                        // Exactly 64 hex digits are taken as a raw key and stored unquoted;
                        // anything else is quoted as a passphrase.
                        if (password.matches("[0-9A-Fa-f]{64}")) {
                            currentNetworkConfig.preSharedKey = password;
                        } else {
                            currentNetworkConfig.preSharedKey = '"' + password + '"';
                        }
                    }
                    break;
            }

            // A pinned ssid skips applyIpConfig and keeps the new config's default IP assignment.
            if (!Hotspot.isPinned(ssid)) {
                applyIpConfig(currentNetworkConfig);
            }

            if (Build.VERSION.SDK_INT >= 29) {
                return currentNetworkConfig;
            } else {
                // 兼容旧版本
                currentNetworkConfig.networkId = networkId = wifiManager.addNetwork(currentNetworkConfig);
            }

        } else {
            // update
            networkId = currentNetworkConfig.networkId;
            // Passing null makes applyIpConfig change nothing, so an existing network keeps its
            // saved IP settings.
            applyIpConfig(null);
        }
        // Without processSavedNetwork the config is returned even when networkId is negative.
        return !processSavedNetwork || networkId >= 0 ? currentNetworkConfig : null;
    }

    /**
     * Writes the IP assignment into config's hidden mIpConfiguration. With staticIpEnabled, it
     * builds a StaticIpConfiguration from staticIp with a /24 address, gateway and one DNS server,
     * and sets ipAssignment to STATIC. Otherwise, or if any step throws, it sets DHCP. A null
     * config leaves everything unchanged.
     */
    public final void applyIpConfig(WifiConfiguration config) {
        boolean toApply = false;
        IpSettings ipSettings = staticIp;
        if (staticIpEnabled && config != null) {
            try {
                Object ipConfig = ReflectUtils.getPrivateField(config, "mIpConfiguration");

                Class<?> staticIpCls = Class.forName("android.net.StaticIpConfiguration");
                Object staticIpConfig = staticIpCls.getConstructor().newInstance();
                ReflectUtils.setPrivateField(ipConfig, "staticIpConfiguration", staticIpConfig);

                Field field = ipConfig.getClass().getField("ipAssignment");
                // The enum constant is looked up by name from the field's own type, so the hidden
                // enum class is never referenced directly.
                field.set(ipConfig, Enum.valueOf((Class) field.getType(), "STATIC"));

                InetAddress ip = InetAddress.getByName(ipSettings.ip);
                Class<?> linkAddrCls = Class.forName("android.net.LinkAddress");
                Object linkAddr = linkAddrCls.getConstructor(InetAddress.class, Integer.TYPE).newInstance(ip, 24);
                ReflectUtils.setPrivateField(staticIpConfig, "ipAddress", linkAddr);

                InetAddress gateway = InetAddress.getByName(ipSettings.gateway);
                ReflectUtils.setPrivateField(staticIpConfig, "gateway", gateway);
                InetAddress dns = InetAddress.getByName(ipSettings.dns);
                Object dnsServers;
                // A missing dnsServers field is tolerated; the DNS address is then left unset
                // while the rest still applies.
                try {
                    dnsServers = ReflectUtils.getPrivateField(staticIpConfig, "dnsServers");
                } catch (Exception e) {
                    dnsServers = null;
                }
                ArrayList addrList = (ArrayList) dnsServers;
                if (addrList != null) {
                    addrList.clear();
                    addrList.add(dns);
                }
                toApply = true;
            } catch (Exception ignored) {
            }
        }
        // Reached when static IP is off or any reflective step above threw, so the config falls
        // back to DHCP assignment.
        if (!toApply && config != null) {
            try {
                Object ipConfig = ReflectUtils.getPrivateField(config, "mIpConfiguration");
                Field field = ipConfig.getClass().getField("ipAssignment");
                field.set(ipConfig, Enum.valueOf((Class) field.getType(), "DHCP"));
            } catch (Exception ignored) {
            }
        }
    }

    public final void refreshRemoteIp() {
        // For a trusted, unassigned hotspot with static IP on, remoteIp keeps the value from
        // initIpConfig. Otherwise it becomes the DHCP gateway in dotted form, and a null DhcpInfo
        // leaves it unchanged.
        if (staticIpEnabled && Hotspot.isTrusted(ssid) && !Hotspot.isAssigned(ssid)) {
            return;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return;
        }
        remoteIp = Formatter.formatIpAddress(dhcpInfo.gateway);
    }
}
