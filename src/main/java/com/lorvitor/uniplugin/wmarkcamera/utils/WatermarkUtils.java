/*
 * Static helpers for the watermark. The three text sizes live in a private preferences file, and
 * dp2px and getHeightRatio convert screen units. drawWatermark2Bitmap paints the text onto a copy
 * of an image, drawing the bottom line first and stacking the rest upward.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkSettings;

public class WatermarkUtils {
    private static final String PREFS_NAME = "wmark_camera_settings";

    /**
     * 读取水印文字大小配置（sp），未设置时为 16、14、12
     */
    public static WatermarkSettings getSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        WatermarkSettings settings = new WatermarkSettings();
        settings.setTitleTextSize(sp.getInt("titleTextSize", 16));
        settings.setContentTextSize(sp.getInt("contentTextSize", 14));
        settings.setBottomTextSize(sp.getInt("bottomTextSize", 12));
        return settings;
    }

    public static boolean setSettings(Context context, WatermarkSettings settings) {
        // commit writes synchronously and returns whether it succeeded.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("titleTextSize", settings.getTitleTextSize())
                .putInt("contentTextSize", settings.getContentTextSize())
                .putInt("bottomTextSize", settings.getBottomTextSize())
                .commit();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 14 dp at density 2.625 is 36.75, giving 37.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 图片高度与屏幕高度之比
     */
    public static float getHeightRatio(Context context, int height) {
        return (float) height / context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 在图片左下角绘制水印文字，自上而下为 title、content、bottom，空文字跳过。Sizes are in dp of
     * the screen (content and bottom textSize, title titleTextSize), scaled by the image's width
     * to the screen's, so the text takes the same share of the width as on screen.
     */
    public static Bitmap drawWatermark2Bitmap(Context context, Bitmap bitmap, String content, String title, String bottom, int textSize, int titleTextSize) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen-to-image factor; a 3000-pixel-wide photo on a 1080-pixel screen gives about 2.78,
        // and the text sizes and shadow grow in that ratio.
        float scale = (float) result.getWidth() / dm.widthPixels;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * scale, scale, scale, Color.BLACK);
        // Bottom-up order because y starts at the lowest baseline and rises by one line per drawn
        // text, so skipped entries leave no gap.
        String[] texts = {bottom, content, title};
        int[] sizes = {textSize, textSize, titleTextSize};
        // One value serves as both the left margin and the bottom margin: textSize 14 at density 3
        // on that photo gives 42 × 2.78 ≈ 117 pixels.
        float x = dp2px(context, textSize) * scale;
        float y = result.getHeight() - x;
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            paint.setTextSize(dp2px(context, sizes[i]) * scale);
            canvas.drawText(texts[i], x, y, paint);
            // The step up uses the spacing of the line just drawn, not of the line above it.
            y -= paint.getFontSpacing();
        }
        return result;
    }
}
