package com.telnero.activity;

/**
 * VIN扫描：a VIN from the back camera's preview frames.
 */
public class VinScanActivity extends VinRecogActivity {

    public VinScanActivity() {
        super(SOURCE_CAMERA);
    }
}
