/*
 * A background service that brings up the device's peer-transfer stack and tears it down again. In
 * onCreate it goes to the foreground, registers for connectivity changes, and fills the shared
 * UserManager request and presence message with device details. It then builds the hotspot
 * controller, an optional Wi-Fi Direct manager and the discovery controller, and starts the
 * message registry's socket server, wiring its dispatcher into the monitor and connection
 * listeners. onDestroy undoes these steps in roughly reverse order. The mode and debug accessors
 * pick a controller by whether Wi-Fi Direct is active and keep their values in static holders, so
 * those fields must exist (onCreate has run) before the accessors are called.
 */
package com.gallavik.xdrop.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.AndroidCompat;
import com.gallavik.xdrop.HttpUrlBuilder;
import com.gallavik.xdrop.TaskCallback;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.WifiProfile;
import com.gallavik.xdrop.StorageInitTask;
import com.gallavik.xdrop.Preferences;
import com.gallavik.xdrop.ConnectionManager;
import com.gallavik.xdrop.ActivityHolder;
import com.gallavik.xdrop.ServiceConfig;
import com.gallavik.xdrop.TranServiceCallback;
import com.gallavik.xdrop.ServiceBinder;
import com.gallavik.xdrop.BatchSender;
import com.gallavik.xdrop.MessageDispatcher;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.HotspotManager;
import com.gallavik.xdrop.PeerMap;
import com.gallavik.xdrop.TransEventHandler;
import com.gallavik.xdrop.MessageRegistry;
import com.gallavik.xdrop.ChannelTable;
import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.DeviceType;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.CacheHolder;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.TimedWait;
import com.gallavik.xdrop.HotspotFlags;
import com.gallavik.xdrop.WifiDirectManager;
import com.gallavik.xdrop.BackgroundTask;
import com.gallavik.xdrop.Monitor;
import com.gallavik.xdrop.ButtonListeners;
import com.gallavik.xdrop.ShareNotifier;
import com.gallavik.xdrop.TaskInfo;
import com.gallavik.xdrop.Cancelable;
import com.gallavik.xdrop.MultiTask;
import com.gallavik.xdrop.ResetReceiver;
import com.gallavik.xdrop.NamedMap;
import com.gallavik.xdrop.TransportService;
import com.gallavik.xdrop.TimeoutRunnable;
import com.gallavik.xdrop.NetworkUtils;
import com.gallavik.xdrop.UserRequest;
import com.gallavik.xdrop.FileSizeUtils;
import com.gallavik.xdrop.WifiStateReceiver;
import com.gallavik.xdrop.PeerRequest;
import com.gallavik.xdrop.WifiP2pDiscoveryController;
import com.gallavik.xdrop.SettingsHolder;
import com.gallavik.xdrop.UserManager;
import com.gallavik.xdrop.WifiHotspotController;
import com.gallavik.xdrop.CompatHelper;
import com.gallavik.xdrop.HotspotSession;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class TranService extends Service implements TransportService {
    public static final int NO_FLAGS = 0;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final TranServiceCallback weakHolder;

    public ServiceBinder binder = new ServiceBinder(this);

    public TaskCallback notifier;
    public final WifiStateReceiver dialogReceiver = new WifiStateReceiver(this);
    public final TransEventHandler callbackHolder;
    public HotspotManager helper;
    public final ServiceConfig config;
    /** The discovery controller under the name most callers use (the same object as fileHandler). */
    public WifiP2pDiscoveryController connectionManager;
    public WifiHotspotController transService;
    public WifiDirectManager wifiDirectManager;
    public MessageRegistry messageRegistry;
    public BatchSender session;
    /** The peer channel this device connects to over the joined Wi-Fi link, while that link is up. */
    public PeerRequest peerRequest;
    public WifiP2pDiscoveryController fileHandler;

    /**
     * The event handler and the callback hold this service only through WeakReference, so neither
     * keeps a destroyed service reachable.
     */
    public TranService() {
        ServiceConfig serviceConfig = new ServiceConfig();
        serviceConfig.mode = 1;
        this.config = serviceConfig;

        TransEventHandler eventHandler = new TransEventHandler(2);
        eventHandler.contextRef = new WeakReference<>(this);
        this.callbackHolder = eventHandler;

        TranServiceCallback serviceCallback = new TranServiceCallback();
        serviceCallback.serviceRef = new WeakReference<>(this);
        this.weakHolder = serviceCallback;
    }

    /**
     * The verbose flag is static and is set whichever link is active. Each getClass() call only
     * throws NullPointerException if the controller for the current branch is null.
     */
    public final void setDebugEnabled(boolean enabled) {
        if (this.fileHandler.isWifiDirectActive()) this.wifiDirectManager.getClass();
        this.transService.getClass();
        WifiProfile.verbose = enabled;
    }

    /**
     * Both branches return the same static ActivityHolder value. The branch decides only which
     * controller must be non-null for the call to succeed.
     */
    public final int getMode() {
        if (this.fileHandler.isWifiDirectActive()) {
            this.wifiDirectManager.getClass();
            return ActivityHolder.value;
        }
        this.transService.getClass();
        return ActivityHolder.value;
    }

    /**
     * While Wi-Fi Direct is active this always reports false, even when WifiProfile.verbose was
     * set to true through setDebugEnabled.
     */
    public final boolean isDebugEnabled() {
        if (this.fileHandler.isWifiDirectActive()) {
            this.wifiDirectManager.getClass();
            return false;
        }
        this.transService.getClass();
        return WifiProfile.verbose;
    }

    /**
     * Created lazily under the service lock, so concurrent callers share one TaskCallback
     * instance.
     */
    public final synchronized TaskCallback getNotifier() {
        if (notifier == null) notifier = new TaskCallback(this);
        return notifier;
    }

    /**
     * Same lazy, synchronized single-instance pattern as getNotifier.
     */
    public final synchronized HotspotManager getHelper() {
        if (helper == null) helper = new HotspotManager(this);
        return helper;
    }

    /**
     * When Wi-Fi Direct is active, the mode is written and the Wi-Fi Direct session is flushed
     * first. The hotspot path below runs in every case.
     */
    public final void setMode(int mode) {
        if (this.fileHandler.isWifiDirectActive()) {
            HotspotSession state = this.wifiDirectManager.state;
            state.getClass();
            ActivityHolder.value = mode;
            state.flush();
        }

        // The hotspot settings are pointed back at the flushed session and its mode, the pending
        // callback and callback list are dropped, and the global flag is set only when the mode
        // equals 5.
        WifiHotspotController controller = this.transService;
        controller.getClass();
        ActivityHolder.value = mode;
        HotspotSession session = controller.session;
        session.flush();
        SettingsHolder settings = controller.manager;
        settings.session = session;
        settings.sessionId = session.mode;
        settings.callback = null;
        controller.callbacks.clear();
        HotspotFlags.active = mode == 5;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Below API 26 no foreground notification is posted. Any exception while posting it is
        // swallowed, and the service continues without being in the foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Notification notification = ShareNotifier.showWaitingNotification(this);
                // From API 29 the foreground start goes through CompatHelper; between 26 and 28
                // the platform call is used directly with a fixed notification id.
                if (Build.VERSION.SDK_INT >= 29) {
                    CompatHelper.startForegroundNotification(this, notification);
                } else {
                    startForeground(53672839, notification);
                }
            } catch (Exception e) {
                // intentionally empty
            }
        }

        Context appCtx = NetworkUtils.appContext;
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // The static context is written under the class lock so that other threads reading
        // NetworkUtils see a consistent value.
        synchronized (NetworkUtils.class) {
            NetworkUtils.appContext = this;
        }

        // If registering the shared connectivity receiver throws, it is unregistered and
        // registered once more. From API 33 registration goes through the AndroidCompat helper.
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                AndroidCompat.registerSecondaryReceiver(this.getApplicationContext(),
                        NetworkUtils.networkReceiver, filter);
            } else {
                this.getApplicationContext().registerReceiver(
                        NetworkUtils.networkReceiver, filter);
            }
        } catch (Exception e) {
            Context applicationContext = this.getApplicationContext();
            ResetReceiver receiver = NetworkUtils.networkReceiver;
            applicationContext.unregisterReceiver(receiver);
            if (Build.VERSION.SDK_INT >= 33) {
                AndroidCompat.registerSecondaryReceiver(this.getApplicationContext(), receiver, filter);
            } else {
                this.getApplicationContext().registerReceiver(receiver, filter);
            }
        }

        // Network state is refreshed only after the receiver is registered, so later connectivity
        // changes are still delivered.
        NetworkUtils.refreshConnectionState();
        AppConfig.init(this);
        AppContext.getInstance();
        ActionHandler.initialize();

        String deviceId = MenuHelper.getDeviceId(this.getApplicationContext());
        String appVersion = DeviceInfo.getAppVersion();
        // versionCode stays 0 if the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 16384).versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // Empty
        }
        int sdkInt = Build.VERSION.SDK_INT;
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        String deviceType = FileSizeUtils.getSizeInfo();
        int userId = DeviceInfo.getUserId();
        String packageName = this.getPackageName();
        DeviceType deviceTypeEnum = AndroidUtils.getDeviceType(this);
        String model = Build.MODEL;
        // The request object is shared and static, so these assignments are seen by every later
        // user of UserManager.request. The local user receives the same package name and version
        // code.
        UserRequest request = UserManager.request;
        request.deviceId = deviceId;
        request.appVersion = appVersion;
        request.userId = String.valueOf(userId);
        request.guest = false;
        request.trusted = false;
        request.packageName = packageName;
        request.versionCode = versionCode;
        UserManager.localUser.packageName = packageName;
        UserManager.localUser.versionCode = versionCode;
        request.osName = "android";
        // The device-type name is kept so the presence message below carries the same value as the
        // request.
        String deviceTypeName = request.deviceType = deviceTypeEnum.name;
        request.model = model;

        // The presence message mirrors the request's fields and adds the signature, SDK level,
        // screen size and size info.
        UserMessages.UserPresenceMessage message = new UserMessages.UserPresenceMessage();
        message.online = true;
        message.deviceId = deviceId;
        message.appVersion = appVersion;
        message.userId = String.valueOf(userId);
        message.packageName = packageName;
        message.versionCode = versionCode;
        message.signature = com.gallavik.xdrop.SizeFormatter.getSignature(this);
        message.sdkInt = sdkInt;
        message.osName = "android";
        message.width = width;
        message.height = height;
        message.deviceTypeName = deviceTypeName;
        message.model = model;
        message.sizeInfo = deviceType;
        message.osType = "android";
        // The message is stored under the same key it is read back with further down to add the
        // version extra.
        UserManager.presences.put("", message);
        // After the local user is loaded, each entry in UserManager.namedMaps is appended to the
        // message's user list. The request is then handed that same list.
        com.gallavik.xdrop.UserSettings.loadLocalUser(this);
        for (NamedMap map : UserManager.namedMaps) {
            message.users.add(map);
        }
        request.setUsers(message.users);
        TaskExecutor.submitToFixedPool(new BackgroundTask(6));

        String packageName2 = this.getPackageName();
        PackageManager manager = this.getPackageManager();
        // The version code is fetched again with flags 0 and published as a string under
        // "update_force_ver". It is 0 when the lookup fails.
        int verCode = 0;
        try {
            verCode = manager.getPackageInfo(packageName2, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Empty
        }
        String forceVer = String.valueOf(verCode);
        UserManager.request.extras.put("update_force_ver", forceVer);
        UserMessages.UserPresenceMessage presence =
                (UserMessages.UserPresenceMessage) UserManager.presences.get("");
        // The extra is added to the presence message only if one is stored under that key. The
        // message was put there above, so normally it is found.
        if (presence != null) {
            presence.extras.put("update_force_ver", forceVer);
        }

        TaskExecutor.postRunnableWithPool(new BackgroundTask(userId, 1, this));
        // The batch sender is built on top of the registry, so the registry must exist first.
        this.messageRegistry = new MessageRegistry(this.getApplicationContext());
        this.session = new BatchSender(
                this.getApplicationContext(), this.messageRegistry, CacheHolder.getInstance());
        UserManager.register(this.callbackHolder);

        String name = DeviceInfo.getAppVersion();
        int id = DeviceInfo.getUserId();
        // The preference defaults to true, so data stays allowed (dataDisabled is false) unless
        // the user has turned the key off.
        boolean dataDisabled = !new Preferences(CacheHolder.context)
                .getBoolean("KEY_ALLOW_DATA_CONNECTION", true);
        WifiHotspotController controller = new WifiHotspotController(this.getApplicationContext(),
                new ActionHandler(this), name, id, dataDisabled);
        controller.phase = AppContext.getInstance();
        controller.firstRun = false;
        this.transService = controller;
        // The hotspot controller is fully configured and stored before the Wi-Fi Direct manager
        // and the discovery controller that wrap it are created.
        controller.setPending(2);
        try {
            // The Wi-Fi Direct manager is built only if the device reports the Wi-Fi Direct
            // feature. Otherwise, or if building it throws, the field stays null and null is
            // passed to the discovery controller.
            if (this.getApplicationContext().getPackageManager().hasSystemFeature(
                    "android.hardware.wifi.direct")) {
                this.wifiDirectManager = new WifiDirectManager(
                        this.getApplicationContext(),
                        new ActionHandler(this),
                        name, String.valueOf(id));
            }
        } catch (Exception e) {
            // Empty
        }

        // One instance is stored in both fields and registered with UserManager. onDestroy stops
        // it and unregisters it.
        this.fileHandler = this.connectionManager = new WifiP2pDiscoveryController(
                this.getApplicationContext(), controller, this.wifiDirectManager);
        UserManager.register(this.fileHandler);

        MessageRegistry registry = this.messageRegistry;
        int[] channels = ChannelTable.channels;
        TranServiceCallback callback = this.weakHolder;
        // The compareAndSet makes server startup run only on the false-to-true transition of the
        // registry's running flag; onDestroy flips it back.
        if (registry.running.compareAndSet(false, true)) {
            int boundPort = 0;
            HttpUrlBuilder server = registry.server;
            AtomicBoolean serverRunning = (AtomicBoolean) server.usernameOrRunning;
            // If the server's running flag is already set, no new socket is opened, and the
            // existing socket's port is reused (0 when there is none).
            if (!serverRunning.compareAndSet(false, true)) {
                ServerSocket serverSocket = (ServerSocket) server.hostOrSocket;
                if (serverSocket != null) {
                    boundPort = serverSocket.getLocalPort();
                }
            } else {
                // Try up to ten consecutive ports starting at the registry's base port
                int port = registry.basePort;
                // Candidate ports are tried in order until one binds or the running flag clears.
                // For example, with base port 8000 the loop tries 8000 through 8009 and keeps the
                // first that binds.
                int attempt = port;
                ServerSocket found = null;
                while (attempt < port + 10 && serverRunning.get()) {
                    ServerSocket ss = null;
                    try {
                        ss = new ServerSocket(attempt);
                        // The bound socket's accept calls time out after 15 seconds, and its
                        // receive buffer is set to 512 KiB.
                        ss.setSoTimeout(15000);
                        ss.setReceiveBufferSize(524288);
                        found = ss;
                        break;
                    } catch (Exception e) {
                        // Empty
                    }
                    try {
                        if (ss != null)
                            ss.close();
                    } catch (Exception e) {
                        // Empty
                    }
                    attempt++;
                }
                // If no port could be bound, null is stored, no accept task is submitted, and
                // boundPort stays 0.
                server.hostOrSocket = found;

                if (found != null) {
                    server.port = found == null ? 0 : found.getLocalPort();

                    // The accept loop runs on the server's own executor, so onCreate does not
                    // block on incoming connections.
                    TimeoutRunnable acceptTask = new TimeoutRunnable(9, server);
                    ((ExecutorService) server.passwordOrExecutor).submit(acceptTask);
                    boundPort = server.port;
                }
            }

            // The port actually bound, or 0, is published to both the local user and the outgoing
            // request so peers learn where to connect.
            UserManager.getUser(null).port = boundPort;
            UserManager.request.port = boundPort;
            UserManager.registerAt(0, registry);
            ButtonListeners listeners = registry.helper;
            // Incoming messages with these type names are decoded into these classes.
            listeners.registerType("user_command", UserMessages.UserCommandMessage.class);
            listeners.registerType("cus_msg", CusMessage.class);
            // The dispatcher is added as a listener to both the monitor and the connection
            // manager. onDestroy removes it from both.
            MessageDispatcher dispatcher = registry.dispatcher;
            ((Monitor) listeners.monitor)
                    .listeners
                    .add(dispatcher);
            ((ConnectionManager) listeners.connections)
                    .listeners
                    .add(dispatcher);
            // The monitor is started only on the first registration. It gets a new Cancelable,
            // joins that Cancelable's monitor list, and a MultiTask over the channel table is
            // posted only when the Cancelable's started flag flips.
            if (((AtomicBoolean) listeners.registered).compareAndSet(false, true)) {
                Monitor monitor = (Monitor) listeners.monitor;
                if (monitor.active.compareAndSet(false, true)) {
                    monitor.cancelable = new Cancelable(monitor.context);
                    ((CopyOnWriteArrayList) monitor.cancelable.monitors).add(monitor);
                    Cancelable cancelable = monitor.cancelable;
                    if (((AtomicBoolean) cancelable.started).compareAndSet(false, true)) {
                        TaskExecutor.postRunnable(new MultiTask(
                                cancelable, channels, callback, 2));
                    }
                    UserManager.register(monitor);
                }
                // Per-user presence and pending-disconnect state is cleared so entries left from a
                // previous run are not reused.
                ConnectionManager connections = (ConnectionManager) listeners.connections;
                connections.presenceByUser.clear();
                connections.disconnectTasks.clear();
            }
            // A "loadusericon" task is queued once the server and listeners are in place.
            registry.submit(new TaskInfo(registry.type, "loadusericon", 1));
        }

        // onCreate posts StorageInitTask with 0 and onDestroy posts it with 1.
        TaskExecutor.postTaskNow(new StorageInitTask(this, 0));
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // From API 33 the dialog receiver is registered as exported through AndroidCompat; earlier
        // versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            AndroidCompat.registerExported(this.getApplicationContext(), this.dialogReceiver, filter1);
        } else {
            this.getApplicationContext().registerReceiver(this.dialogReceiver, filter1);
        }
    }

    @Override
    public final void onDestroy() {
        MessageRegistry registry = this.messageRegistry;
        // The same 1500 ms value bounds the monitor's TimedWait and the connection manager's
        // shutdown.
        long timeout = 1500L;
        // Teardown runs only if onCreate started the registry, mirroring its compareAndSet.
        if (registry.running.compareAndSet(true, false)) {
            UserManager.unregister(registry);
            HttpUrlBuilder server = registry.server;
            // Clearing the peer map and closing the server socket also releases the port so a
            // later onCreate can bind it again.
            if (((AtomicBoolean) server.usernameOrRunning).compareAndSet(true, false)) {
                ((PeerMap) server.queryOrMap).clear();
                ServerSocket socket = (ServerSocket) server.hostOrSocket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException iOException) {
                        // Empty
                    }
                }
            }

            ((PeerMap) registry.server.pathSegmentsOrRoutes).clear();
            // The dispatcher is detached from both listener lists before the monitor is stopped.
            ButtonListeners listeners = registry.helper;
            MessageDispatcher dispatcher = registry.dispatcher;
            ((Monitor) listeners.monitor)
                    .listeners
                    .remove(dispatcher);
            ((ConnectionManager) listeners.connections)
                    .listeners
                    .remove(dispatcher);

            ButtonListeners currentListeners = registry.helper;
            // The monitor is stopped only if the registered flag was set. Its Cancelable, if any,
            // stops tracking it.
            if (((AtomicBoolean) currentListeners.registered).compareAndSet(true, false)) {
                Monitor monitor = (Monitor) currentListeners.monitor;
                if (monitor.active.compareAndSet(true, false)) {
                    Cancelable cancelable = monitor.cancelable;
                    if (cancelable != null) {
                        ((CopyOnWriteArrayList) cancelable.monitors).remove(monitor);
                    }

                    monitor.stop();
                    TaskExecutor.postRunnable(new TimedWait(monitor, timeout, 1));
                    // With items still queued, the thread waits up to one second per item, capped
                    // at two. For example, 1 item waits 1000 ms, while 3 items would need 3000 ms
                    // and are cut to 2000 ms.
                    if (monitor.queue.items.size() > 0) {
                        int size = monitor.queue.items.size();
                        try {
                            long waitMs = size * 1000L;
                            synchronized (monitor) {
                                monitor.wait(waitMs > 2000L ? 2000L : waitMs);
                            }
                        } catch (final InterruptedException interrupted) {
                            // Empty
                        }
                    }

                    UserManager.unregister(monitor);
                }
                // The connections are shut down and UserManager is reset only inside this branch.
                // If the listeners were never registered, both are left alone.
                ConnectionManager connections = (ConnectionManager) currentListeners.connections;
                connections.shutdown(timeout);
                UserManager.reset();
            }
        }

        // Discovery is stopped and the batch sender deactivated before their UserManager
        // registrations are removed.
        this.fileHandler.stop();
        this.session.setActive(false);
        UserManager.unregister(this.fileHandler);
        UserManager.unregister(this.callbackHolder);
        // The dialog receiver was registered on the application context, so it has to be
        // unregistered there.
        this.getApplicationContext().unregisterReceiver(this.dialogReceiver);
        NetworkUtils.release();
        // The binder is set to null so the service is no longer referenced through it.
        this.binder = null;
        super.onDestroy();
        TaskExecutor.postTaskNow(new StorageInitTask(this, 1));
    }
}
