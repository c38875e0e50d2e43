package com.telnero.activity;

/**
 * VIN拍照：a VIN from a photo taken by the system camera app.
 */
public class VinCameraActivity extends VinRecogActivity {

    public VinCameraActivity() {
        super(SOURCE_SYSTEM_CAMERA);
    }
}
