/*
 * Shows an already opened Camera's preview on this SurfaceView through the surface callbacks
 * registered in the constructor. A new surface starts the preview, and a destroyed surface stops
 * it. isPreviewActive records whether starting succeeded. The camera is neither opened nor
 * released here.
 */
package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：shows the opened camera's preview while its surface exists, in portrait.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    public boolean isPreviewActive;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Only the displayed preview is turned by 90 degrees for portrait, not the captured
            // data.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            // Set only after startPreview returned, so surfaceDestroyed skips stopPreview when
            // starting failed.
            isPreviewActive = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isPreviewActive) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            isPreviewActive = false;
        }
    }
}
