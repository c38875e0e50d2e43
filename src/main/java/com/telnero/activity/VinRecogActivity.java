/*
 * Recognises a VIN through the static VinOcrApi kernel and packs it into a result Intent, with the
 * image source set by the constructor's argument. These overrides give RecogBaseActivity the init
 * code, the recognition call and the result. recognize uses the NV21 frame when one is given and
 * otherwise the image file.
 */
package com.telnero.activity;

import android.content.Intent;

import com.telnero.model.VinKeyDatas;
import com.telnero.utils.PlateInfoConfig;
import com.telnero.vin.VinOcrApi;

/**
 * VIN识别：a VIN from an album image. VinScanActivity and VinCameraActivity read it from the other
 * sources with the same result extras.
 */
public class VinRecogActivity extends RecogBaseActivity {

    public VinRecogActivity() {
        this(SOURCE_ALBUM);
    }

    protected VinRecogActivity(int source) {
        super(source);
    }

    @Override
    protected int getInitCode() {
        return VinOcrApi.getVinInitCode();
    }

    @Override
    protected int recognize(byte[] frame, int width, int height, String imagePath) {
        return frame != null ? VinOcrApi.VinRecogNV21(frame, width, height) : VinOcrApi.VinRecogImageFile(imagePath);
    }

    @Override
    protected Intent getResult(int code, String imagePath) {
        String vinThumbPath = "";
        // Only on code 0 does the kernel write its thumbnail to a timestamped path in the shared
        // folder; otherwise vinThumbPath stays empty.
        if (code == 0) {
            vinThumbPath = PlateInfoConfig.saveImagePath + "Vin_" + System.currentTimeMillis() + ".jpg";
            VinOcrApi.VinSaveImage(vinThumbPath);
        }
        return new Intent()
                .putExtra("vinResult", VinOcrApi.VinGetResult())
                .putExtra(VinKeyDatas.RECOG_RESULT_RULE, VinOcrApi.VinGetRule())
                .putExtra("recogCode", code)
                .putExtra("vinThumbPath", vinThumbPath)
                .putExtra("vinAreaPath", imagePath);
    }
}
