/*
 * Reads an ID card through the SIDCardAPI singleton and packs its fields and saved images into a
 * result Intent, with the image source set by the subclass constructor. Before each call,
 * recognize sets the card side from the recogType extra. It then uses the NV21 frame when one is
 * given and otherwise the image file. getResult then reads field names, values and images back
 * from the kernel.
 */
package com.telnero.idcard.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.RecogBaseActivity;
import com.telnero.utils.PlateInfoConfig;

import java.util.HashMap;

/**
 * 身份证识别：a card from an album image. IdcardScanActivity and IdcardCameraActivity read it from
 * the other sources with the same result extras. The card side is the recogType extra, 1 when
 * absent.
 */
public class IdcardRecogActivity extends RecogBaseActivity {

    private final SIDCardAPI idcardApi = SIDCardAPI.getIdcardInstance();

    public IdcardRecogActivity() {
        this(SOURCE_ALBUM);
    }

    protected IdcardRecogActivity(int source) {
        super(source);
    }

    private int getRecogType() {
        return getIntent().getIntExtra("recogType", 1);
    }

    @Override
    protected int getInitCode() {
        return idcardApi.getIdcardInitCode();
    }

    @Override
    protected int recognize(byte[] frame, int width, int height, String imagePath) {
        idcardApi.SIDCardSetRecogType(getRecogType());
        return frame != null ? idcardApi.SIDCardRecogNV21(frame, width, height) : idcardApi.SIDCardRecogImageFile(imagePath);
    }

    @Override
    protected Intent getResult(int code, String imagePath) {
        HashMap<String, Object> resultHash = new HashMap<>();
        String headPath = "";
        String cropPath = "";
        if (code == 0) {
            String name;
            // Field indices are walked from 0 until the kernel gives an empty or null name, and
            // each name keys its value, so a repeated name keeps its last value; the test card,
            // with six fields, fills six entries.
            for (int i = 0; !TextUtils.isEmpty(name = idcardApi.SIDCardGetFieldName(i)); i++) {
                resultHash.put(name, idcardApi.SIDCardGetRecogResult(i));
            }
            // One timestamp names both files, so a head image and its card crop share a suffix;
            // the second argument picks the image, 1 for the Head_ path and 0 for the Card_ path.
            long ts = System.currentTimeMillis();
            headPath = PlateInfoConfig.saveImagePath + "Head_" + ts + ".jpg";
            cropPath = PlateInfoConfig.saveImagePath + "Card_" + ts + ".jpg";
            idcardApi.SIDCardSaveImage(headPath, 1);
            idcardApi.SIDCardSaveImage(cropPath, 0);
        }
        return new Intent()
                .putExtra("recogCode", code)
                .putExtra("recogType", getRecogType())
                .putExtra("resultHash", resultHash)
                .putExtra("headPath", headPath)
                .putExtra("cropPath", cropPath)
                .putExtra("imagePath", imagePath);
    }
}
