/*
 * Feeds a real QR code into the scanner screen as if the camera had decoded it, then checks where
 * the scanner sends the user. decodedQr renders the text to a QR bitmap and decodes it with zxing.
 * scan passes that result to the callback the scanner registered on its barcode view, waits for
 * the scanner to finish, and returns the intent it started. The stub server, started and signed in
 * to before each test, decides from the code whether registration opens with a validity or the
 * failure screen opens with a reason.
 */
package com.android.custom.dianchang.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.agent.scan.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Prefix for every scanned text; the code follows it, and AgentRegistActivityTest reuses the
     * constant.
     */
    static final String URL = "https://agent.example/scan?code=";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Draws a QR code of the text and decodes it with zxing, as the camera's decoder would. */
    private static BarcodeResult decodedQr(String text) throws Exception {
        // encode returns a 240 by 240 matrix of set and unset cells, quiet zone included.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set cells become opaque black and unset ones opaque white, stored row by row, so
                // the luminance source sees a two-tone image that decodes reliably.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels))));
        // The second argument is the source frame, which is null because no camera frame exists
        // here.
        return new BarcodeResult(result, null);
    }

    /** Opens the scanner and hands the callback it gave its barcode view one decoded code. */
    private Intent scan(String text) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        BarcodeView view = ((DecoratedBarcodeView) capture.findViewById(R.id.dbv_scanner)).getBarcodeView();
        // The callback field is private, so reflection reads it; this ties the test to that field
        // name in BarcodeView.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(decodedQr(text));
        // The scanner checks the code with the server asynchronously and finishes once it has
        // started the next screen, so after this wait the started intent has been recorded.
        TestSupport.waitUntil(capture::isFinishing);
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void scannedCodeIsCheckedAndOpensTheRegistration() throws Exception {
        Intent next = scan(URL + "AK2026000101");
        assertEquals(AgentRegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AK2026000101", next.getStringExtra("akmid"));
        assertEquals(URL + "AK2026000101", next.getStringExtra("url"));
        // The validity comes from the server's reply for this code, not from the scanned text.
        assertEquals("2030-12-31", next.getStringExtra("validity"));
    }

    @Test
    public void registeredOrUnknownCodeOpensTheFailureWithTheReason() throws Exception {
        Intent registered = scan(URL + "AK2025000077");
        assertEquals(AgentRegistFailActivity.class.getName(), registered.getComponent().getClassName());
        assertEquals("该序列号已注册", registered.getStringExtra("fail_reason"));

        // A code the server does not know gets the invalid-code reason, which differs from the
        // already-registered reason.
        Intent unknown = scan(URL + "NOPE");
        assertEquals(AgentRegistFailActivity.class.getName(), unknown.getComponent().getClassName());
        assertEquals("无效的二维码", unknown.getStringExtra("fail_reason"));
    }
}
