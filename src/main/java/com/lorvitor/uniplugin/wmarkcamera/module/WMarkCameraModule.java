/*
 * Exposes JS-callable methods that take a photo or pick gallery images and stamp text watermarks
 * on them, plus methods that set text sizes and delete saved output. takePicture and selectPicture
 * store the JS callback and the watermark text in fields, then request permissions.
 * onRequestPermissionsResult opens either TakePictureActivity with request code 200 or a Matisse
 * picker with REQUEST_IMAGE_OPEN, and onActivityResult answers through the stored callback.
 * Gallery images are resolved to file paths, watermarked on a cached thread pool and saved under
 * DCIM/Camera/Cameramark, the folder deletePictures empties. Because callback and watermarkContent
 * are single fields, a new call replaces what an earlier call stored.
 */
package com.lorvitor.uniplugin.wmarkcamera.module;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvitor.uniplugin.wmarkcamera.activity.TakePictureActivity;
import com.lorvitor.uniplugin.wmarkcamera.callback.AddWatermarkCallback;
import com.lorvitor.uniplugin.wmarkcamera.dialog.LoadingDialog;
import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkContent;
import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkSettings;
import com.lorvitor.uniplugin.wmarkcamera.utils.BitmapUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.CommonUtils;
import com.lorvitor.uniplugin.wmarkcamera.utils.WatermarkUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class WMarkCameraModule extends UniModule {
    private final String TAG = "WMarkCameraModule";
    /**
     * Request code for the Matisse picker; onActivityResult matches it to pick the gallery branch.
     */
    private final int REQUEST_IMAGE_OPEN = 3;
    /**
     * Runs watermark batches off the UI thread. It is shut down in onActivityDestroy, after which
     * addWatermark submits no more work.
     */
    private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Holds the callback of the latest takePicture or selectPicture call; onActivityResult and the
     * batch completion read it when they finish, not when they start.
     */
    private UniJSCallback callback;
    /**
     * Shared by every batch of this module instance, so two images saved in the same second still
     * get different file names, e.g. IMG_4_… and IMG_5_….
     */
    private final AtomicInteger index = new AtomicInteger();
    private WatermarkContent watermarkContent = null; // 水印内容参数缓存

    /**
     * 拍照，并写入文字水印
     *
     * @param params   设置水印文字参数
     * @param callback 回调 code= 0 时 result 为图片路径
     */
    @UniJSMethod(uiThread = true)
    public void takePicture(JSONObject params, UniJSCallback callback) {
        // Kept for onActivityResult, which arrives after the camera activity returns.
        this.callback = callback;
        String title = "";
        String content = "";
        String bottom = "";
        if (params != null) {
            // fastjson getString returns null for an absent key, so a field can end up null
            // instead of the empty default.
            title = params.getString("title");
            content = params.getString("content");
            bottom = params.getString("bottom");
        }

        // Each call replaces the cached text. addWatermark clears the text it used when its batch
        // ends, so text never carries into the next selection.
        watermarkContent = new WatermarkContent();
        watermarkContent.setTitle(title);
        watermarkContent.setContent(content);
        watermarkContent.setBottom(bottom);
        // The camera opens only after the permission answer arrives in onRequestPermissionsResult
        // with TAKE_REQUEST_CODE.
        requestPermissions(TAKE_REQUEST_CODE);
    }


    /**
     * 从系统相册选择图片，并打印文字水印
     *
     * @param params   设置水印文字参数
     * @param callback 回调 code= 0 时 result 为处理后的图片路径列表
     */
    @UniJSMethod(uiThread = true)
    public void selectPicture(JSONObject params, UniJSCallback callback) {
        this.callback = callback;
        String title = "";
        String content = "";
        String bottom = "";
        if (params != null) {
            title = params.getString("title");
            content = params.getString("content");
            bottom = params.getString("bottom");
            // The "account" key sets the picker limit; absent or 0 gives 9, while e.g. 3 limits
            // the selection to 3. With null params the limit from the previous call stays in
            // place.
            int count = params.getIntValue("account");
            maxSelectCount = count == 0 ? 9 : count;
        }

        watermarkContent = new WatermarkContent();
        watermarkContent.setTitle(title);
        watermarkContent.setContent(content);
        watermarkContent.setBottom(bottom);
        // The gallery flow requests the same three permissions, including CAMERA.
        requestPermissions(IMAGE_REQUEST_CODE);
    }

    /**
     * 删除拍照和相册选择的图片，所有存储的图片均删除
     */
    @UniJSMethod(uiThread = false)
    public void deletePictures(UniJSCallback callback) {
        JSONObject param = new JSONObject();
        try {
            // Same folder addWatermark writes into: <external storage
            // root>/DCIM/Camera/Cameramark.
            String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + "Cameramark";
            File f = new File(dir);

            CommonUtils.deleteAllFiles(f);
            param.put("code", 0);
            param.put("result", "操作成功");
        } catch (Exception e) {
            param.put("code", -1);
            param.put("result", "操作失败");
        }
        // The callback is invoked exactly once, with whichever result was set.
        callback.invoke(param);
    }

    /**
     * 设置水印文字相关配置属性
     *
     * @param params   水印文字大小配置
     * @param callback 回调 code= 0 成功，-1 失败
     */
    @UniJSMethod(uiThread = true)
    public void settings(JSONObject params, final UniJSCallback callback) {
        // Starts as failure, so each path that skips the update below answers -1.
        JSONObject ret = new JSONObject();
        ret.put("code", -1);
        ret.put("result", "操作失败");
        // All three sizes must be present; without one the call answers failure.
        if (params != null && params.getInteger("titleTextSize") != null && params.getInteger("contentTextSize") != null && params.getInteger("bottomTextSize") != null) {
            // The null checks above make these unboxing steps safe from null.
            int titleTextSize = params.getInteger("titleTextSize");
            int contentTextSize = params.getInteger("contentTextSize");
            int bottomTextSize = params.getInteger("bottomTextSize");
            WatermarkSettings watermarkSettings = new WatermarkSettings();
            watermarkSettings.setTitleTextSize(titleTextSize);
            watermarkSettings.setContentTextSize(contentTextSize);
            watermarkSettings.setBottomTextSize(bottomTextSize);
            // Without an Activity context the failure answer is kept.
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                // The boolean from setSettings alone decides code 0 or -1.
                boolean res = WatermarkUtils.setSettings((Activity) mUniSDKInstance.getContext(), watermarkSettings);
                ret.put("code", res ? 0 : -1);
                ret.put("result", res ? "操作成功" : "操作失败");
            }
        }
        callback.invoke(ret);
    }

    /**
     * Does nothing when the instance has no Activity context.
     */
    private void showToast(String text) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 权限相关
     */
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * Request codes passed with the permission request; onRequestPermissionsResult uses them to
     * choose between the camera and the picker.
     */
    private final int TAKE_REQUEST_CODE = 5;
    private final int IMAGE_REQUEST_CODE = 6;

    private void requestPermissions(int requestCode) {
        if (mUniSDKInstance.getContext() == null) {
            return;
        }
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // The answer arrives later in onRequestPermissionsResult carrying this same request code.
        PermissionControler.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without an Activity nothing is started and the JS callback is left unanswered.
        Activity activity = null;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mUniSDKInstance.getContext();
        }
        if (activity == null) {
            return;
        }
        if (requestCode == TAKE_REQUEST_CODE) {
            boolean denied = false;
            // Iterates the permissions parameter, which shadows the field of the same name; one
            // non-granted entry stops the flow with a toast and no callback.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast("权限被禁止，请开启相机和储存权限");
                    denied = true;
                    break;
                }
            }

            if (!denied) {
                // The cached text travels to the camera screen as extras; a null cache sends empty
                // strings.
                Intent intent = new Intent(activity, TakePictureActivity.class);
                intent.putExtra("title", watermarkContent != null ? watermarkContent.getTitle() : "");
                intent.putExtra("content", watermarkContent != null ? watermarkContent.getContent() : "");
                intent.putExtra("bottom", watermarkContent != null ? watermarkContent.getBottom() : "");


                // 拍照页面的请求码
                activity.startActivityForResult(intent, 200);
            }

        } else if (requestCode == IMAGE_REQUEST_CODE) {

            boolean denied = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast("权限被禁止，请开启相机和储存权限");
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                // Only JPEG and PNG are offered in the picker.
                Set<MimeType> mimeTypeSet = new HashSet<>();
                mimeTypeSet.add(MimeType.JPEG);
                mimeTypeSet.add(MimeType.PNG);
                // countable numbers the picks, maxSelectable caps them at maxSelectCount, and the
                // URIs come back in onActivityResult under REQUEST_IMAGE_OPEN.
                Matisse.from(activity)
                        .choose(mimeTypeSet, true)
                        .countable(true)
                        .maxSelectable(maxSelectCount)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(true)
                        .forResult(REQUEST_IMAGE_OPEN);
            }

        }
        // Forwarded to the base module for every request code, including ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理拍照以及相册拿回的返回数据
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // activity may stay null here; getPicPath then yields "" and no watermarking is started.
        Activity activity = null;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mUniSDKInstance.getContext();
        }

        // Camera result needs RESULT_OK, data and a non-empty imagePath extra; otherwise the
        // callback is not invoked.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            if (!TextUtils.isEmpty(imagePath)) {
                JSONObject res = new JSONObject();
                res.put("code", 0);
                res.put("result", imagePath);
                if (callback != null) {
                    callback.invoke(res);
                }
            }
        }

        // The gallery branch does not check resultCode; non-null data is enough to proceed.
        if (requestCode == REQUEST_IMAGE_OPEN && data != null) {
            ArrayList<String> pathList = new ArrayList<>();
            List<Uri> resultList = Matisse.obtainResult(data);

            if (resultList != null && resultList.size() > 0) {
                for (Uri uri : resultList) {
                    // Each URI becomes a filesystem path in selection order; a "" path is still
                    // added.
                    String path = getPicPath(uri, activity);
                    pathList.add(path);
                }
            }

            if (pathList.size() > 0) {
                if (activity != null) {
                    final Activity finalActivity = activity;
                    // runOnUiThread runs the dialog at once when already on the UI thread and
                    // posts it otherwise.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.showDialogLoading(finalActivity, "处理中...", true);
                        }
                    });
                    // The callback passed here runs on the pool thread, so closeLoading and
                    // callback.invoke are called from that worker thread.
                    addWatermark(pathList, activity, new AddWatermarkCallback() {
                        @Override
                        public void onResult(List<String> filePathList) {
                            LoadingDialog.closeLoading();
                            // Reads the field at completion, so if another selectPicture call came
                            // in meanwhile, its callback gets this batch's result.
                            if (callback != null) {
                                JSONObject res = new JSONObject();
                                res.put("code", 0);
                                res.put("result", filePathList);
                                callback.invoke(res);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns a content URI into a filesystem path by reading the MediaStore DATA column of the
     * first row of a query.
     */
    private String getPicPath(Uri uri, Activity activity) {
        if (activity == null) return "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // The column value is returned as is, so it can be null when the provider has no path for
        // the URI.
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Picker limit; defaults to 9 and only selectPicture with non-null params changes it.
     */
    private int maxSelectCount = 9;

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // shutdown lets a running batch finish and its callback fire, but refuses new ones.
        cachedThreadPool.shutdown();
    }

    // 系统相册选择的图片（批量处理水印）
    private void addWatermark(final List<String> pathList, final Activity activity, final AddWatermarkCallback callback) {
        // Captures the text now so this batch keeps it even if takePicture or selectPicture
        // replaces the field while it runs.
        final WatermarkContent batchContent = watermarkContent;
        // When activity is null or the pool is shut down, nothing is submitted and callback is
        // never called.
        if (activity != null && !cachedThreadPool.isShutdown()) {
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> savePathList = new ArrayList<>();
                    try {
                        // Same folder deletePictures clears.
                        String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + "Cameramark";
                        File f = new File(dir);
                        // mkdirs creates missing parent folders too; its result is not checked, so
                        // a failed create shows up as failed saves.
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        // Each image is handled in its own try, so one failing image is skipped
                        // while the rest of the batch goes on.
                        for (String path : pathList) {
                            Bitmap waterBm = null;
                            Bitmap bitmap = null;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                // Names follow IMG_<index>_<yyyyMMddHHmmss>.jpg. The path is
                                // listed only once the image is saved.
                                String savePath = f.getAbsolutePath() + File.separator + "IMG_" + index.getAndIncrement() + "_" + sdf.format(new Date()) + ".jpg";

                                bitmap = BitmapFactory.decodeFile(path);
                                String title = batchContent != null ? batchContent.getTitle() : "";
                                String content = batchContent != null ? batchContent.getContent() : "";
                                String bottom = batchContent != null ? batchContent.getBottom() : "";
                                // content is passed before title; the two numbers are fixed
                                // arguments for every image.
                                waterBm = WatermarkUtils.drawWatermark2Bitmap(activity, bitmap, content, title, bottom, 25, 40);
                                // Example: with three inputs and one failed save, the callback
                                // receives two paths, in input order.
                                if (BitmapUtils.saveBitmap(waterBm, savePath)) {
                                    savePathList.add(savePath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both bitmaps are recycled after each image so they are freed
                                // before the next file is decoded.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                if (waterBm != null && !waterBm.isRecycled()) {
                                    waterBm.recycle();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures outside the per-image loop, such as building the folder
                        // path.
                        e.printStackTrace();
                    } finally {
                        // Always reached, so each submitted batch answers exactly once, with the
                        // paths saved so far, possibly an empty list.
                        callback.onResult(savePathList);
                        // Cleared after every batch, unless a later call has set new text.
                        // selectPicture sets it again before the next use.
                        if (watermarkContent == batchContent) {
                            watermarkContent = null;
                        }
                    }
                }
            });

        }
    }
}
