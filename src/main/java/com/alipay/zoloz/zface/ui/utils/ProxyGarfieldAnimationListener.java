/*
 * Forwards each timer callback to the wrapped listener only while the proxy still holds an
 * activity that is not finishing. After destroy drops both references, every callback is ignored.
 */
package com.alipay.zoloz.zface.ui.utils;

import android.app.Activity;

/** Hands the timers' callbacks on while its activity lives and until destroy(). */
public class ProxyGarfieldAnimationListener implements GarfieldAnimationUtils.TimeOutListener {
    private Activity mActivity;
    private GarfieldAnimationUtils.TimeOutListener mListener;

    public ProxyGarfieldAnimationListener(Activity activity, GarfieldAnimationUtils.TimeOutListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void destroy() {
        mActivity = null;
        mListener = null;
    }

    /**
     * This returns null once destroy has run or the activity is finishing; each callback checks it
     * first, so a timer that fires late reaches no finished screen.
     */
    private GarfieldAnimationUtils.TimeOutListener live() {
        return mActivity == null || mActivity.isFinishing() ? null : mListener;
    }

    @Override
    public void onTimeOut() {
        if (live() != null) mListener.onTimeOut();
    }

    @Override
    public void onNoFace() {
        if (live() != null) mListener.onNoFace();
    }

    @Override
    public void onShowQuit() {
        if (live() != null) mListener.onShowQuit();
    }

    @Override
    public void onStart() {
        if (live() != null) mListener.onStart();
    }

    @Override
    public void onProcessing() {
        if (live() != null) mListener.onProcessing();
    }

    @Override
    public void onSuccess() {
        if (live() != null) mListener.onSuccess();
    }
}
