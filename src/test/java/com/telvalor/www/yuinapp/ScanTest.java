/*
 * Drives the QR scan flow end to end. A CommonActivity page follows a qcodeScan method link, and
 * the scanner activity it starts for a result is fed synthetic camera preview frames. The decoded
 * text is handed back to the page, which then opens the page built by Define.getQcodeInfo. A blank
 * frame must leave the scanner open, a frame holding a QR code must finish it with RESULT_OK, and
 * pausing must release the camera.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvalor.www.yuinapp.activity.CommonActivity;
import com.telvalor.www.yuinapp.activity.ZxingScanCode;
import com.telvalor.www.yuinapp.comment.Define;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;

/** QR scan: ZxingScanCode on the camera's preview frames, and what the opener does with the answer. */
public class ScanTest extends AppTestBase {

    /** A preview frame (Y plane, then the colour planes) showing the text as a QR code, or nothing. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // Sized as a 4:2:0 frame, with width*height luma bytes followed by half as many colour
        // bytes; 640x480, for example, gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 255 makes the luma plane white, so a null text yields a frame
        // with nothing to decode.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is drawn as a square in the top-left corner, as large as the shorter side
            // allows.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only luma bytes are written, with dark modules as 0 and light ones as 255;
                    // the row stride is the full frame width, not the square's side.
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanAnswersTheQrTextAndTheOpenerOpensItsPage() throws Exception {
        CommonActivity page = open(CommonActivity.class, url("/index.php?id=1"));
        click(page, url("/index.php?method=qcodeScan"));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The scanner is built from the very intent the page asked for, so its result can later be
        // returned against that request.
        ActivityController<ZxingScanCode> scanner = Robolectric.buildActivity(ZxingScanCode.class, request.intent).setup();
        ZxingScanCode scan = scanner.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Fires surfaceCreated by hand on every registered callback, so the scanner sets up the
        // camera that is read next by reflection.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera sits in a private field, so reflection is the way to reach it and feed
        // preview frames through its shadow.
        Field cameraField = ZxingScanCode.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        // The pause and idle give any background decode of the blank frame time to post a result,
        // so the next assertion shows that nothing was found.
        Thread.sleep(300);
        idle();
        assertFalse(scan.isFinishing());
        String text = "https://shop.example/goods.php?id=5&from=qr";
        shadowOf(camera).invokePreviewCallback(frame(size, text));
        // Waits rather than asserting at once, because the decoded answer arrives asynchronously.
        idleUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra("scan_result"));
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // The page URL-encodes the scanned text as UTF-8, passes it to Define.getQcodeInfo and
        // appends userToken=, which is empty here.
        assertEquals(Define.getQcodeInfo(URLEncoder.encode(text, "UTF-8")) + "&userToken=", started(page).getStringExtra("url"));
        scanner.pause();
        // Pausing the scanner must give the camera back.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void emptyScanResultToasts() {
        CommonActivity page = open(CommonActivity.class, url("/index.php?id=1"));
        click(page, url("/index.php?method=qcodeScan"));
        Intent request = started(page);
        // Skips the scanner and returns an empty scan_result straight to the page, which must
        // answer with the empty_qcode toast.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("scan_result", ""));
        assertEquals(page.getString(R.string.empty_qcode), ShadowToast.getTextOfLatestToast());
    }
}
