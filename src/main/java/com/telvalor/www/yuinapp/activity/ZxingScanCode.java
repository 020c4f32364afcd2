/*
 * Scans a barcode from the camera preview and returns its text to the caller with RESULT_OK. The
 * camera opens once the surface exists and the activity is resumed, and it is released in onPause.
 * Frames are requested one at a time: a one-shot preview callback hands the bytes to a single
 * decode thread, which posts success or failure to the main-thread handler. A failure re-arms the
 * callback for the next frame, and a success finishes the activity.
 */
package com.telvalor.www.yuinapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvalor.www.codescan.CaptureInterfaceActivity;
import com.telvalor.www.codescan.Constans;
import com.telvalor.www.codescan.view.ViewfinderView;
import com.telvalor.www.yuinapp.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描：相机预览帧在后台线程解码，结果以 scan_result 返回
 */
public class ZxingScanCode extends Activity implements CaptureInterfaceActivity, SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume starts the camera only when
     * the surface is already there; otherwise surfaceCreated starts it later.
     */
    private boolean hasSurface = false;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread keeps the shared reader, which holds state between decodes, from being used
     * by two frames at once.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Constans.decode_succeeded) {
                handleDecode((Result) msg.obj, null);
            } else if (msg.what == Constans.decode_failed && camera != null) {
                // camera is null after onPause, so a failure that arrives after the pause does not
                // ask a released camera for frames.
                camera.setOneShotPreviewCallback(ZxingScanCode.this);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            startCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a decode that is already queued finish, but it accepts no new ones.
        decodeExecutor.shutdown();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // This rotates only the on-screen preview; the frame bytes keep the sensor
            // orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // This is the first frame request; later requests come only from the handler's failure
            // branch.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // Only the first width times height bytes, the luminance plane, are read, over
                    // the whole frame with no crop and no mirroring.
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                            data, size.width, size.height, 0, 0, size.width, size.height, false))));
                } catch (ReaderException e) {
                    // 本帧没有二维码
                } finally {
                    // The reader's state is reset after every attempt, hit or miss, so the next
                    // frame starts fresh.
                    reader.reset();
                }
                if (result != null) {
                    handler.obtainMessage(Constans.decode_succeeded, result).sendToTarget();
                } else {
                    handler.sendEmptyMessage(Constans.decode_failed);
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The bitmap argument is not used; only the decoded text goes back, as the scan_result
        // extra.
        Intent data = new Intent();
        data.putExtra("scan_result", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
