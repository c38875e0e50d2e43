package com.telnero.idcard.utils;

import android.content.Context;
import android.util.Log;

import com.telnero.SIDCard.SIDCardAPI;

public class IdcardOcrUtils {

    /**
     * The kernel's information after init, its version; "" while it is not initialised.
     */
    public static String getOcrInfo(Context context, SIDCardAPI idcardApi) {
        if (idcardApi.getIdcardInitCode() != 0) {
            return "";
        }
        String version = idcardApi.SIDCardGetVersion();
        Log.w("IDCard-OCR版本号:", version);
        return version;
    }
}
