package com.alipay.zoloz.zface.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alipay.zoloz.toyger.R2;

/**
 * The scan screen's timers: on reset it starts, then after their times shows the face prompt,
 * the quit button and the timeout; a detected face stops them, and an upload's success ends with
 * the success step.
 */
public class GarfieldAnimationUtils {
    /** How long the success step shows before its callback. */
    public static final long SUCCESS_MS = 500;

    private final Context mContext;
    private final View mRoot;
    private final long mLiftPhoneMs;
    private final long mBackBtnMs;
    private final long mTimeOutMs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimeOutListener mListener;

    private final Runnable mNoFace = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) mListener.onNoFace();
        }
    };
    private final Runnable mShowQuit = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) mListener.onShowQuit();
        }
    };
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) mListener.onTimeOut();
        }
    };

    public GarfieldAnimationUtils(Context context, View root, int liftPhoneSec, int backBtnSec, int timeOutSec) {
        mContext = context;
        mRoot = root;
        mLiftPhoneMs = liftPhoneSec * 1000L;
        mBackBtnMs = backBtnSec * 1000L;
        mTimeOutMs = timeOutSec * 1000L;
    }

    public void setTimeOutListener(TimeOutListener listener) {
        mListener = listener;
    }

    public void reset() {
        cancel();
        if (mListener != null) mListener.onStart();
        mHandler.postDelayed(mNoFace, mLiftPhoneMs);
        mHandler.postDelayed(mShowQuit, mBackBtnMs);
        mHandler.postDelayed(mTimeOut, mTimeOutMs);
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        mRoot.clearAnimation();
    }

    /** A face held: no prompt or timeout any more, processing starts. */
    public void updateDetectFace() {
        mHandler.removeCallbacks(mNoFace);
        mHandler.removeCallbacks(mTimeOut);
        if (mListener != null) mListener.onProcessing();
    }

    public void updateUploadSuccess(final AnimationCallback callback) {
        if (mListener != null) mListener.onSuccess();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onCallback();
            }
        }, SUCCESS_MS);
    }

    /** The face the timeout alert shakes. */
    public View getTimeoutView() {
        ImageView face = new ImageView(mContext);
        face.setImageDrawable(R2.drawable.garfield_face_bg());
        return face;
    }

    public void onDestroy() {
        cancel();
        mListener = null;
    }

    public interface TimeOutListener {
        void onTimeOut();

        void onNoFace();

        void onShowQuit();

        void onStart();

        void onProcessing();

        void onSuccess();
    }
}
