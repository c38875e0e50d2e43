package com.telnero.SIDCard;

import android.content.Context;

import com.telnero.idcard.utils.IdcardConfig;

import java.io.File;

/**
 * 身份证模块API, in the manner of PlateAPI. The kernel names each field it reads; the screens
 * read them by index until the names end.
 */
public class SIDCardAPI {

    static {
        System.loadLibrary("AndroidIDCard");
    }

    private native int SIDCardInitKernal(String dataDir, String licFileName);

    public native String SIDCardGetVersion();

    public native void SIDCardSetRecogType(int nType);

    public native void SIDCardSetRecogParam(int nParam);

    public native int SIDCardRecogImageFile(String imageFilePath);

    public native int SIDCardRecogNV21(byte[] yuvImage, int imgWidth, int imgHeight);

    public native String SIDCardGetFieldName(int nIndex);

    public native String SIDCardGetRecogResult(int nIndex);

    /** nType 0: the card cut out of the image, 1: the holder's photo */
    public native int SIDCardSaveImage(String filePathName, int nType);

    private static SIDCardAPI idcardAPI = null;

    public static SIDCardAPI getIdcardInstance() {
        synchronized (SIDCardAPI.class) {
            if (idcardAPI == null) {
                idcardAPI = new SIDCardAPI();
            }
        }
        return idcardAPI;
    }

    private int nRet = -10;

    /**
     * Starts the kernel with the licence IdcardConfig.licenseId names, already copied into the cache
     * folder, unless it already started; 0 on success.
     */
    public int initIdcardKernal(Context context) {
        if (nRet != 0) {
            nRet = SIDCardInitKernal(context.getCacheDir().toString(),
                    new File(context.getCacheDir(), IdcardConfig.licenseId).getAbsolutePath());
        }
        return nRet;
    }

    public int getIdcardInitCode() {
        return nRet;
    }
}
