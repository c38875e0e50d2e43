package com.telnero.vin;

import android.content.Context;
import android.util.Log;

import com.telnero.plate.PlateAPI;

import java.io.File;

/**
 * VIN模块API over the VIN kernel, in the manner of PlateOcrApi and PlateAPI. The kernel's init
 * code is kept in nRet; the screens read it before any recognition.
 */
public class VinOcrApi {

    static {
        System.loadLibrary("AndroidVin");
    }

    private static native int VinInitKernal(String dataDir, String licFileName);

    private static native void VinUnInitKernal();

    private static native String VinGetVersion();

    public static native int VinRecogImageFile(String imageFilePath);

    public static native int VinRecogNV21(byte[] yuvImage, int imgWidth, int imgHeight);

    public static native String VinGetResult();

    public static native int VinGetRule();

    public static native int VinSaveImage(String filePathName);

    private static int nRet = -10;

    /**
     * Copies the licence from assets into the cache folder and starts the kernel with it, unless it
     * already started.
     */
    public static int initVinKernal(Context context, String licenseName) {
        if (nRet != 0) {
            PlateAPI.initLicenseFile(context, licenseName);
            nRet = VinInitKernal(context.getCacheDir().toString(),
                    new File(context.getCacheDir(), licenseName).getAbsolutePath());
        }
        Log.d("初始化返回码:", nRet + "");
        return nRet;
    }

    public static int getVinInitCode() {
        return nRet;
    }

    /** "" until a successful init. */
    public static String getVinVersion() {
        return nRet == 0 ? VinGetVersion() : "";
    }

    public static void releaseVinKernal() {
        VinUnInitKernal();
        nRet = -10;
    }
}
