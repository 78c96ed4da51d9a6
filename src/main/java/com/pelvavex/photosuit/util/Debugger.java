package com.pelvavex.photosuit.util;

/**
 * Default ad ids and the test devices of the ad requests.
 */
public class Debugger {
    public static final String BANNER_ADD = ShareHelper.DEFAULT_BANNER_AD_UNIT;
    public static final String FACE_BANNER_ADD = "";
    public static final String VIDEO_INTER_ADD = "";
    public static final String FACE_INTER_ADD = "";
    /**
     * The three test device ids come from ShareHelper, so both classes always hold the same
     * values.
     */
    public static final String TEST_DEV_ID = ShareHelper.TEST_DEVICE_1;
    public static final String TEST_DEV_ID_ = ShareHelper.TEST_DEVICE_2;
    public static final String TEST_DEV_ID_3 = ShareHelper.TEST_DEVICE_3;
}
