package com.baidu.shenbian.util;

/**
 * Counts the 90 degree turns of the photo preview.
 */
public class GetPhotoRotate {

    private int mRotate = 0;

    /**
     * Adds one 90 degree turn and returns the total turn in degrees: 90, 180, 270, then 0 again.
     */
    public int getRotate() {
        // The modulo keeps the value at 0, 90, 180 or 270, so it never grows past 270.
        mRotate = (mRotate + 90) % 360;
        return mRotate;
    }

    public void reset() {
        mRotate = 0;
    }
}
