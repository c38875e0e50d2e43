package com.telnero.idcard.activity;

/**
 * 身份证拍照：a card from a photo taken by the system camera app.
 */
public class IdcardCameraActivity extends IdcardRecogActivity {

    public IdcardCameraActivity() {
        super(SOURCE_SYSTEM_CAMERA);
    }
}
