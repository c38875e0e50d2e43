/*
 * Recognises a licence plate in each camera preview frame through the PlateAPI singleton and
 * returns it as JSON in a result Intent. Before every frame, recognize applies
 * PlateInfoConfig.isMotorRecog, so changing that flag takes effect on the next frame. getResult
 * reads the number and colour back from the kernel. It saves a thumbnail whenever isSaveImage is
 * set.
 */
package com.telnero.plate;

import android.content.Intent;
import android.graphics.ImageFormat;

import com.telnero.activity.RecogBaseActivity;
import com.telnero.utils.PlateInfoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车牌扫描：plates from the back camera's preview frames, returned with the same extras as
 * PlateRecogActivity's plus the frame saved as imgAreaPath.
 */
public class PlateScanActivity extends RecogBaseActivity {

    private final PlateAPI plateAPI = PlateAPI.getPlateInstance();

    public PlateScanActivity() {
        super(SOURCE_CAMERA);
    }

    @Override
    protected int getInitCode() {
        return plateAPI.getPlateInitCode();
    }

    @Override
    protected int recognize(byte[] frame, int width, int height, String imagePath) {
        plateAPI.SetMotorPlateRecog(PlateInfoConfig.isMotorRecog ? 1 : 0);
        // The char buffer of 30 and the int array of 10 are new on each call; getResult does not
        // read them and asks GetRecogResult instead.
        return plateAPI.RecognizePlateNV21(frame, width, height, ImageFormat.NV21, new char[30], 30, new int[10]);
    }

    @Override
    protected Intent getResult(int code, String imagePath) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException only prints a trace, and the Intent still carries whatever keys were put
        // before it.
        try {
            jsonObject.put("plateNumber", plateAPI.GetRecogResult(0));
            jsonObject.put("plateColor", plateAPI.GetRecogResult(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String palteThumbPath = "";
        if (PlateInfoConfig.isSaveImage) {
            palteThumbPath = PlateInfoConfig.saveImagePath + "Plate_" + System.currentTimeMillis() + ".jpg";
            plateAPI.SavePlateImg(palteThumbPath, 0);
        }
        return new Intent()
                .putExtra("result", jsonObject.toString())
                .putExtra("imgSamllPath", palteThumbPath)
                .putExtra("imgAreaPath", imagePath)
                .putExtra("recogCode", code);
    }
}
