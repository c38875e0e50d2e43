/*
 * Runs a back-camera capture screen that draws a text watermark over the preview and hands the
 * saved photo path back to its caller. onCreate fills the watermark texts from intent extras, and
 * an orientation listener redraws the watermark as a rotated bitmap in image_mark. onResume opens
 * the camera and adds the preview and overlay views, and onPause tears them down again. A shutter
 * click runs takePhoto, whose JPEG callback passes the bytes to savePhoto on a pooled thread; that
 * writes, watermarks and crops the file, then shows the result panel. There, iconCancel restarts
 * the preview, and iconOk returns imagePath under KEY_IMAGE_PATH with RESULT_OK.
 */
package com.lorvitor.uniplugin.wmarkcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvitor.uniplugin.wmarkcamera.R;
import com.lorvitor.uniplugin.wmarkcamera.camera.AnimSpring;
import com.lorvitor.uniplugin.wmarkcamera.camera.CameraPreview;
import com.lorvitor.uniplugin.wmarkcamera.camera.OverCameraView;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapCache;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.CrashHandler;
import com.lorvitor.uniplugin.wmarkcamera.utils.ScreenSwitchUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.WatermarkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TakePictureActivity extends AppCompatActivity implements View.OnClickListener {

    private final Handler mHandler = new Handler();
    /**
     * Bytes of the latest JPEG capture. takePhoto sets it to null before each shot, so onPause
     * reads null as a shot whose data has not arrived yet.
     */
    private byte[] imageData;

    private Camera mCamera;
    private CameraPreview preview;
    private OverCameraView mOverCameraView;
    private FrameLayout mPreviewLayout;    // 预览界面
    /**
     * Written on the pool thread by savePhoto and read on the UI thread by the result runnable and
     * iconOk. It is set to null after a retake or a confirm.
     */
    String imagePath;                      // 照片地址
    private boolean isFlashing;            // 是否开启闪光灯，默认false
    private boolean isFocusing;            // 是否聚焦中
    private boolean isTakePhoto;           // 是否拍照中

    private ImageView mFlashButton;        // 闪光灯
    private ImageView mPhotoButton;        // 拍摄按钮

    private TextView textTitle, textContent, textBottom;
    private LinearLayout layoutWatermark, layoutTakeResult;
    private RelativeLayout layoutTakePicture;
    /**
     * The LayoutParams object of layout_watermark_image, fetched once in initView. switchWatermark
     * and the initial post then change this one object; margins are in pixels.
     */
    private RelativeLayout.LayoutParams params;
    private ImageView image_mark, imgResult;
    private LinearLayout layout_watermark_content, layout_watermark_image;
    private RelativeLayout layout_parent;
    private FrameLayout layoutImage;
    private TextView textCancel;

    /**
     * Set true when the result panel shows a finished photo. It is reset on a retake and in
     * onDestroy.
     */
    private boolean isTakingFinish = false;

    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Request code that onActivityResult matches before it reads a picked image.
     */
    private final int REQUEST_IMAGE_OPEN = 2;
    /**
     * The pending 3 s focus-timeout task. It is kept so autoFocusCallback can cancel it with
     * removeCallbacks; each new touch replaces it.
     */
    private Runnable mRunnable;
    /**
     * Runs savePhoto off the UI thread. onDestroy shuts it down, and takePhoto's callback then
     * skips the save.
     */
    private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        initView();
        setOnclickListener();
        // BitmapCache is set up here, before the first layout pass runs the post from initView,
        // which puts a bitmap into it.
        CrashHandler.getInstance().init(getApplicationContext());
        BitmapCache.getInstance().init(this);
        // Missing extras come back as null, and TextView.setText(null) shows empty text, so the
        // watermark lines may be blank.
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String bottom = getIntent().getStringExtra("bottom");
        textTitle.setText(title);
        textContent.setText(content);
        textBottom.setText(bottom);
        textTitle.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getTitleTextSize());
        textContent.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getContentTextSize());
        textBottom.setTextSize(WatermarkUtils.getSettings(getApplicationContext()).getBottomTextSize());

        // 屏幕方向变化时切换水印方向
        ScreenSwitchUtils.getInstance(this, new ScreenSwitchUtils.OrientationStatusListener() {
            @Override
            public void onStatus(int status) {
                switchWatermark(status);
            }
        }).start(this);
    }

    /**
     * Does nothing while the result panel is visible, so the watermark on a captured photo stays
     * put. Status 0, 1, 2 and 3 draw layoutWatermark rotated by 0, 90, 180 and 270 degrees. Status
     * 1 uses a bottom margin of 0, and the other three use 400 px. Any other status leaves the
     * view unchanged, and no bitmap is cached.
     */
    private void switchWatermark(int status) {
        if (layoutTakeResult.getVisibility() != View.VISIBLE) {
            Bitmap bitmap = null;
            switch (status) {
                case 3:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.bottomMargin = 400;
                    params.topMargin = 0;
                    layout_watermark_image.setLayoutParams(params);
                    // For example, status 3 renders the watermark layout turned 270 degrees into a
                    // new bitmap, which replaces the one in image_mark.
                    bitmap = BitmapUtils.createViewBitmap(layoutWatermark, 270);
                    image_mark.setImageBitmap(bitmap);
                    break;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    // params is the same object already attached to the view, so the margin writes
                    // below still change the attached params.
                    layout_watermark_image.setLayoutParams(params);
                    params.bottomMargin = 400;
                    params.topMargin = 0;
                    bitmap = BitmapUtils.createViewBitmap(layoutWatermark, 180);
                    image_mark.setImageBitmap(bitmap);
                    break;
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layout_watermark_image.setLayoutParams(params);
                    params.bottomMargin = 0;
                    params.topMargin = 0;
                    bitmap = BitmapUtils.createViewBitmap(layoutWatermark, 90);
                    image_mark.setImageBitmap(bitmap);
                    break;
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.bottomMargin = 400;
                    params.topMargin = 0;
                    layout_watermark_image.setLayoutParams(params);
                    bitmap = BitmapUtils.createViewBitmap(layoutWatermark, 0);
                    image_mark.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // Each rendered bitmap is cached under its own toString key, so every orientation
                // change adds an entry until onDestroy clears the cache.
                BitmapCache.getInstance().putBitmap(bitmap.toString(), bitmap);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened again on every resume, and fresh preview and overlay views are
        // built because onPause removed the old ones.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        preview = new CameraPreview(this, mCamera);
        mOverCameraView = new OverCameraView(this);
        // The preview is added first, so the overlay view is drawn on top of it.
        mPreviewLayout.addView(preview);
        mPreviewLayout.addView(mOverCameraView);  // 将Camera预览添加到预览界面
        // A torch that was on before the pause is lit again on the reopened camera.
        if (isFlashing) {
            try {
                Camera.Parameters mParameters = mCamera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause releases the camera, so other apps can open it, and drops its preview;
        // onResume opens it again. The flash is turned off before release so the torch does not
        // stay lit.
        if (this.isFinishing()) {
            // A plain pause keeps the orientation listener running; it is stopped only when the
            // activity is finishing.
            ScreenSwitchUtils.getInstance(this, null).stop();
        }
        // A shot whose photo has not come back is lost with the camera, so the shutter works again.
        if (imageData == null) {
            isTakePhoto = false;
        }
        try {
            if (mCamera != null) {
                Camera.Parameters mParameters = mCamera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing both views lets the next onResume add new ones without stacking them.
        mPreviewLayout.removeView(preview);
        mPreviewLayout.removeView(mOverCameraView);
    }

    @Override
    protected void onDestroy() {
        // The camera is released again here for the case where it is still held. Shutting down the
        // pool lets a running savePhoto finish but blocks new saves.
        super.onDestroy();
        try {
            if (mCamera != null) {
                Camera.Parameters mParameters = mCamera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isTakingFinish = false;
        cachedThreadPool.shutdown();
        BitmapCache.getInstance().clear();
        ScreenSwitchUtils.getInstance(this, null).stop();
    }

    private void setOnclickListener() {
        mFlashButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        textCancel.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {                             // 触屏聚焦，3s后失焦
        // Only ACTION_DOWN starts a focus, and only while no other focus is pending. isFocusing is
        // set even when no focus request is sent, so the 3 s timer still clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isFocusing) {
                float x = event.getX();
                float y = event.getY();

                isFocusing = true;

                // No focus request is sent without a camera or while a shot is in progress.
                if (mCamera != null && !isTakePhoto) {
                    mOverCameraView.setTouchFocusRect(mCamera, autoFocusCallback, x, y);
                }

                mRunnable = () -> {
                    isFocusing = false;
                    mOverCameraView.setFocusing(false);
                    mOverCameraView.disDrawTouchFocusRect();
                };
                // Whichever comes first, this 3000 ms timeout or autoFocusCallback, clears the
                // focus state and hides the focus box.
                mHandler.postDelayed(mRunnable, 3000);
            }
        }
        // The event is not consumed here; the superclass decides the return value.
        return super.onTouchEvent(event);
    }

    /**
     * Calls cancelAutoFocus only when focusing succeeded. On every path it clears the focus flag,
     * hides the box and removes the pending timeout.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {     // 自动对焦
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera.cancelAutoFocus();
            }
            isFocusing = false;
            mOverCameraView.setFocusing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    private void takePhoto() {
        if (mCamera == null) {
            return;
        }
        // Stays true until savePhoto finishes, or a pause loses the shot. onClick and onTouchEvent
        // check it to block a second shot and focus requests during capture.
        isTakePhoto = true;
        mOverCameraView.setTaking(true);
        imageData = null;
        // Only the fourth callback, the JPEG one, is given. The shutter, raw and postview
        // callbacks are null.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            // Stopping the preview freezes the screen while the file is saved. iconCancel, or the
            // failure path in savePhoto, starts it again.
            mCamera.stopPreview();
            preview.isPreviewActive = false;
            // Once onDestroy has shut down the pool, no save runs, and isTakePhoto keeps its true
            // value.
            if (!cachedThreadPool.isShutdown()) {
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        savePhoto();
                    }
                });
            }
        });
    }

    /**
     * The flag and the icon flip before the parameters are applied. If setParameters throws, only
     * the toast reports it, and the flag keeps its new value, which onResume reads.
     */
    private void switchFlash() {        // 打开/关闭闪光灯
        if (mCamera == null) {
            return;
        }
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);

        try {
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.take_photo_button) {
            // A shutter click is ignored while a shot is still being saved.
            if (!isTakePhoto) {
                takePhoto();
            }
        } else if (vId == R.id.flash_button) {
            switchFlash();
        } else if (vId == R.id.text_cancel) {
            finish();
        }
    }

    private void initView() {
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mFlashButton = findViewById(R.id.flash_button);
        mPhotoButton = findViewById(R.id.take_photo_button);

        layoutWatermark = findViewById(R.id.layout_watermark);
        textTitle = findViewById(R.id.text_title);
        textContent = findViewById(R.id.text_content);
        textBottom = findViewById(R.id.text_bottom);

        layoutTakePicture = findViewById(R.id.layout_take_picture);
        layoutTakeResult = findViewById(R.id.layout_take_result);
        layoutImage = findViewById(R.id.layout_image);
        imgResult = findViewById(R.id.img_result);
        textCancel = findViewById(R.id.text_cancel);
        TextView iconCancel = findViewById(R.id.icon_cancel);
        TextView iconOk = findViewById(R.id.icon_ok);

        // Retake: shows the capture controls again, clears the result image and path, and restarts
        // the preview on the held camera.
        iconCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverCameraView.setTaking(false);
                mFlashButton.setVisibility(View.VISIBLE);
                image_mark.setVisibility(View.VISIBLE);
                layoutTakePicture.setVisibility(View.VISIBLE);
                layoutTakeResult.setVisibility(View.GONE);
                layoutImage.setVisibility(View.GONE);
                imgResult.setImageBitmap(null);
                mCamera.startPreview();
                preview.isPreviewActive = true;
                isTakingFinish = false;
                imagePath = null;
            }
        });

        // Confirm: puts imagePath in the result intent before clearing it, turns the flash off,
        // releases the camera and finishes.
        iconOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(KEY_IMAGE_PATH, imagePath);
                setResult(Activity.RESULT_OK, intent);
                imagePath = null;
                try {
                    if (mCamera != null) {
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mParameters);
                        mCamera.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        // The watermark content is three fifths of the screen width. For example, 1080 px gives
        // (1080 / 5) * 3 = 216 * 3 = 648 px.
        int mWidth = getResources().getDisplayMetrics().widthPixels;
        layout_watermark_image = findViewById(R.id.layout_watermark_image);
        image_mark = findViewById(R.id.image_mark);
        layout_watermark_content = findViewById(R.id.layout_watermark_content);
        layout_parent = findViewById(R.id.layout_parent);

        params = (RelativeLayout.LayoutParams) layout_watermark_image.getLayoutParams();

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) layout_watermark_content.getLayoutParams();
        contentParams.width = (mWidth / 5) * 3;
        layout_watermark_content.setLayoutParams(contentParams);

        // Posted so layoutWatermark has been measured before it is drawn into a bitmap. This sets
        // the same layout as orientation status 0.
        layoutWatermark.post(new Runnable() {
            @Override
            public void run() {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layout_watermark_image.setLayoutParams(params);
                params.bottomMargin = 400;
                params.topMargin = 0;
                Bitmap bitmap = BitmapUtils.createViewBitmap(layoutWatermark, 0);
                image_mark.setImageBitmap(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    BitmapCache.getInstance().putBitmap(bitmap.toString(), bitmap);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data to REQUEST_IMAGE_OPEN is handled. The picked file is
        // shown in the result panel, and imagePath is left as it is.
        if (requestCode == REQUEST_IMAGE_OPEN && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String picPath = getPicPath(selectedImage);
            if (!TextUtils.isEmpty(picPath)) {
                layoutTakePicture.setVisibility(View.GONE);
                layoutTakeResult.setVisibility(View.VISIBLE);
                layoutImage.setVisibility(View.VISIBLE);
                imgResult.setImageURI(Uri.fromFile(new File(picPath)));
            }
        }
    }

    /**
     * Queries MediaStore for the DATA column of the given URI and returns the value in its first
     * row.
     */
    private String getPicPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String picPath = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return picPath;
    }

    /**
     * Runs on a cachedThreadPool thread, so every view change and drawing is posted with
     * runOnUiThread. The capture is first written to disk as JPEG, then decoded, combined with the
     * watermark, cropped and written again over the same path.
     */
    private void savePhoto() {
        // Photos go to DCIM/Camera/Cameramark under external storage, and mkdirs creates any
        // missing folders.
        String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + "Cameramark";
        File path = new File(rootPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is built from the time to the second, so two shots in the same second get the
        // same path.
        imagePath = path.getAbsolutePath() + File.separator + "IMG_" + format.format(new Date()) + ".jpg";
        File file = new File(imagePath);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(imageData);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing usable was written: no result is made, and the preview starts again.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
            outputStream = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TakePictureActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                    mOverCameraView.setTaking(false);
                    mCamera.startPreview();
                    preview.isPreviewActive = true;
                }
            });
        } finally {                                      // 先旋转图片，再生成水印
            // outputStream is null here if the stream could not be opened or the catch above reset
            // it, so this branch runs only after a successful write.
            if (outputStream != null) {
                Bitmap photoBitmap = null, screenBitmap = null, watermarkBitmap = null;
                try {
                    outputStream.close();
                    photoBitmap = BitmapFactory.decodeFile(imagePath);
                    photoBitmap = BitmapUtils.setTakePictureOrientation(0, photoBitmap);
                    // The controls are hidden and the screen drawn on the UI thread; this one waits.
                    FutureTask<Bitmap> screen = new FutureTask<>(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            layoutTakePicture.setVisibility(View.GONE);
                            mFlashButton.setVisibility(View.GONE);
                            return BitmapUtils.createViewBitmap(layout_parent);
                        }
                    });
                    runOnUiThread(screen);
                    // get() blocks this pool thread until the UI thread has run the callable, and
                    // it throws ExecutionException if the callable threw.
                    screenBitmap = screen.get();
                    watermarkBitmap = BitmapUtils.createWatermarkBitmap(photoBitmap, screenBitmap);
                    // If watermarkBitmap is null, a height of 1 is passed on to the ratio
                    // calculation.
                    int height = watermarkBitmap != null ? watermarkBitmap.getHeight() : 1;
                    // The crop height is derived from a 120 dp base scaled by the height ratio for
                    // the final bitmap. When watermarkBitmap is null, height 1 is passed instead.
                    BitmapUtils.saveBitmap(BitmapUtils.cropBitmap(watermarkBitmap, WatermarkUtils.dp2px(this, WatermarkUtils.getHeightRatio(this, height) * 120)), imagePath);
                    // An effectively final copy of the bitmap, so the anonymous Runnable below can
                    // capture it.
                    Bitmap finalBitmap = watermarkBitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result panel is shown only if imagePath is still set when this
                            // runs on the UI thread.
                            if (!TextUtils.isEmpty(imagePath)) {
                                isTakingFinish = true;
                                layoutTakePicture.setVisibility(View.GONE);
                                layoutTakeResult.setVisibility(View.VISIBLE);
                                layoutImage.setVisibility(View.VISIBLE);
                                image_mark.setVisibility(View.GONE);
                                imgResult.setImageBitmap(finalBitmap);
                                mOverCameraView.setTaking(false);
                            }
                        }
                    });
                } catch (IOException | InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    // The photo and screen bitmaps are recycled once they have been merged.
                    // watermarkBitmap stays alive because imgResult shows it, and it goes into
                    // BitmapCache until onDestroy clears it.
                    if (photoBitmap != null && !photoBitmap.isRecycled()) {
                        photoBitmap.recycle();
                    }
                    if (screenBitmap != null && !screenBitmap.isRecycled()) {
                        screenBitmap.recycle();
                    }
                    if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
                        BitmapCache.getInstance().putBitmap(watermarkBitmap.toString(), watermarkBitmap);
                    }
                }
            }
            // Cleared on every outcome, including a failed write, so the shutter works again.
            isTakePhoto = false;
        }
    }
}
