package com.alipay.zoloz.zface.presenter;

import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.security.bio.api.BioAppDescription;
import com.alipay.mobile.security.bio.api.BioResponse;
import com.alipay.mobile.security.bio.service.BioUploadService;
import com.alipay.zoloz.hardware.camera.widget.gl.CameraGLSurfaceView;
import com.alipay.zoloz.toyger.face.ToygerFaceEngine;
import com.alipay.zoloz.zface.beans.FaceRemoteConfig;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.beans.PreviewData;
import com.alipay.zoloz.zface.beans.UploadData;
import com.alipay.zoloz.zface.ui.BaseFaceActivity;
import com.ap.drabelio.hummer.api.ZLZFacade;

/**
 * Drives a scan: camera frames to the face engine, the screen told of each frame, the face
 * uploaded once it held for a few frames, then success, a retry or the end of the run.
 */
public class ZFacePresenter implements CameraGLSurfaceView.FrameListener {
    /** Frames in a row that must hold a face before it is uploaded. */
    public static final int FACE_FRAMES = 3;
    /** Uploads refused before the run ends. */
    public static final int MAX_UPLOADS = 3;

    protected final BaseFaceActivity mActivity;
    protected final ZLZFacade.Session mSession;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraGLSurfaceView mCamera;
    private boolean mProcessing;
    private int mFaceFrames;
    private int mUploads;
    protected PreviewData mBestFrame;

    public ZFacePresenter(BaseFaceActivity activity, ZLZFacade.Session session) {
        mActivity = activity;
        mSession = session;
    }

    public FaceRemoteConfig getRemoteConfig() {
        return mSession.config;
    }

    public BioAppDescription getBioAppDescription() {
        return mSession.description;
    }

    public void startProcess(CameraGLSurfaceView camera) {
        mCamera = camera;
        mFaceFrames = 0;
        mProcessing = true;
        camera.startPreview(this);
    }

    public void stopProcess() {
        mProcessing = false;
        if (mCamera != null) mCamera.stopPreview();
    }

    /** Scans again, after a refused upload or a timeout. */
    public void retry(int code) {
        if (mCamera != null) startProcess(mCamera);
    }

    @Override
    public void onPreviewFrame(PreviewData frame) {
        if (!mProcessing) return;
        mActivity.onPreviewFrame(frame);
        FrameStateData state = new FrameStateData(ToygerFaceEngine.detect(frame), 0);
        mActivity.onFrameStateUpdate(state);
        onFaceState(frame, state);
    }

    protected void onFaceState(PreviewData frame, FrameStateData state) {
        mFaceFrames = state.tgFaceState.hasFace ? mFaceFrames + 1 : 0;
        if (mFaceFrames >= FACE_FRAMES) {
            mBestFrame = frame;
            stopProcess();
            mActivity.onFrameComplete(true);
            upload();
        }
    }

    /** Sends the face to the upload server, off the caller's turn of the main thread. */
    public void upload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UploadData data = BioUploadService.upload(mSession.description.getBistoken(), mBestFrame);
                if (data.getBioUploadResult().accepted) {
                    mActivity.onUploadSuccess(data);
                } else if (++mUploads < MAX_UPLOADS) {
                    mActivity.onFrameComplete(false);
                    mActivity.retry(mUploads);
                } else {
                    quit(data.getBioUploadResult().subCode);
                }
            }
        });
    }

    /** Ends the run without a result. */
    public void quit(String retCode) {
        stopProcess();
        BioResponse response = new BioResponse();
        response.setSuccess(false);
        response.subCode = retCode;
        sendResponse(response);
        mActivity.finish();
    }

    public void sendResponse(BioResponse response) {
        mSession.finish(response);
    }
}
