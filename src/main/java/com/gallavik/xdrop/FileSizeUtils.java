package com.gallavik.xdrop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Size text for list rows plus the transfer entry points around it: starting the transfer
 * screen with a selection, flattening a selection into files, and transfer status reports.
 */
public final class FileSizeUtils {
    private FileSizeUtils() {
    }

    /** A byte count as display text, e.g. "1.50MB". */
    public static String formatSize(long bytes) {
        return SizeFormatter.formatSize(bytes);
    }

    /** Makes sure the application holder is set before views use it. */
    public static void init(Context context) {
        if (AppContext.get() == null && context != null
                && context.getApplicationContext() instanceof Application) {
            AppContext.set((Application) context.getApplicationContext());
        }
    }

    public static PhotoComponent imageLoader(Context context) {
        return SizeFormatter.with(context);
    }

    public static PhotoComponent getRequestManager(Context context) {
        return SizeFormatter.with(context);
    }

    /**
     * Opens the transfer screen. The type's ordinal goes in "SharePortalType", the selected items
     * (if any) in "SelectedItems" as an AppContext key, plus the caller's extras, action and the
     * portal name for statistics.
     */
    public static void startTransfer(Activity activity, Bundle extras, TransferType type, String action,
                                     String portal, List items) {
        Intent intent = new Intent(activity, com.gallavik.xdrop.trans.TransActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("SharePortalType", type.ordinal());
        if (action != null) {
            intent.putExtra("action", action);
        }
        if (portal != null) {
            intent.putExtra("portal", portal);
        }
        if (items != null && !items.isEmpty()) {
            intent.putExtra("SelectedItems", AppContext.toJson(items));
        }
        activity.startActivity(intent);
    }

    /** Adds the item to files when it names a file that exists (or a content Uri). */
    public static void addFile(Context context, FileItem item, List files) {
        if (item == null || files == null || files.contains(item)) {
            return;
        }
        String path = item.path;
        if (path == null) {
            return;
        }
        if (path.startsWith("content:") || new File(path).exists()) {
            files.add(item);
        }
    }

    /** Offers text to other apps through the system chooser. */
    public static void share(String text) {
        Application context = AppContext.get();
        if (context == null || text == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** "tablet" for screens at least 600dp wide on their short side, otherwise "phone". */
    public static String getSizeInfo() {
        Application context = AppContext.get();
        if (context == null) {
            return "phone";
        }
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    /** True when a VPN tunnel interface (tun/ppp/ipsec) is up. */
    public static boolean isVpnConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && name != null
                        && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** "success", "failed", "canceled" or "processing" for a transfer record. */
    public static String getStatus(boolean send, Object task) {
        if (task instanceof TransferItem) {
            ItemState state = ((TransferItem) task).state;
            if (state == ItemState.COMPLETED) return "success";
            if (state == ItemState.ERROR) return "failed";
            if (state == ItemState.PROCESSING) return "processing";
            return "canceled";
        }
        return task == null ? "failed" : "success";
    }

    public static void reportStatus(Context context, TransferItem item, String status, String fileId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", status);
        map.put("id", fileId);
        if (item != null) {
            map.put("kind", String.valueOf(item.getKind()));
        }
        ErrorReporter.reportMap(context, "SH_FileStatus", map);
    }

    public static void reportFailure(Context context, Object task, boolean send, String from, String to) {
        SizeFormatter.trackFailure(context, task, send, from, to);
    }

    /* ---------- small language helpers ---------- */

    /** Orders methods by name, then by signature, so reflective lookups are repeatable. */
    public static void sort(Method[] methods) {
        Arrays.sort(methods, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                int c = a.getName().compareTo(b.getName());
                return c != 0 ? c : a.toString().compareTo(b.toString());
            }
        });
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Throws a NullPointerException naming the expression when value is null. */
    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
