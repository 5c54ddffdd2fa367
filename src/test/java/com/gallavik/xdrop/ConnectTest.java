package com.gallavik.xdrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.Collection;

import com.gallavik.trans.found.wifi.RemoteApService;
import com.gallavik.trans.line.impl.TransMessages;
import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.dlg.PermissionDlg;
import com.gallavik.xdrop.trans.found.dlg.ConnectRocketDlg;
import com.gallavik.xdrop.trans.found.dialog.UserRequestDialog;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

/** Connect: the receiver's hotspot page, the sender's scan page, and the permission checklist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectTest.HotspotWifi.class, ConnectTest.P2pOff.class})
public class ConnectTest {

    /** The system's Wi-Fi Direct answers the state query: off (the hotspot route is used). */
    @Implements(WifiP2pManager.class)
    public static class P2pOff extends ShadowWifiP2pManager {
        @Implementation(minSdk = 29)
        protected void requestP2pState(WifiP2pManager.Channel channel, WifiP2pManager.P2pStateListener listener) {
            listener.onP2pStateAvailable(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        }
    }

    /** The system's Wi-Fi: a local-only hotspot starts with this name and password. */
    @Implements(WifiManager.class)
    public static class HotspotWifi extends ShadowWifiManager {
        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) throws Exception {
            Class<?> builderClass = Class.forName("android.net.wifi.SoftApConfiguration$Builder");
            Object builder = ReflectionHelpers.callConstructor(builderClass);
            ReflectionHelpers.callInstanceMethod(builder, "setSsid", ClassParameter.from(String.class, "AndroidShare_4821"));
            ReflectionHelpers.callInstanceMethod(builder, "setPassphrase", ClassParameter.from(String.class, "k9x2m7q4"), ClassParameter.from(int.class, 1));
            Object config = ReflectionHelpers.callInstanceMethod(builder, "build");
            WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
            WifiManager.LocalOnlyHotspotReservation r = ReflectionHelpers.callConstructor(WifiManager.LocalOnlyHotspotReservation.class,
                    ClassParameter.from(WifiManager.class, wm), ClassParameter.from(config.getClass(), config));
            handler.post(() -> callback.onStarted(r));
        }
    }

    /** The services this test created. */
    static final List<TranService> services = new java.util.ArrayList<>();

    /**
     * The pages of this test leave with it: later tests' peers reach only their own page, and its services' servers
     * close, as at the service's end, so that their ports are free for later tests and other test JVMs.
     */
    @After
    public void forgetPeers() throws Exception {
        for (TranService s : services) {
            if (s.messageRegistry.server.hostOrSocket != null) ((ServerSocket) s.messageRegistry.server.hostOrSocket).close();
        }
        services.clear();
        UserManager.listeners.clear();
        UserManager.reset();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the transfer screen for the portal, with TranService bound as the system would. */
    static TransActivity open(TransferType portal) throws Exception {
        return open(new Intent(app(), TransActivity.class).putExtra("SharePortalType", portal.ordinal()));
    }

    static TransActivity open(Intent i) throws Exception {
        AppStartTest.grantAllFilesAccess();
        TranService svc = Robolectric.buildService(TranService.class).create().get();
        services.add(svc);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TranService.class), svc.onBind(new Intent()));
        TransActivity a = Robolectric.buildActivity(TransActivity.class, i).setup().get();
        AppStartTest.settle(1500);
        return a;
    }

    /** Runs the services the app started (the hotspot service), as the system would. */
    static void runStartedServices() throws Exception {
        Intent s;
        while ((s = shadowOf(app()).getNextStartedService()) != null) {
            if (RemoteApService.class.getName().equals(s.getComponent().getClassName())) {
                Robolectric.buildService(RemoteApService.class, s).create().startCommand(0, 1);
            }
        }
        AppStartTest.settle(1000);
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult result(String ssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:" + (10 + ssid.length());
        r.capabilities = caps;
        r.frequency = 2437;
        r.level = -40;
        return r;
    }

    static void grantScan() {
        wifi().setWifiEnabled(true);
        shadowOf(app().getSystemService(android.location.LocationManager.class)).setLocationEnabled(true);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.NEARBY_WIFI_DEVICES");
    }

    /** Send: of two networks in the scan, only the phone advertising in the app's format is listed. */
    @Test
    public void senderListsOnlyPhonesInTheAppsFormat() throws Exception {
        grantScan();
        ((HotspotWifi) shadowOf(wifi())).setScanResults(Arrays.asList(result("1k3Zqmaria__10", "[ESS]"), result("HomeNet", "[WPA2-PSK-CCMP][ESS]")));
        TransActivity a = open(TransferType.SEND_NORMAL);
        a.startSession();
        AppStartTest.settle(3000);
        ScanPresenter scan = (ScanPresenter) a.foundFragment.presenter;
        assertEquals(Arrays.asList("1k3Zqmaria__10"), Arrays.asList(scan.found.keySet().toArray()));
        assertEquals(1, scan.deviceView.devices.size());
    }

    /** Send without the location permission: the scan page shows the permission checklist. */
    @Test
    public void missingPermissionShowsPermissionDialog() throws Exception {
        wifi().setWifiEnabled(true);
        shadowOf(app()).denyPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        TransActivity a = open(TransferType.SEND_NORMAL);
        a.startSession();
        AppStartTest.settle(2000);
        boolean shown = false;
        for (Object d : (Collection<?>) a.foundFragment.viewState.stack) {
            shown |= d instanceof PermissionDlg;
        }
        assertTrue(shown);
    }

    /** The advertised-name rule: the app's format is recognised; other names and malformed ones are not. */
    @Test
    public void advertisedNameFormat() {
        DeviceInfo2 d = SsidCodec.decode("1k3Zqmaria__10");
        assertNotNull(d);
        assertNull(SsidCodec.decode("HomeNet"));
        assertNull(SsidCodec.decode("1k3Zqmaria_10"));
        assertNull(SsidCodec.decode("2k3Zqmaria__10"));
        assertNull(ScanPresenter.deviceOf(result("HomeNet", "[ESS]")));
        // a secured hotspot in the format is joinable only with credentials heard over Bluetooth
        assertNull(ScanPresenter.deviceOf(result("1k3Zqmaria__10", "[WPA2-PSK-CCMP][ESS]")));
    }

    /** Receive: the page starts the hotspot by itself and shows its name, password and QR code. */
    @Test
    public void receiverShowsHotspotNamePasswordAndQr() throws Exception {
        HotspotSharePage page = (HotspotSharePage) openReceiver().foundFragment.presenter;
        assertEquals("AndroidShare_4821", page.wifiNameText.getText().toString());
        assertEquals("k9x2m7q4", page.wifiPwdText.getText().toString());
        assertNotNull(page.qrCodeImage.getDrawable());
    }

    /** Home → Receive with Wi-Fi, location and Bluetooth already on: the hotspot starts and its name, password and QR show. */
    @Test
    public void receiveFromHomeWithBluetoothOnShowsHotspot() throws Exception {
        grantScan();
        shadowOf(app()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.app.Activity home = AppStartTest.follow(new Intent(app(), MainActivity.class), 1);
        home.findViewById(R.id.btn_receive).performClick();
        TransActivity a = open(shadowOf(home).getNextStartedActivity());
        runStartedServices();
        HotspotSharePage page = (HotspotSharePage) a.foundFragment.presenter;
        assertEquals("AndroidShare_4821", page.wifiNameText.getText().toString());
        assertEquals("k9x2m7q4", page.wifiPwdText.getText().toString());
        assertNotNull(page.qrCodeImage.getDrawable());
    }

    /**
     * A joining phone, asked about (automatic connect off), is accepted: it stays in the session, and the page moves on
     * to the session page, which tells it is online and shows the items it sends finishing.
     */
    @Test
    public void acceptedPhoneJoinsTheSession() throws Exception {
        TransActivity a = openReceiver();
        OtherPhone b = join(a);
        UserRequestDialog d = requestDialog(a);
        assertNotNull(d);
        int welcomed = b.count(UserMessages.UserPresenceMessage.class);
        d.getView().findViewById(R.id.quit_ok).performClick();
        AppStartTest.settle(1500);
        // the 25 s limit no longer applies
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        AppStartTest.settle(1000);
        assertTrue(b.count(UserMessages.UserPresenceMessage.class) > welcomed);
        // the welcome names this phone, so the joined phone's session header shows its name
        int named = 0;
        for (BaseMessage m : b.heard) {
            if (m instanceof UserMessages.UserPresenceMessage && UserManager.localUser.id.equals(((UserMessages.UserPresenceMessage) m).userId)) {
                assertEquals(UserManager.localUser.name, m.userName);
                named++;
            }
        }
        assertTrue(named > 0);
        assertTrue(UserManager.isOnline("peer-b"));
        assertTrue(((TranService) a.foundFragment.shareHelper).messageRegistry.monitor.connections.containsKey("peer-b"));
        assertFalse(b.closed);
        assertNull(b.kicked());
        assertEquals(PageType.SESSION, a.currentPage);
        TransFragment f = a.transFragment;
        String online = app().getString(R.string.share_session_user_online, "Bob");
        assertTrue(f.adapter.model.items.stream().anyMatch(e -> e instanceof MessageEntry && online.equals(((MessageEntry) e).label)));
        // Bob offers a file his server (this program's, on this machine) shares
        java.io.File file = TransferTest.write(new java.io.File(app().getFilesDir(), "outbox/from-bob.txt"), 4321);
        TransferItem item = FileInfoTask.toItem(LocalHandlerRegistry.fileItem(ContentType.FILE, file));
        item.id = MessageRegistry.shareFile(file.getPath());
        TransMessages.ContentItemsMessage offer = new TransMessages.ContentItemsMessage();
        offer.items = new java.util.ArrayList(Arrays.asList(item));
        offer.senderId = "peer-b";
        PeerUpdater.send(b.entry, offer);
        for (int i = 0; i < 100 && f.viewState.summarizer.doneSize < 4321; i++) AppStartTest.settle(50);
        assertEquals(4321, f.viewState.summarizer.totalSize);
        assertEquals(4321, f.viewState.summarizer.doneSize);
        TransferItem got = (TransferItem) f.viewState.summarizer.allItems.get(0);
        assertEquals(ItemState.COMPLETED, got.state);
        assertNotNull(f.adapter.items.findSection("peer-b", got.sessionId).findChild(got));
    }

    /** Refused, or unanswered for 25 s: the phone hears the refusal, its connection closes and it leaves the session; the page stays on discover. */
    @Test
    public void refusedOrUnansweredPhoneIsSentAway() throws Exception {
        TransActivity a = openReceiver();
        OtherPhone refused = join(a);
        requestDialog(a).getView().findViewById(R.id.quit_cancel).performClick();
        AppStartTest.settle(2000);
        assertEquals("rejected", refused.kicked());
        assertTrue(refused.closed);
        assertNull(UserManager.findUser("peer-b"));

        OtherPhone late = join(a);
        assertNotNull(requestDialog(a));
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        AppStartTest.settle(2000);
        assertNull(requestDialog(a));
        assertEquals("rejected", late.kicked());
        assertTrue(late.closed);
        assertNull(UserManager.findUser("peer-b"));
        assertEquals(PageType.FOUND, a.currentPage);
    }

    /**
     * Send: choosing the listed phone joins its hotspot (the system reports the network) and opens the peer channel
     * to it; the page waits while its receiver is asked; accepted, the receiving user is in the sender's session and
     * the sender's screen moves on to the session page.
     */
    @Test
    public void chosenPhoneIsAskedAndAcceptedJoinsTheSender() throws Exception {
        OtherPhone r = receivingPhone();
        ScanPresenter scan = chooseListedPhone();
        assertTrue(r.count(UserMessages.UserPresenceMessage.class) > 0); // the request its dialog asks about
        assertFalse(((TranService) scan.service).messageRegistry.connection.connections.map.isEmpty());
        assertNull(UserManager.findUser("peer-r"));
        assertEquals(4, scan.state);
        // the rocket idles while the receiver takes its time, well past the countdown; the screen draws each frame
        // (Robolectric draws none by itself)
        ConnectRocketDlg rocket = (ConnectRocketDlg) scan.dlgManager.findDialog("connect_dlg");
        drawFrames(rocket.animationView, 4000);
        r.answer(true);
        drawFrames(rocket.animationView, 3000);
        assertTrue(UserManager.isOnline("peer-r"));
        assertEquals(6, scan.state);
        assertEquals(PageType.SESSION, ((TransActivity) scan.activity).currentPage);
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Send: the chosen phone refuses (its 25 s passing ends the same way): the sender shows the app's message and scans again. */
    @Test
    public void refusedSenderShowsTheAppsMessage() throws Exception {
        OtherPhone r = receivingPhone();
        ScanPresenter scan = chooseListedPhone();
        r.answer(false);
        AppStartTest.settle(2000);
        assertEquals(app().getString(R.string.share_discover_confirm_reject), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.findUser("peer-r"));
        assertEquals(1, scan.state);
    }

    static void drawFrames(android.view.View view, long millis) throws InterruptedException {
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            view.draw(screen);
            AppStartTest.settle(40);
        }
    }

    /** The sender's scan page lists the phone; the user taps it and the system reports its network joined. */
    static ScanPresenter chooseListedPhone() throws Exception {
        grantScan();
        ((HotspotWifi) shadowOf(wifi())).setScanResults(Arrays.asList(result("1k3Zqmaria__10", "[ESS]")));
        TransActivity a = open(TransferType.SEND_NORMAL);
        a.startSession();
        AppStartTest.settle(3000);
        ScanPresenter scan = (ScanPresenter) a.foundFragment.presenter;
        for (Object v : scan.deviceView.deviceViews) {
            if (((android.view.View) v).getTag() instanceof DeviceInfo2) ((android.view.View) v).performClick();
        }
        assertEquals(5, scan.state);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(7));
        }
        AppStartTest.settle(2000);
        return scan;
    }

    /**
     * The receiving phone as the sender meets it: the gateway of the joined network, listening for the peer channel at
     * the channel port (setting KEY_CHANNEL_PORT); like the receive page it sends its own presence (peer-r) only when
     * its user accepts.
     */
    static OtherPhone receivingPhone() throws Exception {
        ServerSocket server = new ServerSocket(0);
        new Preferences(app()).putInt(server.getLocalPort(), "KEY_CHANNEL_PORT");
        DhcpInfo dhcp = new DhcpInfo();
        byte[] ip = InetAddress.getLoopbackAddress().getAddress();
        dhcp.gateway = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        OtherPhone r = new OtherPhone();
        r.me = new UserMessages.UserPresenceMessage();
        r.me.userId = "peer-r";
        r.me.senderId = "peer-r";
        r.me.userName = "Rita";
        r.me.online = true;
        Thread accept = new Thread(() -> {
            try (ServerSocket s = server) {
                r.attach(r.entry = new ConnectionEntry(s.accept(), "sender"));
            } catch (Exception ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        return r;
    }

    /** Opens the receive page with every permission in place, asking before connecting, and lets its hotspot come up. */
    static TransActivity openReceiver() throws Exception {
        grantScan();
        shadowOf(app()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE");
        new Preferences(app()).putBoolean("KEY_CONNECT_AUTOMATIC", false);
        try (ServerSocket probe = new ServerSocket(0)) {
            new Preferences(app()).putInt(probe.getLocalPort(), "KEY_CHANNEL_PORT");
        }
        TransActivity a = open(TransferType.RECEIVE);
        runStartedServices();
        return a;
    }

    static UserRequestDialog requestDialog(TransActivity a) {
        return (UserRequestDialog) a.getSupportFragmentManager().findFragmentByTag("acceptuser");
    }

    /** The other phone: this program's peer channel to the receiver's channel port (setting KEY_CHANNEL_PORT) at 127.0.0.1, announcing user peer-b. */
    static OtherPhone join(TransActivity a) throws Exception {
        OtherPhone b = new OtherPhone();
        int port = ((TranService) a.foundFragment.shareHelper).messageRegistry.monitor.cancelable.port;
        ConnectionEntry entry = new ConnectionEntry(new Socket("127.0.0.1", port), "receiver");
        b.attach(b.entry = entry);
        UserMessages.UserPresenceMessage me = new UserMessages.UserPresenceMessage();
        // its shared files are served by this program's server, the one running on this machine
        me.port = ((TranService) a.foundFragment.shareHelper).messageRegistry.getPort();
        me.userId = "peer-b";
        me.senderId = "peer-b";
        me.userName = "Bob";
        me.online = true;
        PeerUpdater.send(entry, me);
        AppStartTest.settle(1500);
        return b;
    }

    static final class OtherPhone extends PeerUpdater {
        final List<BaseMessage> heard = new CopyOnWriteArrayList<>();
        volatile boolean closed;
        /** This phone's presence, sent when its user accepts (as the receive page does). */
        UserMessages.UserPresenceMessage me;
        volatile ConnectionEntry entry;

        @Override
        public boolean onMessage(ConnectionEntry entry, BaseMessage message) {
            heard.add(message);
            return true;
        }

        /** The user's answer to the request: accepted, this phone's presence again; refused, the refusal and the connection closes. */
        void answer(boolean accept) throws Exception {
            if (accept) {
                PeerUpdater.send(entry, me);
                return;
            }
            UserMessages.UserKickedMessage no = new UserMessages.UserKickedMessage();
            no.reason = "rejected";
            no.senderId = "peer-r";
            PeerUpdater.send(entry, no);
            AppStartTest.settle(300);
            entry.close();
        }

        @Override
        public void onDisconnect(ConnectionEntry entry) {
            super.onDisconnect(entry);
            closed = true;
        }

        int count(Class<?> type) {
            int n = 0;
            for (BaseMessage m : heard) if (type.isInstance(m)) n++;
            return n;
        }

        String kicked() {
            for (BaseMessage m : heard) {
                if (m instanceof UserMessages.UserKickedMessage) return ((UserMessages.UserKickedMessage) m).reason;
            }
            return null;
        }
    }
}
