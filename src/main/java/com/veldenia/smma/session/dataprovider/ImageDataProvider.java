package com.veldenia.smma.session.dataprovider;

import android.content.Context;
import android.hardware.Camera;

import com.veldenia.smma.ImageContainer;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.executors.ResourceExecutor;
import com.veldenia.smma.smma;
import com.veldenia.video.CameraFactory;
import com.veldenia.video.CameraPreview;

import java.util.concurrent.Executor;

/**
 * Delivers camera preview frames to listeners. The camera is opened and closed on
 * _cameraExecutor's thread, and the preview surface is attached on _foregroundExecutor.
 */
public class ImageDataProvider extends RecognizerDataProvider implements Camera.PreviewCallback, Camera.ErrorCallback {
    protected Context _context;
    protected CameraPreview _preview;
    // client provided executor to run on foreground thread
    protected Executor _foregroundExecutor;
    // This background executor opens and closes the camera
    protected ResourceExecutor _cameraExecutor;
    protected CameraFactory.CameraInstance _camera;
    protected byte[] _imageBuffer;
    protected ImageDescriptor _imageDescriptor;

    public ImageDataProvider(Context context, CameraPreview preview, Executor foregroundLooperExecutor, ResourceExecutor cameraExecutor) {
        // The application context is kept so that this provider holds no Activity reference.
        _context = context.getApplicationContext();
        _preview = preview;
        _foregroundExecutor = foregroundLooperExecutor;
        _cameraExecutor = cameraExecutor;
    }

    @Override
    public void start() {
        try {
            // Start camera thread
            _cameraExecutor.initialize();
            // Open camera on camera thread
            _cameraExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            });
        }
        catch (Exception e) {
            // Failed
            notifyErrored(DataProviderError.UNAVAILABLE);
        }
    }

    @Override
    public void stop() {
        // When no camera is open, stopCamera still runs on the camera thread, after an open that
        // is queued there, and ends the thread; release is reported at once only when the thread
        // is not running.
        if (_camera == null) {
            try {
                _cameraExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        stopCamera();
                    }
                });
            }
            catch (IllegalStateException e) {
                notifyReleased();
            }
            return;
        }
        // Stop the preview
        _preview.setCamera(null, null);
        // Stop the camera (on camera thread)
        _cameraExecutor.execute(new Runnable(){
                    @Override
                    public void run () {
                        stopCamera();
                    }
                }
        );
    }

    protected void startCamera() {
        // open and setup the camera (on camera thread)
        try {
            // A 720x480 camera instance is requested.
            _camera = CameraFactory.getCameraInstance(_context, 720, 480);
            _imageDescriptor = SmmaParams.makeImageDescriptor(_camera.camera, _camera.imageRotation);
            _imageBuffer = CameraFactory.makePreviewCallbackBuffer(_camera.camera);
            // One buffer is shared by every frame. With setPreviewCallbackWithBuffer, a frame is
            // delivered only while a buffer is queued, so onPreviewFrame re-adds it after each
            // frame.
            _camera.camera.addCallbackBuffer(_imageBuffer);
            _camera.camera.setErrorCallback(this);
            _camera.camera.setPreviewCallbackWithBuffer(this);
            _camera.camera.startPreview();
            // start preview (on foreground thread)
            _foregroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
        catch (Exception e) {
            // A camera that opened is released here, and cleared so that stopCamera does not
            // release it again.
            if (_camera != null && _camera.camera != null) {
                _camera.camera.release();
            }
            _camera = null;
            // Failed
            notifyErrored(DataProviderError.UNAVAILABLE);
        }
    }

    protected void startPreview() {
        try {
            // This runs on the foreground executor. Ready is reported only after the preview
            // surface has the camera.
            _preview.setCamera(_camera.camera, _camera.info);
            notifyReady();
        }
        catch (Exception e) {
            // Failed
            notifyErrored(DataProviderError.UNAVAILABLE);
        }
    }

    protected void stopCamera() {
        // Stop camera (on camera thread)
        if (_camera != null) {
            // The frame callback is removed before release so no frames arrive for a released
            // camera.
            _camera.camera.setPreviewCallbackWithBuffer(null);
            _camera.camera.stopPreview();
            _camera.camera.release();
            _camera = null;
        }
        // Stop camera thread (on foreground thread)
        _foregroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stopCameraThread();
            }
        });
    }

    protected void stopCameraThread() {
        // Stop camera thread (on foreground thread)
        _cameraExecutor.shutDown();
        notifyReleased();
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        ImageContainer imageContainer = smma.makeImageContainer(System.currentTimeMillis(), frame, _imageDescriptor);
        notifyListeners(2, imageContainer);
        // The container is deleted once listeners return and must not be kept past the call.
        imageContainer.delete();
        // After stopCamera nulls _camera, the buffer is not re-queued, so no further frames
        // arrive.
        if (_camera != null) { // still open
            _camera.camera.addCallbackBuffer(_imageBuffer);
        }
    }

    @Override
    public void onError(int i, Camera camera) {
        // Stopping runs first, then listeners get FAILED.
        stop();
        notifyErrored(DataProviderError.FAILED);
    }

    @Override
    public int getMode() {
        // Mode 2 means camera and selects the CAMERA permission.
        return 2;
    }
}
