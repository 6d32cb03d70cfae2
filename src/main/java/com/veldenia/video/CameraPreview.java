/*
 * Hosts a SurfaceView that shows a legacy Camera preview and sizes it to the camera's aspect
 * ratio. setCamera stores the camera, reads its preview size, marks the size dirty and attaches
 * the surface holder. The holder callbacks reattach when the surface is created and stop the
 * preview when it is destroyed. On the first surface change after a camera is set, they fit the
 * surface and notify the listener. sizeDirty makes the fit run once per camera: in
 * setPreviewDisplay if the view already has a width, otherwise in surfaceChanged.
 */
package com.veldenia.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.veldenia.util.OrientationHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public interface CameraPreviewListener {
        void onPreviewReady();
    }

    protected class CameraSurfaceView extends SurfaceView {
        public CameraSurfaceView(Context context) { super(context); }

        /**
         * Relies on mCameraSize, which setCamera sets whenever it gets a camera. Landscape
         * example: a 720x480 camera gives r = 1.5; into 1920x1080, w = 1620 fits, so the surface
         * becomes 1620x1080, centered. In portrait the camera size is swapped first.
         */
        public void sizePreviewToFit(int width, int height) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
            int orientation = OrientationHelper.getScreenOrientation(getContext());
            int cameraWidth, cameraHeight;

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                cameraWidth = mCameraSize.height;
                cameraHeight = mCameraSize.width;
            }
            else {
                cameraWidth = mCameraSize.width;
                cameraHeight = mCameraSize.height;
            }

            float r = (float)cameraWidth / cameraHeight;
            int w = (int)Math.round(height * (double) r);
            int h = (int)Math.round(width / (double) r);

            // adjust it
            if (w <= width) {
                // fit to height
                params.width = w;
                params.height = height;
            }
            else {
                params.width = width;
                params.height = h;
            }

            logger.debug("sizing to {}x{}", width, height);
            logger.debug("camera    {}x{} ({})", mCameraSize.width, mCameraSize.height, (float)mCameraSize.width / mCameraSize.height);
            logger.debug("preview   {}x{} ({})", cameraWidth, cameraHeight, r);
            logger.debug("surface   {}x{} ({})", params.width, params.height, (float)params.width / params.height);

            setLayoutParams(params);
            requestLayout();
        }
    }

    protected CameraSurfaceView mSurfaceView;
    protected SurfaceHolder mHolder;
    protected Camera mCamera;
    protected Camera.CameraInfo mCameraInfo;
    /**
     * Preview size read in setCamera and used for the fit.
     */
    protected Camera.Size mCameraSize;
    public CameraPreviewListener _listener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new CameraSurfaceView(context);
        // Add the surface view to this layout
        addView(mSurfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCameraPreviewListener(CameraPreviewListener listener) {
        _listener = listener;
    }

    public Camera getCamera() { return mCamera; }

    public Camera.CameraInfo getCameraInfo() { return mCameraInfo; }

    public void setCamera(Camera camera, Camera.CameraInfo info) {
        mCamera = camera;
        mCameraInfo = info;

        if(mCamera != null) {
            // Passing null detaches the camera but leaves mCameraSize and sizeDirty unchanged.
            mCameraSize = mCamera.getParameters().getPreviewSize();

            // size is now dirty
            sizeDirty = true;
        }

        // set to preview image or disconnect based on camera
        setPreviewDisplay();
    }

    protected boolean sizeDirty = false;

    protected void setPreviewDisplay() {
        try {
            if(mCamera != null && mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);

                // A width of 0 means the view is not laid out yet, so sizing is left to
                // surfaceChanged through sizeDirty.
                if(mSurfaceView.getWidth() > 0) {
                    sizeDirty = false;
                    mSurfaceView.sizePreviewToFit(mSurfaceView.getWidth(), mSurfaceView.getHeight());
                }
            }
        } catch (IOException e) {
            logger.error("IOException caused by setPreviewDisplay()", e);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        setPreviewDisplay();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
		// Only stops the preview; mCamera stays set and open.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Clearing the flag first means later surface changes for the same camera neither refit
        // nor notify again.
        if(mCamera != null && sizeDirty) {
            sizeDirty = false;
            // adjust preview size for screen
            mSurfaceView.sizePreviewToFit(w, h);

            // Reached only when surfaceChanged does the fit, not when setPreviewDisplay has
            // already sized the view.
            if(_listener != null) {
                _listener.onPreviewReady();
            }
        }
    }
}
