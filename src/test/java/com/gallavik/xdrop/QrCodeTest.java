package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import com.gallavik.xdrop.qrcode.PreviewView;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;

/**
 * The QR code one phone draws (QrCodeUtils, as HotspotSharePage does) is read by the other phone's
 * scanner: the camera hands the scan controller (ScanAnimator) an NV21 preview frame, DispatchTask
 * kind 1 decodes it off the main thread and the controller keeps the text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    private static final String HOTSPOT = "http://127.0.0.1:52030/download?s=XDROP-AB12CD&p=pass1234&ip=7f000001";

    private Camera camera;

    @After
    public void release() {
        if (camera != null) {
            camera.release();
        }
    }

    /** The drawn code, seen by the scanner as a camera frame, is decoded to the same text. */
    @Test
    public void drawnCodeIsScannedToTheSameText() throws Exception {
        Bitmap code = QrCodeUtils.createQrBitmap(300, HOTSPOT);
        ScanAnimator scanner = scan(code);
        assertEquals(HOTSPOT, scanner.decodedText);
        assertEquals(2, scanner.state);
    }

    /** A frame showing no code gives no result; the scanner goes back to waiting for the next frame. */
    @Test
    public void frameWithoutCodeIsPassedOver() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFE0E0E0);
        ScanAnimator scanner = scan(blank);
        assertNull(scanner.decodedText);
        assertEquals(0, scanner.state);
    }

    /**
     * Send: from the scan page the user opens the QR scanner; its camera sees the code the receive
     * page shows for its hotspot, and the app asks to join that hotspot with its password.
     */
    @Test
    @Config(shadows = {ConnectTest.HotspotWifi.class, ConnectTest.P2pOff.class})
    public void scannedHotspotCodeIsJoined() throws Exception {
        new Preferences(ConnectTest.app()).putString("KEY_HOST_ADDRESS", "127.0.0.1");
        HotspotSharePage receiver = (HotspotSharePage) ConnectTest.openReceiver().foundFragment.presenter;
        Bitmap code = ((BitmapDrawable) receiver.qrCodeImage.getDrawable()).getBitmap();
        shadowOf(ConnectTest.app()).grantPermissions("android.permission.CAMERA");
        TransActivity a = ConnectTest.open(TransferType.SEND_NORMAL);
        a.startSession();
        AppStartTest.settle(1500);
        ((ScanPresenter) a.foundFragment.presenter).qrCodeView.performClick();
        AppStartTest.settle(500);
        PreviewView preview = ((QrScanPage) a.foundFragment.presenter).qrCodeView.previewView;
        preview.surfaceCreated(preview.getHolder()); // the window gives the preview its surface
        AppStartTest.settle(500);
        Camera.Parameters params = preview.camera.getParameters();
        params.setPreviewSize(code.getWidth(), code.getHeight());
        preview.camera.setParameters(params);
        shadowOf(preview.camera).invokePreviewCallback(nv21(code));
        AppStartTest.settle(2000);
        ScanPresenter scan = (ScanPresenter) a.foundFragment.presenter;
        assertEquals("127.0.0.1:52030", scan.connecting.address + ":" + scan.connecting.port);
        WifiProfile join = ((TranService) scan.service).transService.manager.profile;
        assertEquals("AndroidShare_4821", join.ssid);
        assertEquals("k9x2m7q4", join.password);
    }

    /** Text outside ASCII is carried as UTF-8 and read back unchanged. */
    @Test
    public void nonAsciiTextRoundTrips() throws Exception {
        String text = "WLAN: Café-Straße 密码 ✓";
        assertEquals(text, decode(QrCodeUtils.createQrBitmap(300, text)));
    }

    /** Error correction: a code with a smudge over a few modules still reads. */
    @Test
    public void smudgedCodeStillReads() throws Exception {
        Bitmap code = QrCodeUtils.createQrBitmap(330, HOTSPOT).copy(Bitmap.Config.ARGB_8888, true);
        int size = code.getWidth();
        int[] px = new int[size * size];
        code.getPixels(px, 0, size, 0, 0, size, size);
        // a small white smudge near the centre (data area, away from the finder patterns)
        int c = size / 2, r = size / 30;
        for (int y = c - r; y < c + r; y++) {
            Arrays.fill(px, y * size + c - r, y * size + c + r, 0xFFFFFFFF);
        }
        code.setPixels(px, 0, size, 0, 0, size, size);
        assertEquals(HOTSPOT, decode(code));
    }

    /** Text longer than the largest code holds is refused rather than drawn wrong. */
    @Test
    public void tooMuchTextIsRefused() {
        char[] big = new char[3000];
        Arrays.fill(big, 'x');
        try {
            QrCodeUtils.createQrBitmap(300, new String(big));
            fail("a code was drawn for 3000 bytes");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    /** Hands the picture to a scan controller as the camera's preview frame and lets it decode. */
    private ScanAnimator scan(Bitmap picture) throws Exception {
        camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(picture.getWidth(), picture.getHeight());
        camera.setParameters(params);
        ScanAnimator scanner = new ScanAnimator();
        scanner.onPreviewFrame(nv21(picture), camera);
        for (int i = 0; i < 100 && scanner.state == 1; i++) {
            AppStartTest.settle(50);
        }
        return scanner;
    }

    /** Decodes the picture's luminance directly through the controller's decoder. */
    private static String decode(Bitmap picture) {
        PortalName result = new ScanAnimator().decode(nv21(picture), picture.getWidth(), picture.getHeight());
        return result == null ? null : result.portal;
    }

    /** The picture as a camera's NV21 preview frame: the Y plane, then neutral interleaved chroma. */
    static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int y = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
            frame[i] = (byte) y;
        }
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }
}
