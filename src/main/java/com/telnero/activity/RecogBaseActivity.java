package com.telnero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telnero.utils.PlateFromPhotoAlbum;
import com.telnero.utils.PlateInfoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the recognition screens share, in PlateRecogActivity's manner: the kernel's init code is
 * read first, and a nonzero code only shows the error. Otherwise the image comes from the back
 * camera's preview frames, from the album or from the system camera app, and goes to the kernel.
 * A frame without a result waits for the next; an album or camera image returns whatever the
 * kernel answered. Back without a result returns no data.
 */
public abstract class RecogBaseActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    protected static final int SOURCE_CAMERA = 0;
    protected static final int SOURCE_ALBUM = 1;
    protected static final int SOURCE_SYSTEM_CAMERA = 2;
    private static final int IMPORT_PHOTO = 105;
    private static final int TAKE_PHOTO = 107;

    private final int source;
    private Camera camera;
    private SurfaceHolder holder;
    private File photoFile;

    protected RecogBaseActivity(int source) {
        this.source = source;
    }

    /** The kernel's init code: 0 once its licence was accepted. */
    protected abstract int getInitCode();

    /** Hands an NV21 preview frame, or the image file when frame is null, to the kernel; its code. */
    protected abstract int recognize(byte[] frame, int width, int height, String imagePath);

    /** The extras for the caller after a recognition with code; imagePath is the image recognised. */
    protected abstract Intent getResult(int code, String imagePath);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlateInfoConfig.saveImagePath(this);
        new File(PlateInfoConfig.saveImagePath).mkdirs();
        int activcode = getInitCode();
        if (activcode != 0) {
            TextView titleText = new TextView(this);
            titleText.setTextColor(Color.BLACK);
            titleText.setText("OCR核心激活失败:" + activcode + "\r\n错误信息：" + PlateInfoConfig.getErrorInfo(activcode));
            setContentView(titleText);
            return;
        }
        if (source == SOURCE_CAMERA) {
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.getHolder().addCallback(this);
            setContentView(surfaceView);
        } else if (source == SOURCE_ALBUM) {
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, IMPORT_PHOTO);
            }
        } else {
            // the camera app writes the photo into this file, handed over by the FileProvider
            photoFile = new File(PlateInfoConfig.saveImagePath, "Photo_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, TAKE_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = "";
        if (requestCode == IMPORT_PHOTO && data != null) {
            imagePath = PlateFromPhotoAlbum.getRealPathFromUri(this, data.getData());
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            imagePath = photoFile.getAbsolutePath();
        }
        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else {
            finishWith(recognize(null, 0, 0, imagePath), imagePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (source == SOURCE_CAMERA && getInitCode() == 0) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setPreviewCallback(this);
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 预览帧识别：the first frame with a result is saved as a JPEG and returned. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (recognize(data, size.width, size.height, null) != 0) {
            return;
        }
        String framePath = PlateInfoConfig.saveImagePath + "Frame_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream outputStream = new FileOutputStream(framePath)) {
            nv21ToBitmap(data, size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        releaseCamera();
        finishWith(0, framePath);
    }

    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                argb[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    private void finishWith(int code, String imagePath) {
        setResult(RESULT_OK, getResult(code, imagePath));
        finish();
    }
}
