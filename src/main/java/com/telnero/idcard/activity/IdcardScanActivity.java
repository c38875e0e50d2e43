package com.telnero.idcard.activity;

/**
 * 身份证扫描：a card from the back camera's preview frames.
 */
public class IdcardScanActivity extends IdcardRecogActivity {

    public IdcardScanActivity() {
        super(SOURCE_CAMERA);
    }
}
