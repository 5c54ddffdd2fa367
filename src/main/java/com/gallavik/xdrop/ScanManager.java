package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices this phone has met: the users kept in the history store, as device entries for the
 * history's device list.
 */
public final class ScanManager {
    private static ScanManager instance;

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * Every stored user as a PeerInfo2, with its last contact time; the stored icon only when
     * withIcons.
     */
    public final ArrayList<PeerInfo2> getDevices(boolean withIcons) {
        ArrayList<PeerInfo2> devices = new ArrayList<>();
        List<UserRequest> users = CacheHolder.getInstance().getUsers(withIcons);
        for (UserRequest user : users) {
            PeerInfo2 peer = new PeerInfo2(user.id);
            peer.userId = user.id;
            peer.key = user.key;
            peer.name = user.name;
            // The sessions of a device are stored under the user id its transfers name it by.
            peer.deviceId = user.id;
            // The history screen of a device shows its name as the title.
            peer.deviceName = user.name;
            peer.model = user.model;
            peer.deviceModel = user.deviceModel;
            peer.platform = user.platform;
            peer.appVersion = user.appVersion;
            peer.iconIndex = user.iconIndex;
            peer.iconFlag = user.iconFlag;
            peer.avatar = user.avatar;
            peer.time = user.time;
            devices.add(peer);
        }
        return devices;
    }
}
