package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.gallavik.xdrop.service.TranService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds a connection to TranService per registering context and unbinds it again. Registrations of
 * one context are undone newest first.
 */
public final class ForegroundRegistry {
    private static final HashMap<Context, ArrayList<ServiceConnection>> CONNECTIONS = new HashMap<>();

    private ForegroundRegistry() {
    }

    public static boolean register(Context context, ServiceConnection connection) {
        return bind(CONNECTIONS, context, connection);
    }

    public static boolean unregister(Context context) {
        return unbind(CONNECTIONS, context);
    }

    /** Binds TranService (creating it if needed) and records the connection under the context. */
    static boolean bind(HashMap<Context, ArrayList<ServiceConnection>> connections, Context context,
                        ServiceConnection connection) {
        if (context == null || connection == null) {
            return false;
        }
        boolean bound;
        try {
            bound = context.bindService(new Intent(context, TranService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        if (!bound) {
            return false;
        }
        synchronized (connections) {
            ArrayList<ServiceConnection> list = connections.get(context);
            if (list == null) {
                list = new ArrayList<>();
                connections.put(context, list);
            }
            list.add(connection);
        }
        return true;
    }

    /** Unbinds the newest connection recorded under the context; false when there is none. */
    static boolean unbind(HashMap<Context, ArrayList<ServiceConnection>> connections, Context context) {
        if (context == null) {
            return false;
        }
        ServiceConnection connection;
        synchronized (connections) {
            ArrayList<ServiceConnection> list = connections.get(context);
            if (list == null || list.isEmpty()) {
                return false;
            }
            connection = list.remove(list.size() - 1);
            if (list.isEmpty()) {
                connections.remove(context);
            }
        }
        try {
            context.unbindService(connection);
        } catch (Exception ignored) {
            // Already unbound by the system.
        }
        return true;
    }
}
