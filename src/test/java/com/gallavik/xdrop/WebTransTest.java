/*
 * Robolectric tests for three flows: the home screen's PC share, the menu's Jio hotspot share, and
 * the in-app web client. The @Before method clears static registries and caches, sets two
 * preference flags and binds TranService to one real service instance. Each test then clicks
 * through a screen, takes the Intent Robolectric recorded instead of launching it, builds that
 * activity itself and lets the main looper run with AppStartTest.settle. HTTP checks go through
 * InviteTest.get against the URL a screen displays. findTagged locates views by the name in their
 * LabeledValue tag.
 */
package com.gallavik.xdrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.content.webtrans.WebTransActivity;
import com.gallavik.xdrop.content.webtrans.WebTransWelcomeActivity;
import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.web.WebClientActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The PC page, the Jio entry and the web client screen. */
@RunWith(RobolectricTestRunner.class)
public class WebTransTest {

    @Before
    public void phone() {
        ActivityRegistry.activeActivities.clear(); // a fresh process: no screens left from an earlier test
        // These maps are static, so entries from one test would reach the next;
        // jioWithChosenFileSendsIt puts a file list into itemsByType that the other tests must not
        // see.
        IconCache.itemsByType.clear();
        IconCache.cache.clear();
        // Both flags are written before any activity is built, so every screen created in the test
        // reads them already set.
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        // A real service is created, and its binder is registered for the TranService component,
        // so any bindService call an activity makes connects to this instance.
        TranService service = Robolectric.buildService(TranService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TranService.class), service.onBind(new Intent()));
    }

    /** Home's PC tile, start, pick a file, next: the PC page shows a URL that serves the page and the file. */
    @Test
    public void pcPageServesPageAndChosenFile() throws Exception {
        Activity home = AppStartTest.launch();
        // Searches the whole decor tree for the view whose tag is a LabeledValue named
        // "feature_pc" and clicks it like a user.
        findTagged(home.getWindow().getDecorView(), "feature_pc").performClick();
        // Robolectric does not start activities; it queues their Intents, and
        // getNextStartedActivity removes the oldest one.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebTransWelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WebTransWelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.webshare_welcome_btn_start).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        // The portal type travels as an enum ordinal; the -1 default makes a missing extra fail
        // here.
        assertEquals(TransferType.SEND_WEB.ordinal(), next.getIntExtra("SharePortalType", -1));
        TransActivity trans = Robolectric.buildActivity(TransActivity.class, next).setup().get();
        AppStartTest.settle(500);
        // the user picks a file
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        byte[] bytes = "file for the pc".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ((GiftBoxAdapter) trans.selectFragment.selectController.primary).selectedItems
                .add(LocalHandlerRegistry.fileItem(ContentType.FILE, file));
        trans.findViewById(R.id.btn_next).performClick();
        Intent page = null;
        // The PC page is started after background work, so this polls up to 50 times at 100 ms
        // each, about 5 s, stopping at the first Intent.
        for (int i = 0; i < 50 && page == null; i++) {
            AppStartTest.settle(100);
            page = shadowOf(trans).getNextStartedActivity();
        }
        assertEquals(WebTransActivity.class.getName(), page.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WebTransActivity> controller =
                Robolectric.buildActivity(WebTransActivity.class, page).setup();
        WebTransActivity pc = controller.get();
        // Gives the page a second so its server is listening and the URL text is filled in before
        // it is read.
        AppStartTest.settle(1000);
        String url = ((TextView) pc.findViewById(R.id.webshare_url)).getText().toString();
        assertTrue(url, url.startsWith("http://"));
        String html = new String(InviteTest.get(url), "UTF-8");
        // Captures the server-relative path of the first download link, for example "/web/..."
        // from href="/web/...".
        Matcher link = Pattern.compile("href=\"(/web/[^\"]+)\"").matcher(html);
        assertTrue(html, html.contains("notes.txt") && link.find());
        // Keeps the page URL's scheme, host and port and only swaps the path, so the file is
        // fetched from the same server that served the page.
        assertArrayEquals(bytes, InviteTest.get(Uri.parse(url).buildUpon().path(link.group(1)).build().toString()));
        // Drives the lifecycle through to destroy, so the activity's shutdown code runs before the
        // next test.
        controller.pause().stop().destroy();
    }

    /** The menu's Jio entry opens its screen; with nothing chosen it opens the file selection to send from. */
    @Test
    public void jioEntryOpensAndAsksForFiles() throws Exception {
        Activity home = AppStartTest.launch();
        // Gets at the home feed's action bar through the adapter's action holder, then walks its
        // menu items.
        MainActionView bar = (MainActionView) ((MainActivity) home).feedView.adapter.actionHolder.content;
        for (Object item : bar.getActionMenuItemList()) {
            // Only the item whose id is 4099 has its click delivered to the menu listener.
            if (((MenuItem) item).id == 4099) {
                bar.menuClickListener.onEvent((MenuItem) item);
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(JioShareActivity.class.getName(), next.getComponent().getClassName());
        // the phone is ready for a hotspot share: Wi-Fi on, location on, the permissions granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.NEARBY_WIFI_DEVICES",
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).setLocationEnabled(true);
        Activity jio = Robolectric.buildActivity(JioShareActivity.class, next).setup().get();
        Intent select = null;
        // Polls up to 50 × 100 ms for the activity the Jio screen starts once its checks pass.
        for (int i = 0; i < 50 && select == null; i++) {
            AppStartTest.settle(100);
            select = shadowOf(jio).getNextStartedActivity();
        }
        assertNotNull(select);
        assertEquals(TransActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(TransferType.SEND_JIO.ordinal(), select.getIntExtra("SharePortalType", -1));
    }

    /** With a file chosen (the selection came back), the Jio screen sends it: names it, no new selection. */
    @Test
    public void jioWithChosenFileSendsIt() throws Exception {
        // 2048 zero bytes; only the file's name is asserted, not its content.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // Puts a one-element list under the FILE key, standing in for a selection that has already
        // come back.
        IconCache.itemsByType.put(ContentType.FILE.key, new java.util.ArrayList<>(java.util.Collections.singletonList(
                LocalHandlerRegistry.fileItem(ContentType.FILE, file))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.NEARBY_WIFI_DEVICES",
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).setLocationEnabled(true);
        JioShareActivity jio = Robolectric.buildActivity(JioShareActivity.class).setup().get();
        // Waits up to 30 × 100 ms for the activity to record the item's name.
        for (int i = 0; i < 30 && !"song.mp3".equals(jio.itemName); i++) {
            AppStartTest.settle(100);
        }
        assertEquals("song.mp3", jio.itemName);
        assertTrue(((TextView) jio.findViewById(R.id.header_text)).getText().toString().contains("song.mp3"));
        assertEquals(1, ShareNames.items.size());
        // A null Intent means the screen opened no new file selection.
        assertEquals(null, shadowOf(jio).getNextStartedActivity());
    }

    /** The PC page's server: the page answers; an id the page never gave is 404. */
    @Test
    public void pcPageUnknownFileIsNotFound() throws Exception {
        // Built with no Intent, so the page starts with nothing chosen.
        org.robolectric.android.controller.ActivityController<WebTransActivity> controller =
                Robolectric.buildActivity(WebTransActivity.class).setup();
        WebTransActivity pc = controller.get();
        AppStartTest.settle(1000);
        String url = ((TextView) pc.findViewById(R.id.webshare_url)).getText().toString();
        assertTrue(new String(InviteTest.get(url), "UTF-8").length() > 0);
        // Appends to the displayed URL with no slash in between; 999 is an id the page never
        // handed out.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url + "web/999").openConnection();
        assertEquals(404, c.getResponseCode());
        controller.pause().stop().destroy();
    }

    /** The web client opens a page served on this machine; its "client" bridge answers the page. */
    @Test
    public void webClientBridgeAnswers() throws Exception {
        // Port 0 asks the system for a free port; backlog 1 and the loopback address keep it to a
        // single local client.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/page.html";
            // Answers one connection with a raw HTTP/1.0 reply, whose page calls
            // client.showCloseButton(true), and then closes the socket; errors are dropped so the
            // thread always ends.
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"
                            + "<script>client.showCloseButton(true)</script>").getBytes("UTF-8"));
                } catch (Exception ignored) {
                }
            });
            serve.start();
            WebClientActivity web = Robolectric.buildActivity(WebClientActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WebClientActivity.class).setData(Uri.parse(url))).setup().get();
            AppStartTest.settle(300);
            // The shadow WebView only records the URL and fetches nothing, so the server's single
            // accept is left for the request on the next line.
            assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
            // the page is on this machine
            assertTrue(new String(InviteTest.get(url), "UTF-8").contains("client.showCloseButton"));
            // Fetches the object the activity registered under the JavaScript name "client".
            JsClientBridge client = (JsClientBridge) shadowOf(web.webView).getJavascriptInterface("client");
            assertEquals(View.GONE, web.closeButton.getVisibility());
            // Called directly, as the page's script would call it.
            client.showCloseButton(true);
            AppStartTest.settle(100);
            assertEquals(View.VISIBLE, web.closeButton.getVisibility());
            // getClientInfo returns a JSON string whose "package" field must hold the app's own
            // package name.
            assertEquals(web.getPackageName(), new JSONObject(client.getClientInfo()).getString("package"));
        }
    }

    /**
     * Searches depth first, checking a view before its children and children in index order, and
     * returns the first match, or null when no view in the tree has that tag name.
     */
    static View findTagged(View v, String name) {
        if (v.getTag() instanceof LabeledValue && name.equals(((LabeledValue) v.getTag()).name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findTagged(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }
}
