package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

/**
 * A holder whose meaning depends on {@link #mode}, plus the app's report shortcuts.
 * <ul>
 * <li>18: {@link #value} is a ParcelFileDescriptor.</li>
 * <li>22: a Reed-Solomon decoder over the GaloisField in {@link #value} ({@link #decode}).</li>
 * <li>25: a tab indicator colorizer; {@link #data} holds the colors (int[]).</li>
 * <li>26: the all-files-access dialog of the splash screen ({@link #target}).</li>
 * <li>28: the transfer screen's menu controller ({@link #target}).</li>
 * </ul>
 */
public class ItemClickListener implements ActionCallback {

    /** The app-wide helper set up by the Application. */
    public static MultiTypeHelper helper;
    /** Set by {@link #initialize()}. */
    public static volatile boolean initialized;

    public final int mode;
    public final Object target;
    public final Object payload;
    public Object value;
    public Object data;

    public ItemClickListener(int mode) {
        this(mode, null, null);
    }

    public ItemClickListener(int mode, Object value) {
        this(mode, value, null);
    }

    public ItemClickListener(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.value = target;
        this.payload = payload;
    }

    // ---- reports ----

    public static void reportException(Context context, Throwable throwable) {
        ErrorReporter.reportError(context, throwable);
    }

    public static void logEvent(Context context, String name, HashMap map) {
        ErrorReporter.reportMap(context, name, map);
    }

    public static void logEvent(Context context, String name, String category) {
        ErrorReporter.reportEvent(context, name, category);
    }

    public static void logEventParams(Context context, String name, HashMap map) {
        ErrorReporter.reportMap(context, name, map);
    }

    /** Marks the helper set by the Application as ready; without one a plain helper is made. */
    public static synchronized void initialize() {
        if (helper == null) {
            helper = new MultiTypeHelper(18);
        }
        initialized = true;
    }

    // ---- mode 22: Reed-Solomon ----

    /**
     * Corrects received in place. twoS is the number of error-correction symbols; at most twoS / 2
     * symbol errors can be corrected. Throws ErrorException when the errors cannot be located.
     */
    public void decode(int[] received, int twoS) throws ErrorException {
        // the Reed-Solomon decoder that ErrorReporter (mode 22) already holds, over this field
        new ErrorReporter(22, value).correctErrors(received, twoS);
    }

    // ---- mode 26: all-files access ----

    /** Opens the system page that grants all-files access; the screen re-checks on return. */
    @Override
    public void onStart() {
        if (mode != 26) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) target;
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 1100);
            } catch (Exception e2) {
                reportException(activity, e2);
            }
        }
    }

    /** Without storage access the app cannot run: declining closes the splash screen. */
    @Override
    public void onStop() {
        if (mode == 26) {
            ((FragmentActivity) target).finish();
        }
    }

    @Override
    public void onCancel() {
        onStop();
    }
}
