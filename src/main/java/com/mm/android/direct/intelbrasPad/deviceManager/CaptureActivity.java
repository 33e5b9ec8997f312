package com.mm.android.direct.intelbrasPad.deviceManager;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;

import java.io.IOException;

/**
 * Serial-number scanner, started for result 101 by DeviceEditFragment. Each preview frame of the
 * camera is decoded as a QR code; the first code found is answered with result code 101 and the
 * text in the "request" extra. Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
    Camera.PreviewCallback {

    private Camera mCamera;

    /**
     * The preview surface, null until it is created.
     */
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_layout);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened in onResume and released in onPause, so the camera is free while the scanner is
        // hidden.
        mCamera = Camera.open();
        // Without a back-facing camera there is nothing to scan with.
        if (mCamera == null) {
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        // Preview starts from whichever comes second, the camera here or the surface in
        // surfaceCreated, because it needs both.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not start a preview on a destroyed surface.
        mHolder = null;
    }

    /**
     * A preview frame is NV21: its first width x height bytes are the luminance the reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is read with no crop offset. The size is fetched per frame, so it always
        // matches the current preview.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
            0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No readable code in this frame: wait for the next one.
            return;
        }
        // Removed first, so a later frame cannot answer a second time while the activity finishes.
        camera.setPreviewCallback(null);
        Intent intent = new Intent();
        intent.putExtra("request", result.getText());
        // The caller waits for 101, not RESULT_OK.
        setResult(101, intent);
        finish();
    }
}
