package com.telnero.utils;

import android.content.Context;

import java.io.File;

/**
 * 识别配置，shared by the plate screens (and the folder by every recognition screen).
 */
public class PlateInfoConfig {
    public static String licenseId = "";
    public static int nAultType = 0;
    public static boolean isImportCrop = false;
    public static boolean isTFCardAult = false;
    public static boolean isMotorRecog = false;
    public static boolean isSaveImage = true;
    public static boolean isSaveBaseImage = true;

    /** 图片保存文件夹，以分隔符结尾 */
    public static String saveImagePath = "";

    public static void saveImagePath(Context context) {
        saveImagePath = new File(context.getExternalFilesDir(null), "ocr").getAbsolutePath() + File.separator;
    }

    /**
     * The text for a code that the kernels or their Java wrappers give.
     */
    public static String getErrorInfo(int code) {
        switch (code) {
            case -10:
                return "核心未初始化";
            case -3:
                return "授权文件无效";
            case -2:
                return "未识别到结果";
            default:
                return "未知错误";
        }
    }
}
