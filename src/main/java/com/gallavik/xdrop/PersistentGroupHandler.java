/*
 * Serves as the InvocationHandler behind a dynamic proxy for a persistent-group callback. When
 * onPersistentGroupInfoAvailable arrives and the owner has a channel, it reads the group list from
 * the first argument by reflection. It then calls WifiP2pManager's deletePersistentGroup, also
 * reflectively, for each group's network id. Every invocation returns null.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public final class PersistentGroupHandler implements InvocationHandler {
    public final WifiP2pHelper owner;

    public PersistentGroupHandler(WifiP2pHelper owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] objects) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Matched by method name alone, without checking parameter types.
        if (TextUtils.equals(method.getName(), "onPersistentGroupInfoAvailable")) {
            WifiP2pHelper owner = this.owner;
            WifiP2pManager.Channel channel = owner.getChannel();
            if (channel == null) return null;
            for (WifiP2pGroup next : (Collection<WifiP2pGroup>) ReflectUtils.callMethod(objects[0], "getGroupList", null, null)) {
                WifiP2pActionListener callback = new WifiP2pActionListener(0);
                try {
                    Integer num = (Integer) ReflectUtils.callMethod(next, "getNetworkId", null, null);
                    Method delete = WifiP2pManager.class.getMethod("deletePersistentGroup", WifiP2pManager.Channel.class, Integer.TYPE, WifiP2pManager.ActionListener.class);
                    delete.invoke(owner.manager, channel, num, callback);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
