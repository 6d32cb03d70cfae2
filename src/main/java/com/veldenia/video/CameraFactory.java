/*
 * Opens and configures a legacy android.hardware.Camera and supplies the sizing helpers its
 * preview needs. getCameraInstance picks the first camera with the requested facing and derives
 * the image and display rotations from the sensor orientation and the current display rotation. It
 * then applies preview size, formats, JPEG quality and EXIF rotation in a single setParameters
 * call. The other helpers turn the preview size into an oriented size, a centered aspect-fit
 * layout and a buffer sized for one preview frame.
 */
package com.veldenia.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veldenia.util.OrientationHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraFactory {

	private static Logger logger = LoggerFactory.getLogger(CameraFactory.class);

	/**
	 * Result of getCameraInstance; camera stays null when no camera has the requested facing.
	 */
	public static class CameraInstance {
		public Camera camera;
		public Camera.CameraInfo info;
		public int displayRotation;
		public int imageRotation;
	}

	public static CameraInstance getCameraInstance(Context context) {
		return getCameraInstance(context, Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 0);
	}

	public static CameraInstance getCameraInstance(Context context, int previewWidth, int previewHeight) {
		return getCameraInstance(context, Camera.CameraInfo.CAMERA_FACING_FRONT, previewWidth, previewHeight);
	}

	/**
	 * A zero or negative preview width or height keeps the camera's default preview size. If no
	 * camera matches, the returned instance has a null camera and info holds the last camera
	 * queried.
	 */
	public static CameraInstance getCameraInstance(Context context, int cameraFacing, int previewWidth, int previewHeight) {
		CameraInstance cameraInstance = new CameraInstance();
		cameraInstance.info = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		int rotation = getRotationDegrees(context);

		// look at all possible cameras
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInstance.info);
			if (cameraInstance.info.facing == cameraFacing) {
				try {
					cameraInstance.camera = Camera.open(camIdx);

					// Example: a front sensor at 270 with the display at 90 gives image
					// (270+90)%360 = 0. With the display at 0 it gives image 270 and display
					// (360-270)%360 = 90. A back sensor at 90 with the display at 90 gives 0 for
					// both.
					if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// get the rotation to apply to the image

						// need to flip rotation for front cam
						cameraInstance.imageRotation = (cameraInstance.info.orientation + rotation) % 360;

						// mirror image rotation because camera preview is flipped
						cameraInstance.displayRotation = (360 - cameraInstance.imageRotation) % 360;
					}
					else {
						// get the rotation to apply to the image
						cameraInstance.imageRotation = (cameraInstance.info.orientation - rotation + 360) % 360;

						// also reuse for preview
						cameraInstance.displayRotation = cameraInstance.imageRotation;
					}

					Camera.Parameters params = cameraInstance.camera.getParameters();
					if (previewWidth > 0 && previewHeight > 0) {
						// get the nearest size
						Camera.Size size = getNearestSize(previewWidth, previewHeight, params.getSupportedPreviewSizes());
						logger.debug("nearest supported size to ({}x{}) is ({}x{})", previewWidth, previewHeight, size.width, size.height);
						// set to closest supported frame size
						params.setPreviewSize(size.width, size.height);
					}
					params.setPictureFormat(ImageFormat.JPEG);
					params.setPreviewFormat(ImageFormat.NV21);

					params.setJpegQuality(100);

					// set the image rotation in the EXIF tag
					params.setRotation(cameraInstance.imageRotation);

					cameraInstance.camera.setParameters(params);

					// set the rotation for display overriding default
					cameraInstance.camera.setDisplayOrientation(cameraInstance.displayRotation);

					params = cameraInstance.camera.getParameters();
					logger.debug("new values: rate = {}, quality = {}, pictureFormat = {}, previewFormat = {}",
							params.getPreviewFrameRate(),
							params.getJpegQuality(),
							params.getPictureFormat(),
							params.getPreviewFormat());

				} catch (RuntimeException er) {
					logger.error("Camera failed to open: {}", er.getLocalizedMessage());
					// The device is released before rethrowing, so a failed setup does not leave
					// it open.
					if (cameraInstance.camera != null) {
						cameraInstance.camera.release();
					}
					throw er;
				}
				break;
			}
		}

		// return first if exists.  should not be null
		return cameraInstance;
	}

	public static Camera.Size getOrientedPreviewSize(Context context, Camera camera) {
		int screenOrientation = OrientationHelper.getScreenOrientation(context);
		Camera.Size size = camera.getParameters().getPreviewSize();
		return (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ?
				camera.new Size(size.height, size.width) :
				size;
	}

	/**
	 * Aspect-fits the camera size inside the display size. Example: 480x720 into 1080x1920 gives
	 * ratio 0.667 and w = 1280; that exceeds 1080, so the result is 1080x1620. Gravity is centered
	 * in both branches.
	 */
	public static ViewGroup.LayoutParams makeAspectRatioParams(Camera.Size camSize, int displayWidth, int displayHeight) {
		int w, h, gravity;
		// convert to float so it does not use whole number math
		double ratio = (float) camSize.width / camSize.height;

		// try scaling to view height
		w = (int)Math.round(displayHeight * ratio);
		h = (int)Math.round(displayWidth / ratio);

		// see if that fits
		if (w <= displayWidth) {
			// use scaled width with full height
			h = displayHeight;
			gravity = Gravity.CENTER;
		}
		else {
			// use full width with scaled height
			w = displayWidth;
			gravity = Gravity.CENTER;
		}

		return new FrameLayout.LayoutParams(w, h, gravity);
	}

	/**
	 * Replaces the current pick only with a size at least as close in both width and height. A
	 * size closer on one axis but farther on the other is passed over, so the result depends on
	 * list order, and ties go to the later entry. For 720x480 over [640x480, 1280x720, 720x480],
	 * 1280x720 is rejected and 720x480 wins. An empty list throws.
	 */
	protected static Camera.Size getNearestSize(int width, int height, List<Camera.Size> sizes) {
		// note: desired size example ... width = 720, height = 480
		Camera.Size nearest = sizes.get(0);
		for(Camera.Size size: sizes) {
			if(Math.abs(size.width - width) <= Math.abs(nearest.width - width) &&
					Math.abs(size.height - height) <= Math.abs(nearest.height - height)) {
				nearest = size;
			}
		}
		return nearest;
	}

	/**
	 * Holds one frame at the current preview size and format; NV21 is 12 bits per pixel, so
	 * 720x480 needs 720*480*1.5 = 518400 bytes.
	 */
	public static byte[] makePreviewCallbackBuffer(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		Camera.Size previewSize = params.getPreviewSize();
		float bytesPerPixel = (float)ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / (float)Byte.SIZE;
		int bufferSize = (int) (previewSize.width * previewSize.height * bytesPerPixel);
		return new byte[bufferSize];
	}

	// get this off the display
	protected static int getRotationDegrees(Context context) {
		// A rotation outside the four Surface constants leaves 0.
		int degrees = 0;
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch(rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		return degrees;
	}

	/**
	 * Any facing other than front maps to front.
	 */
	static public int getOppositeFacing(int cameraFacing) {
		return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
}
