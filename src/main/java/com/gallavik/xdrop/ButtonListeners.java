package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

/**
 * Several small holders under one name, by constructor (app side):
 * <ul>
 * <li>{@link #ButtonListeners(Context, int)}: the two main action buttons; {@link #first} starts a
 * send and {@link #second} opens the receive screen, both for {@link #activity}.</li>
 * <li>{@link #ButtonListeners(Context, View)}: the drawer header of NaviView: {@link #avatarView}
 * and {@link #nicknameView} (also {@link #nameView}) for {@link #activity}.</li>
 * <li>{@link #ButtonListeners(Object, Object)}: the peer channel of a MessageRegistry: its
 * {@link #monitor}, {@link #connections}, whether they are {@link #registered}, and the message
 * classes known by type name ({@link #registerType}).</li>
 * </ul>
 * {@link #type} is the content type a package/media change refers to.
 */
public class ButtonListeners implements ThreadService {
    private static final String TAG = "xdrop";

    public Object activity;
    public Object first;
    public Object second;

    public Object avatarView;
    public Object nicknameView;
    public Object nameView;

    public Object monitor;
    public Object connections;
    public Object registered;
    /** Message classes by the type name carried in received packets. */
    public final HashMap<String, Class> messageTypes = new HashMap<>();

    public ContentType type;

    /**
     * MainService's local-media job (kind 14): turns the job's data into the in-process broadcast
     * the content screens reload on.
     */
    public ButtonListeners(int kind) {
    }

    @Override
    public void handle(Context context, Intent intent, String data) {
        String action;
        if ("AppDataChanged".equals(data)) {
            action = "com.gallavik.xdrop.action.package_state_changed";
        } else if ("MediaStateChanged".equals(data)) {
            action = "com.gallavik.xdrop.action.media_state_changed";
        } else if ("MusicDataChanged".equals(data)) {
            action = "com.gallavik.xdrop.action.music_data_changed";
        } else if ("VideoDataChanged".equals(data)) {
            action = "com.gallavik.xdrop.action.video_data_changed";
        } else if ("PhotoDataChanged".equals(data)) {
            action = "com.gallavik.xdrop.action.photo_data_changed";
        } else {
            return;
        }
        LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent(action));
    }

    /** The main action buttons (kind 19). */
    public ButtonListeners(Context context, int kind) {
        this.activity = context;
        this.first = new MainActionClickListener(this, 0);
        this.second = new MainActionClickListener(this, 1);
    }

    /** The drawer header inside header. */
    public ButtonListeners(Context activity, View header) {
        this.activity = activity;
        this.avatarView = header.findViewById(R.id.icon);
        this.nicknameView = header.findViewById(R.id.name);
        this.nameView = this.nicknameView;
        ClickDispatcher listener = new ClickDispatcher(14, this);
        ((View) this.avatarView).setOnClickListener(listener);
        ((View) this.nicknameView).setOnClickListener(listener);
    }

    /** The peer channel's parts. */
    public ButtonListeners(Object monitor, Object connections) {
        this.monitor = monitor;
        this.connections = connections;
    }

    /**
     * Resources in use by the image loader: their weak references are queued here once their
     * users are gone (a java.lang.ref.ReferenceQueue), and a loop hands each one to release.
     */
    public Object queue;
    /** Where the cacheable resources given back through release are kept, when set. */
    public SizedLruCache memoryCache;

    /** Moves a resource no one uses any more into the memory cache, or frees it. */
    public void release(ResourceWeakReference ref) {
        Resource resource;
        synchronized (this) {
            resource = ref.resource;
            ref.resource = null;
        }
        if (!ref.isCacheable || resource == null) {
            return;
        }
        if (memoryCache != null) {
            memoryCache.put(ref.key, new CachedResource(resource, true, false));
        } else {
            resource.release();
        }
    }

    /** The bits of an expanded barcode row that the field decoders read from. */
    public Object bits;

    /** A field decoder over the given bits. */
    public ButtonListeners(BitVector information) {
        this.bits = information;
    }

    /** Lets packets of type name be read as instances of messageClass. */
    public final void registerType(String name, Class messageClass) {
        synchronized (messageTypes) {
            messageTypes.put(name, messageClass);
        }
    }

    /** Debug log line, formatted with String.format. */
    public static void log(String format, Object[] args) {
        try {
            Log.d(TAG, String.format(Locale.US, format, args));
        } catch (RuntimeException e) {
            Log.d(TAG, format);
        }
    }

    /** Turns the camera's torch on or off, when the camera has one. */
    public static void switchFlashlight(boolean on, android.hardware.Camera camera) {
        if (camera == null) {
            return;
        }
        android.hardware.Camera.Parameters params = camera.getParameters();
        java.util.List<String> modes = params.getSupportedFlashModes();
        String mode = on ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH
                : android.hardware.Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }
}
