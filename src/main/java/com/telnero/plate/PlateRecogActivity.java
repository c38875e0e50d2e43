/*
 * Lets the user pick a gallery image and returns the plate read from it to the calling activity.
 * On create it reads the code left by an earlier kernel init, and it shows the error text when
 * that code is non-zero. On success it sets motor-plate mode from config and opens an image
 * picker. The picked path goes to a worker thread that calls RecognizeImageFile and reads the
 * number and colour through GetRecogResult. It can also save a plate thumbnail, then hands back
 * result, imgSamllPath, imgBasePath and recogCode through setResult before finishing.
 */
package com.telnero.plate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnero.utils.PlateFromPhotoAlbum;
import com.telnero.utils.PlateInfoConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateRecogActivity extends Activity {

    private String palteThumbPath = "";

    private int screenWidth, screenHeight;

    private String palteResult ="识别失败";

    /**
     * Request codes that tell onActivityResult where the path comes from: an "imgpath" extra for
     * CROP_PHOTO, or a content URI for IMPORT_PHOTO.
     */
    private static final int IMPORT_PHOTO = 105;
    private static final int CROP_PHOTO = 106;

    private ProgressDialog progress;

    private PlateAPI plateAPI;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Creates the save folder up front, because the worker saves a thumbnail only if this path
        // exists as a directory.
        File file = new File(PlateInfoConfig.saveImagePath);
        if (!file.exists() && !file.isDirectory())
        {
            file.mkdirs();
        }
        plateAPI = PlateAPI.getPlateInstance();
        // No init happens here; the activity depends on initPlateKernal having run earlier on the
        // same shared instance.
        int activcode = plateAPI.getPlateInitCode();
        if (activcode != 0) {
            LinearLayout layoutR = new LinearLayout(this);
            setContentView(layoutR);
            TextView titleText = new TextView(this);
            titleText.setTextColor(Color.BLACK);
            titleText.setText("OCR核心激活失败:" + activcode + "\r\n错误信息：" + PlateInfoConfig.getErrorInfo(activcode));
            layoutR.addView(titleText);
        } else {


            // The native side takes the motor-plate mode as 1 for on and 0 for off.
            if (PlateInfoConfig.isMotorRecog) {
                plateAPI.SetMotorPlateRecog(1);
            }
            else
            {
                plateAPI.SetMotorPlateRecog(0);
            }
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // If no app can handle the picker, nothing starts and the activity stays open.
            if(intent.resolveActivity(getPackageManager()) != null){
                startActivityForResult(intent, IMPORT_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data Intent, as when the picker is cancelled, falls to the final branch and
        // closes the activity without a result.
        if (data != null && requestCode == CROP_PHOTO) {
            String imagepath = data.getStringExtra("imgpath");
            Log.e("imagepath", imagepath);
            importRecog(imagepath);
        } else if (data != null && requestCode == IMPORT_PHOTO) {
            String imagepath = PlateFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            Log.e("imagepath", imagepath);
            importRecog(imagepath);
        } else {
            this.finish();
        }
    }

    private void importRecog(final String imageFilePath) {


        // An empty path returns without showing progress, setting a result or finishing.
        if (TextUtils.isEmpty(imageFilePath)) {
            return;
        }


        progress = ProgressDialog.show(this, "", "正在识别...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();

                String palteThumbPath = "";
                String palteResult = "";
                String platColor = "";


                BitmapFactory.decodeFile(imageFilePath);

                // Recognition blocks, so it runs on this worker thread rather than the UI thread.
                final int nRet = plateAPI.RecognizeImageFile(imageFilePath);


                String imgBasePath = "";

                try {
                 // Only 0 counts as success; any other code is written into the failure text and
                 // also returned as recogCode.
                 if (nRet == 0)
                 {
                     Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                     vibrator.vibrate(50);


                     // Index 0 is stored as the plate number and index 1 as the colour.
                     String num = plateAPI.GetRecogResult(0);
                     jsonObject.put("plateNumber", num);
                     platColor = plateAPI.GetRecogResult(1);
                     jsonObject.put("plateColor", platColor);

                     palteResult = jsonObject.toString();


                     File filePath = new File(PlateInfoConfig.saveImagePath);
                     // The thumbnail name is the folder path plus "Plate_", the millisecond time
                     // and ".jpg", with no separator added, so ts 1700000000000 gives
                     // Plate_1700000000000.jpg after the folder text.
                     if (filePath.exists() && filePath.isDirectory()) {
                         long ts = System.currentTimeMillis();
                         if (PlateInfoConfig.isSaveImage) {
                             palteThumbPath = PlateInfoConfig.saveImagePath + "Plate_" + ts + ".jpg";
                             plateAPI.SavePlateImg(palteThumbPath, 0);
                         } else {
                             palteThumbPath = "";
                         }
                         if (PlateInfoConfig.isSaveBaseImage) {
                             // Hands back the picked file's own path; the image is not copied.
                             imgBasePath = imageFilePath;
                         } else {
                             imgBasePath = "";
                         }

                     } else {
                         palteThumbPath = "";
                     }
                 }
                 else {

                     // On failure the original path is always returned, while the thumbnail path
                     // stays empty.
                     imgBasePath = imageFilePath;
                     jsonObject.put("plateNumber", "识别失败,图像中未发现车牌"+" errocode = "+nRet);
                     palteResult = jsonObject.toString();
                 }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Copied into final locals so the UI-thread Runnable can capture them.
                final String result = palteResult;

                final String finalImgBasePath = imgBasePath;
                final String finalImgSamllPath = palteThumbPath;



                // The dialog and the result have to be handled on the UI thread, and finish
                // follows setResult so the caller receives these extras.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progress != null) {
                            progress.dismiss();
                        }

                        Intent returnData = new Intent();
                        returnData.putExtra("result", result);
                        returnData.putExtra("imgSamllPath", finalImgSamllPath);
                        returnData.putExtra("imgBasePath", finalImgBasePath);
                        returnData.putExtra("recogCode", nRet);

                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * Decodes twice: first only the bounds, to size the sample factor, then the pixels at that
     * reduced scale.
     */
    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        /**
         * inDither 是否抖动，默认为false
         * 图片的抖动处理
         * 抖动是一种思想，把图片的颜色尽量与原始数据保持一致的算法
         * 由于手机硬件的限制，很多时候
         * 需要把美丽的大图装逼并转换到分辨率及其儿啊的手机屏幕上
         * 但一些细节，如果不作处理，就可能直接被无情的抛弃
         * 抖动牺牲了图片的分辨率，将图片处理得看起来更加接近原始图片
         */
        options.inDither = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // For a 4000x3000 image and a 1000x1000 request, heightRatio is 3 and widthRatio is 4; the
        // smaller, 3, is taken. Each side is divided by at most its own ratio, so it stays near or
        // above the request.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the image already fits both limits, the factor stays 1 and the image is decoded
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width
                    / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }



    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it is not left attached to a window that is being destroyed.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }

        super.onDestroy();
    }
}
