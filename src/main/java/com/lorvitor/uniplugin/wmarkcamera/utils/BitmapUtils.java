package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * The view as it is drawn now, turned by degrees; null while the view has no size yet.
     */
    public static Bitmap createViewBitmap(View view, int degrees) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return setTakePictureOrientation(degrees, bitmap);
    }

    public static Bitmap createViewBitmap(View view) {
        return createViewBitmap(view, 0);
    }

    /**
     * 按方向（角度）旋转图片，原图被回收；0 度时原样返回
     */
    public static Bitmap setTakePictureOrientation(int orientation, Bitmap bitmap) {
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 合成水印：the watermark layer, a bitmap of the whole screen, is stretched over the photo. A new
     * bitmap of the photo's size; null without a photo.
     */
    public static Bitmap createWatermarkBitmap(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
            new Canvas(result).drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    /**
     * Cuts cropHeight pixels off the bottom, where the screen's camera controls were.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropHeight) {
        if (bitmap == null || cropHeight <= 0 || cropHeight >= bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - cropHeight);
    }

    /**
     * 保存为 JPEG；没有图片时不写文件。Answers whether the file was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
