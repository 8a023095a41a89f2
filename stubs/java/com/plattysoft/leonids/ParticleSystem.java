// Stand-in for the Leonids particle system (com.plattysoft.leonids), which no registry serves. An
// effect engine: it keeps its settings and emits nothing on screen.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    private final int mMaxParticles;
    private final int mDrawableRes;
    private final long mTimeToLive;
    private float mSpeedMin;
    private float mSpeedMax;
    private long mFadeOutMillis;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        mMaxParticles = maxParticles;
        mDrawableRes = drawableRes;
        mTimeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        mFadeOutMillis = millis;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
    }
}
