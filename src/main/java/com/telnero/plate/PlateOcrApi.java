/*
 * Prepares and starts the shared recognition kernel, then records whether that succeeded.
 * initPlateKernal copies four model and dictionary assets into the cache, then initialises
 * PlateAPI with the given licence and PlateInfoConfig.nAultType. It stores success in the static
 * isInit flag, which gates getPlateVersion.
 */
package com.telnero.plate;

import android.content.Context;
import android.util.Log;

import com.telnero.utils.PlateInfoConfig;

public class PlateOcrApi {

    private static boolean isInit = false;

    public static int initPlateKernal(Context context, String licenseName)
    {
        // These are recopied on every call, since initLicenseFile deletes the cached file before
        // writing it again.
        PlateAPI.initLicenseFile(context,"plate_line.mnn");
        PlateAPI.initLicenseFile(context,"plate_color.mnn");
        PlateAPI.initLicenseFile(context,"plate_recog.mnn");
        PlateAPI.initLicenseFile(context,"plate_recog.dic");

        PlateAPI plateAPI = PlateAPI.getPlateInstance();
        // A return of 0 means success; if the kernel was already up, PlateAPI returns 0 without
        // calling native code.
        int activcode = plateAPI.initPlateKernal(context,licenseName, PlateInfoConfig.nAultType);
        if (activcode == 0)
        {
            isInit = true;
        }
        else
        {
            isInit = false;
        }
        Log.d("初始化返回码:",activcode+"");
        if (activcode == 0)
        {
            Log.w("Plate-OCR版本号:",plateAPI.GetVersionInfo()+"."+PlateAPI.getPlateInstance().VERSION_CODE);
        }
        return activcode;
    }
    
    public static void releasePlateKernal()
    {
        PlateAPI.getPlateInstance().releaseKernal();
    }
    

    /**
     * Returns an empty string until an init has succeeded; otherwise it returns the native
     * version, a dot, then VERSION_CODE.
     */
    public static String getPlateVersion()
    {
        if (!isInit)
        {
            return "";
        }
        String version = PlateAPI.getPlateInstance().GetVersionInfo();
        Log.w("Plate-OCR版本号:",version+"."+PlateAPI.getPlateInstance().VERSION_CODE);
        return version+"."+PlateAPI.getPlateInstance().VERSION_CODE;
    }
}
