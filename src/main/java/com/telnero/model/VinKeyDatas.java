package com.telnero.model;

/**
 * Extra keys of the VIN screens' results.
 */
public class VinKeyDatas {
    /** The VIN's rule value: 1 when its ninth character is its check digit, else 0. */
    public static final String RECOG_RESULT_RULE = "recogResultRule";
}
