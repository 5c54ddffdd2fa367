/*
 * Runs the bound service that hosts the sharing stack and answers the ServiceHost calls made
 * through its binder. onCreate fills the shared local device description in AppState.localData and
 * a ConfigBean under the "" key. It then builds the server, user manager, session, optional direct
 * manager and connector, in that order. Next it binds a listening port, starts the message pipes
 * and registers a home-key receiver. onDestroy takes these down again. Most host calls go to the
 * direct manager when the connector reports a direct link, and to the session otherwise. Listener
 * callbacks reach the instance through the static dispatch methods.
 */
package com.gallavik.xdrop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.gallavik.xdrop.AppComponents;
import com.gallavik.xdrop.AppContextHolder;
import com.gallavik.xdrop.AppState;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BindTask;
import com.gallavik.xdrop.ChannelTable;
import com.gallavik.xdrop.Client;
import com.gallavik.xdrop.ClientBinder;
import com.gallavik.xdrop.ClientConnection;
import com.gallavik.xdrop.ConfigBean;
import com.gallavik.xdrop.ConfigItem;
import com.gallavik.xdrop.ConnectionCallback;
import com.gallavik.xdrop.ConnectionMonitor;
import com.gallavik.xdrop.ConnectionState;
import com.gallavik.xdrop.Connector;
import com.gallavik.xdrop.CustomMessage;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.DestroyTask;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.DirectManager;
import com.gallavik.xdrop.DisconnectTask;
import com.gallavik.xdrop.EventListenerImpl;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.HomeKeyReceiver;
import com.gallavik.xdrop.HomeKeyState;
import com.gallavik.xdrop.HotspotController;
import com.gallavik.xdrop.InitTask;
import com.gallavik.xdrop.InitUserMgrTask;
import com.gallavik.xdrop.InviteFlags;
import com.gallavik.xdrop.LoadIconTask;
import com.gallavik.xdrop.Mode;
import com.gallavik.xdrop.MonitorState;
import com.gallavik.xdrop.NetMode;
import com.gallavik.xdrop.NetworkData;
import com.gallavik.xdrop.NetworkEvent;
import com.gallavik.xdrop.NetworkListener;
import com.gallavik.xdrop.P2pController;
import com.gallavik.xdrop.PipeServer;
import com.gallavik.xdrop.PipeSet;
import com.gallavik.xdrop.PipeStartTask;
import com.gallavik.xdrop.PreferenceStore;
import com.gallavik.xdrop.Server;
import com.gallavik.xdrop.ServerBinder;
import com.gallavik.xdrop.ServerLoop;
import com.gallavik.xdrop.ServerPipe;
import com.gallavik.xdrop.ServerWorker;
import com.gallavik.xdrop.ServiceHost;
import com.gallavik.xdrop.ServiceListener;
import com.gallavik.xdrop.ServiceListenerImpl;
import com.gallavik.xdrop.SessionManager;
import com.gallavik.xdrop.SessionState;
import com.gallavik.xdrop.ShareBinder;
import com.gallavik.xdrop.StartupTask;
import com.gallavik.xdrop.StatsTask;
import com.gallavik.xdrop.StopTask;
import com.gallavik.xdrop.StringFormat;
import com.gallavik.xdrop.Telemetry;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.TrafficStats;
import com.gallavik.xdrop.UserCommand;
import com.gallavik.xdrop.UserManager;
import com.gallavik.xdrop.UserManagerApi;
import com.gallavik.xdrop.WifiConfig;
import com.gallavik.xdrop.WifiInfoBean;
import com.gallavik.xdrop.WifiUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareService extends Service implements ServiceHost {
    /**
     * Returned from onBind, and set to null in onDestroy before the superclass call.
     */
    public ShareBinder binder = new ShareBinder(this);
    public SessionManager session;
    /**
     * Stays null when direct connections are unsupported or when building the manager throws, so
     * any use outside an isDirect branch is null-checked.
     */
    public DirectManager directManager;
    public Connector connector;
    public ConnectionMonitor monitor = new ConnectionMonitor();
    public NetworkListener eventListener = new EventListenerImpl(this);
    public HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver(this);
    /**
     * Serves both as a monitor and as a value. onChannelResult stores the last channel result in
     * it and wakes waiters, while notifyWaiters only wakes them.
     */
    public final AtomicBoolean waitLock = new AtomicBoolean(false);
    public ServiceListener listener = new ServiceListenerImpl(this);

    /**
     * Both binders are created lazily, under the service's monitor, by their getters.
     */
    public ServerBinder serverBinder;
    public ClientBinder clientBinder;

    /**
     * Set when client mode is enabled and cleared when it is disabled; disabling does nothing
     * while it is null.
     */
    public ClientConnection clientConnection;

    public Server server;

    public UserManager userManager;

    /**
     * Consumes the event without acting on it.
     */
    public static void skipNetworkEvent(ShareService service, NetworkEvent event, NetworkData data) {
        service.noop();
    }

    /**
     * These static forwarders let listener objects call the instance handlers; dispatchReceive
     * does not use the context it is given.
     */
    public static void dispatchNetworkEvent(ShareService service, NetworkEvent event, NetworkData data) {
        service.onNetworkEvent(event, data);
    }

    public static void dispatchModeChange(ShareService service, Mode mode, boolean enabled) {
        service.onModeChanged(mode, enabled);
    }

    public static void dispatchReceive(ShareService service, Context context, Intent intent) {
        service.handleIntent(intent);
    }

    public static void dispatchChannelResult(ShareService service, boolean success, int channel) {
        service.onChannelResult(success, channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Telemetry.start(this);
        FileUtils.init(this);
        TrafficStats.getInstance();
        AppComponents.init();
        Context context = getApplicationContext();
        String deviceId = DeviceInfo.getDeviceId(context);
        String version = AppText.getVersion();
        int channelId = AppText.getChannelId();
        String sdkName = getPackageName();
        // The same "android" string fills both the platform field and the osName field below.
        String sdkVersion = "android";
        int ver = 0;
        try {
            // If the package is not found, ver stays 0.
            ver = getPackageManager().getPackageInfo(sdkName, 1 << 14).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        int sdk = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        String densityName = DensityUtil.get(this).name;
        String modelName = Build.MODEL;
        String osVersion = FileUtils.getOsVersion();
        String netType = sdkVersion;

        // The local device description is shared state; every field listed here is overwritten on
        // each service creation.
        NetworkData config = AppState.localData;
        config.deviceId = deviceId;
        config.version = version;
        config.channelId = channelId;
        config.selected = false;
        config.connected = false;
        config.packageName = sdkName;
        config.versionCode = ver;
        config.sdkInt = sdk;
        config.platform = sdkVersion;
        config.screenWidth = w;
        config.screenHeight = h;
        config.density = densityName;
        config.model = modelName;
        config.osVersion = osVersion;
        config.osName = netType;

        // A second copy of the same description, stored under the "" key that onModeChanged and
        // onChannelResult later use to find it.
        ConfigBean snap = new ConfigBean();
        snap.local = true;
        snap.deviceId = deviceId;
        snap.version = version;
        snap.channelId = channelId;
        snap.packageName = sdkName;
        snap.versionCode = ver;
        snap.sdkInt = sdk;
        snap.platform = sdkVersion;
        snap.screenWidth = w;
        snap.screenHeight = h;
        snap.density = densityName;
        snap.model = modelName;
        snap.osVersion = osVersion;
        snap.osName = netType;

        AppState.configs.put("", snap);
        for (ConfigItem it : AppState.defaultItems) {
            snap.items.add(it);
        }
        AppState.localData.setItems(snap.items);
        StartupTask startupTask = new StartupTask();
        ThreadUtils.post(startupTask);
        PackageManager pm = getPackageManager();

        // A second lookup with no flags. Its version code is stored as a string under
        // "update_force_ver" in both the local data and the config entry, or "0" if the lookup
        // fails.
        int updateForce = 0;
        try {
            updateForce = pm.getPackageInfo(sdkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        String selectUpdateForce = String.valueOf(updateForce);
        AppState.localData.extras.put("update_force_ver", selectUpdateForce);
        ((ConfigBean) AppState.configs.get("")).extras.put("update_force_ver", selectUpdateForce);
        InitUserMgrTask initUserMgrTask = new InitUserMgrTask(this, "init_user_mgr", channelId);
        ThreadUtils.start(initUserMgrTask);
        this.server = new Server(getApplicationContext());

        this.userManager = new UserManager(getApplicationContext(), this.server, TrafficStats.getInstance());

        AppState.addNetworkListener(eventListener);
        String version2 = AppText.getVersion();
        int version3 = AppText.getChannelId();
        // Falls back to an empty name when none is stored.
        String deviceName = AppText.hasDeviceName() ? AppText.getDeviceName() : "";
        boolean isLoggedIn = !AppText.isLoggedOut();
        ConnectionCallback callback = new ConnectionCallback(this);
        SessionManager session = new SessionManager(getApplicationContext(), callback, version2, version3, isLoggedIn);
        session.userSource = TrafficStats.getInstance();
        session.retain = false;
        // The field must be set before setDeviceName, which reads this.session.hotspot.
        this.session = session;
        session.setState(SessionState.IDLE);
        setDeviceName(deviceName);
        // Any exception from the support check or the constructor is swallowed, so the Connector
        // may receive a null direct manager.
        try {
            if (DirectManager.isSupported(getApplicationContext())) {
                this.directManager = new DirectManager(getApplicationContext(), new ConnectionCallback(this), version2, version3);
            }
        } catch (Exception ex) {
            // ignore
        }
        this.connector = new Connector(getApplicationContext(), session, this.directManager);
        AppState.addConnector(this.connector);

        Server server = this.server;
        int[] channels = ChannelTable.channels;
        ServiceListener listener = this.listener;
        // The compare-and-set lets this startup run only while the server is marked stopped;
        // onDestroy clears the flag again.
        if (server.started.compareAndSet(false, true)) {
            ServerWorker worker = server.worker;
            int basePort = server.basePort;
            int port;
            // If the worker is already running, its existing socket's port is reused instead of
            // binding a new one.
            if (worker.running.compareAndSet(false, true)) {
                // bind the first free port among the ten starting at the base port
                int candidate = basePort;
                ServerSocket socket;
                while (true) {
                    // Gives up after ten candidates or as soon as the worker is stopped. For
                    // example, with base port 5000 and ports 5000 and 5001 taken, the socket binds
                    // to 5002.
                    if (candidate >= basePort + 10 || !worker.running.get()) {
                        socket = null;
                        break;
                    }
                    socket = null;
                    try {
                        socket = new ServerSocket(candidate);
                        // The timeout limits each accept on this socket to 15 seconds.
                        socket.setSoTimeout(15000);
                    } catch (Exception ex) {
                        // The socket is non-null here only when binding worked but setSoTimeout
                        // threw, so closing it frees the port before the next candidate.
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception closeEx) {
                                // ignore
                            }
                        }
                        candidate++;
                        continue;
                    }
                    break;
                }
                worker.serverSocket = socket;
                ServerSocket bound = worker.serverSocket;
                // The accept loop is submitted only when a socket was bound; otherwise the
                // published port is 0.
                if (bound != null) {
                    worker.port = bound.getLocalPort();
                    worker.executor.submit(new ServerLoop(worker));
                    port = worker.port;
                } else {
                    port = 0;
                }
            } else {
                ServerSocket bound = worker.serverSocket;
                if (bound != null) {
                    port = bound.getLocalPort();
                } else {
                    port = 0;
                }
            }
            // The chosen port, or 0, goes to both the local device entry and the local data.
            AppState.findDevice(null).port = port;
            AppState.localData.localPort = port;
            AppState.addListener(0, server);

            PipeSet pipes = server.pipes;
            // Both directions of the pipes learn the two custom message names before the pipes are
            // started, so either side can decode them.
            pipes.server.messageTypes.put("user_command", UserCommand.class);
            pipes.client.messageTypes.put("user_command", UserCommand.class);
            pipes.server.messageTypes.put("custom_msg", CustomMessage.class);
            pipes.client.messageTypes.put("custom_msg", CustomMessage.class);
            pipes.addHandler(server.handler);
            // The pipe set, its server and the server pipe each have their own started flag, so a
            // second start of any layer is skipped.
            if (pipes.started.compareAndSet(false, true)) {
                PipeServer pipeServer = pipes.server;
                if (pipeServer.started.compareAndSet(false, true)) {
                    pipeServer.pipe = new ServerPipe(pipeServer.config);
                    pipeServer.pipe.listeners.add(pipeServer);
                    ServerPipe pipe = pipeServer.pipe;
                    if (pipe.started.compareAndSet(false, true)) {
                        ThreadUtils.submit(new PipeStartTask(pipe, "server_pipe_start", channels, listener));
                    }
                    AppState.addPipeListener(pipeServer);
                }
                // The client side's pending and session state is cleared whenever the pipe set
                // starts.
                pipes.client.pending.clear();
                pipes.client.sessions.clear();
            }
            // The icon load is queued even when no port could be bound.
            LoadIconTask loadIconTask = new LoadIconTask(server.context, "loadusericon");
            server.worker.enqueue(loadIconTask);
        }
        InitTask initTask = new InitTask(this);
        ThreadUtils.schedule(initTask);
        // The home-key receiver is registered on the application context, and onDestroy must
        // unregister it on that same context.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        Context receiverCtx = getApplicationContext();
        receiverCtx.registerReceiver(this.homeKeyReceiver, homeFilter);

    }

    @Override
    public void onDestroy() {
        Server server = this.server;
        long timeout = 1500;
        // Teardown runs only if the server is marked started, and it clears the flag so a later
        // onCreate can start it again.
        if (server.started.compareAndSet(true, false)) {
            AppState.listeners.remove(server);
            ServerWorker worker = server.worker;
            // Closing the listening socket makes a blocked accept throw, which ends the accept
            // loop.
            if (worker.running.compareAndSet(true, false)) {
                worker.clients.clear();
                ServerSocket socket = worker.serverSocket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
            server.worker.tasks.clear();
            server.pipes.removeHandler(server.handler);
            PipeSet pipes = server.pipes;
            if (pipes.started.compareAndSet(true, false)) {
                // Each pipe side gets 1500 ms to shut down.
                pipes.server.shutdown(timeout);
                pipes.client.close(timeout);
                AppState.onPipesStopped();
            }
        }
        // The connector is detached from the direct manager, session and Wi-Fi watcher, and the
        // session is put back to DEFAULT.
        Connector connector = this.connector;
        connector.stop();
        if (connector.directManager != null) {
            connector.directManager.listeners.remove(connector.p2pListener);
            DirectManager direct = connector.directManager;
            direct.release();
            direct.listeners.clear();
        }
        connector.session.listeners.remove(connector.sessionListener);
        connector.session.setState(SessionState.DEFAULT);
        connector.wifiWatcher.monitor.listeners.remove(connector.wifiWatcher.listener);
        connector.wifiWatcher.monitor.stop();
        this.userManager.stop(false);
        AppState.listeners.remove(this.connector);
        AppState.listeners.remove(this.eventListener);
        Context homeCtx = getApplicationContext();
        homeCtx.unregisterReceiver(this.homeKeyReceiver);
        Telemetry.stop();
        // The binder is dropped before the superclass callback, and the DestroyTask is posted
        // after it.
        this.binder = null;
        super.onDestroy();
        DestroyTask destroyTask = new DestroyTask(this);
        ThreadUtils.post(destroyTask);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public Server getServer() {
        return this.server;
    }

    @Override
    public synchronized ServerBinder getServerBinder() {
        // Synchronization makes concurrent callers share a single binder instance.
        if (this.serverBinder == null) {
            this.serverBinder = new ServerBinder(this, null);
        }
        return this.serverBinder;
    }

    @Override
    public synchronized ClientBinder getClientBinder() {
        if (this.clientBinder == null) {
            this.clientBinder = new ClientBinder(this, null);
        }
        return this.clientBinder;
    }

    @Override
    public ConnectionState getConnectionType() {
        // Reads from the direct manager when the connector is direct, and from the session
        // otherwise.
        if (this.connector.isDirect()) {
            return this.directManager.getConnectionState();
        }
        return this.session.getConnectionState();
    }

    @Override
    public void setConnectionState(ConnectionState state) {
        // The direct controller is updated only in direct mode, but the session always is. The
        // invite flag is true only for INVITE.
        if (this.connector.isDirect()) {
            ((P2pController) this.directManager.controller).setConnectionState(state);
        }
        this.session.setConnectionState(state);
        InviteFlags.inviting = state == ConnectionState.INVITE;
    }

    @Override
    public boolean tryDisconnect() {
        // The direct path always reports false, whatever the disconnect did.
        if (this.connector.isDirect()) {
            this.directManager.disconnect();
            return false;
        }
        return this.session.disconnect();
    }

    @Override
    public void waitForIdle() {
        // Asks for DEFAULT, then blocks the caller and polls every 100 ms until the session
        // reports it; interrupts are ignored and the polling goes on.
        this.session.setState(SessionState.DEFAULT);
        while (this.session.getState() != SessionState.DEFAULT) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    @Override
    public void notifyWaiters() {
        // Wakes waiters without changing the stored result.
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }

    @Override
    public void setStringFlag(String key, boolean value) {
        this.server.setFlag(key, value);
    }

    @Override
    public void setDeviceName(String name) {
        // The name is kept both on the session's hotspot and in the static WifiConfig field.
        this.session.hotspot.deviceName = name;
        WifiConfig.deviceName = name;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The session is always updated, and the direct manager is also updated when the connector
        // is direct.
        if (this.connector.isDirect()) {
            this.directManager.setEnabled(enabled);
        }
        this.session.setEnabled(enabled);
    }

    @Override
    public void setIntSetting(String key, int value) {
        // Unlike setEnabled, this reaches the direct controller whenever a direct manager exists,
        // whether or not the connector is direct.
        if (this.directManager != null) {
            this.directManager.controller.setSetting(key, value);
        }
        this.session.hotspot.setSetting(key, value);
    }

    @Override
    public void setRetain(boolean retain) {
        // The guard covers calls made before onCreate has assigned the session.
        if (this.session != null) {
            this.session.retain = retain;
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (this.session != null) {
            this.session.paused = paused;
        }
    }

    @Override
    public void bindClient(Client client) {
        BindTask bindTask = new BindTask(this, "bind", client);
        ThreadUtils.start(bindTask);
    }

    @Override
    public UserManagerApi getUserManager(int access) {
        return this.userManager;
    }

    public final void onNetworkEvent(NetworkEvent event, NetworkData data) {
        String wifi = null;
        // For ONLINE and CHANGED, a hotspot-style access point name is parsed for the device
        // update; any other name passes null.
        if (event == NetworkEvent.ONLINE || event == NetworkEvent.CHANGED) {
            String bssid = data.apName;
            if (WifiUtils.isHotspotName(bssid)) {
                wifi = WifiUtils.parseHotspotName(bssid);
            }
            TrafficStats.getInstance().updateDevice(data, wifi);
            int network = data.channelId;
            // Only for channel 9: known link ids apply the remote data, and any other id updates
            // the account record instead.
            if (network == 9) {
                String wsid = data.linkId;
                if (DensityUtil.isKnown(wsid)) {
                    AppState.applyRemoteData(data, TrafficStats.getInstance());
                } else {
                    TrafficStats.getInstance().updateAccount(data.deviceId, data.linkName, data.linkId);
                }
            }
        }
        // On ONLINE the current session mode picks an analytics action. The StatsTask is started
        // only while the per-action preference key is false, and it is given the store and key.
        // The model string is passed in the deviceId slot.
        if (event == NetworkEvent.ONLINE) {
            Mode m = this.session.mode;
            String action = null;
            if (m == Mode.SERVER) {
                action = "SH_EnabledApServerModel";
            } else if (m == Mode.CLIENT) {
                action = "SH_EnabledApClientModel";
            }
            if (action != null) {
                Context context = getApplicationContext();
                String deviceId = Build.MODEL;
                Context appCtx = context.getApplicationContext();
                PreferenceStore prefs = new PreferenceStore(appCtx, "Settings");
                String key = StringFormat.concat("Analytics", action);
                if (!prefs.getBoolean(key, false)) {
                    StatsTask task = new StatsTask("Stats", appCtx, action, deviceId, prefs, key);
                    ThreadUtils.execute(task);
                }
            }
        }
    }

    public static WifiInfoBean readWifiInfo(ShareService ctx) {
        WifiManager wifiMgr = (WifiManager) ctx.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // Returns null when there is no connection info, when the SSID is empty, or when the
        // network id is -1.
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (TextUtils.isEmpty(ssid) || info.getNetworkId() == -1) {
            return null;
        }
        WifiInfoBean bean = new WifiInfoBean();
        bean.ssid = ssid;
        Context app = AppContextHolder.context;
        boolean supportsDirect = false;
        // Direct support is reported as false when no application context is held.
        if (app != null) {
            supportsDirect = DirectManager.isSupported(app);
        }
        bean.supportsDirect = supportsDirect;
        return bean;
    }

    public final void onModeChanged(Mode mode, boolean enabled) {
        // Ordinal 2 handles the hosting side, because it publishes the access point name. Ordinal
        // 1 handles joining as a client, because it connects to the session's host. Any other
        // ordinal does nothing.
        int ordinal = mode.ordinal();
        if (ordinal != 1) {
            if (ordinal == 2) {
                // The published name comes from the direct controller in direct mode and from the
                // hotspot SSID otherwise. The server's net mode follows the same choice.
                if (enabled) {
                    boolean direct = this.connector.isDirect();
                    String apName;
                    if (direct) {
                        apName = this.directManager.controller.getNetworkName();
                    } else {
                        apName = this.session.hotspot.ssid;
                    }
                    AppState.localData.apName = apName;
                    ((ConfigBean) AppState.configs.get("")).apName = apName;
                    this.userManager.start();
                    this.server.netMode = direct ? NetMode.WIDI : NetMode.AP;
                } else {
                    AppState.localData.apName = null;
                    ((ConfigBean) AppState.configs.get("")).apName = null;
                    PipeSet pipes = this.server.pipes;
                    if (pipes != null) {
                        pipes.server.close(1500L);
                        pipes.client.close(1500L);
                    }
                    this.userManager.stop(false);
                    ThreadUtils.post(new StopTask(this));
                    this.server.netMode = NetMode.UNKNOWN;
                }
            }
        } else if (enabled) {
            String host = this.session.connection.host;
            ClientBinder clientBinder = this.clientBinder;
            // Uses the client binder's port if one has been created, and otherwise the first entry
            // of the channel table.
            this.clientConnection = new ClientConnection(host,
                    clientBinder == null ? ChannelTable.channels[0] : clientBinder.getPort());
            this.userManager.start();
            PipeSet pipes = this.server.pipes;
            if (pipes != null) {
                pipes.client.connect(this.clientConnection, this.clientBinder);
            }
            // The mode is WIDI_CLIENT when the joined SSID matches the direct naming, and AP
            // otherwise.
            this.server.netMode = WifiUtils.isDirectName(this.session.connection.ssid) ? NetMode.WIDI_CLIENT : NetMode.AP;
        } else if (this.server.pipes.started.get() && this.clientConnection != null) {
            this.userManager.stop(this.monitor.state != MonitorState.DISCONNECT);
            PipeSet pipes = this.server.pipes;
            if (pipes != null) {
                pipes.client.disconnect(this.clientConnection, 1500L);
            }
            this.clientConnection = null;
            ThreadUtils.post(new DisconnectTask(this));
            this.server.netMode = NetMode.UNKNOWN;
        }
    }

    public final void handleIntent(Intent intent) {
        // A null intent or an empty action is ignored.
        String action = intent == null ? null : intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)
                && TextUtils.equals(intent.getStringExtra("reason"), "homekey")) {
            HomeKeyState.pressed.set(true);
        }
    }

    public final void onChannelResult(boolean success, int channel) {
        if (success) {
            // index of the channel in the table, first entry if absent
            int index = 0;
            int[] channels = ChannelTable.channels;
            // For example, with a table of {7, 8, 9}, channel 8 gives index 1 and channel 5 gives
            // 0.
            for (int i = 0; i < channels.length; i++) {
                if (channels[i] == channel) {
                    index = i;
                    break;
                }
            }
            // The index goes to the direct controller if there is one, to the hotspot and to the
            // local config entry.
            if (this.directManager != null) {
                this.directManager.controller.setChannelIndex(index);
            }
            ((HotspotController) this.session.hotspot).setChannelIndex(index);
            ((ConfigBean) AppState.configs.get("")).channelIndex = index;
        }
        // The result is stored and waiters are woken even on failure; a failure leaves every
        // channel index unchanged.
        synchronized (this.waitLock) {
            this.waitLock.set(success);
            this.waitLock.notifyAll();
        }
    }

    public final void noop() {}

}
