/*
 * Maps progress t to 1 + (t-1)^4·((tension+1)(t-1) + tension), which gives 0 at t = 0 and 1 at t =
 * 1.
 */
package com.baidu.shenbian.view;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private final float mTension;

    public ElasticInterpolator(float tension) {
        this.mTension = tension;
    }

    @Override
    public float getInterpolation(float t) {

        return ((t = t - 1.0f) * t * t * t * ((mTension + 1.0f) * t + mTension)) + 1.0f;
    }

}
