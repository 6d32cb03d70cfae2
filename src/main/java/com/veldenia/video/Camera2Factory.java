/*
 * Finds a camera2 device by lens direction, opens it and runs a repeating preview request into
 * surfaces the caller supplies, plus rotation and size helpers. A CameraInstance carries the state
 * between steps. First getCameraInfo fills the manager, characteristics, stream map, id and image
 * rotation. The caller then adds surfaces and a handler, and openCamera starts an asynchronous
 * chain in which each callback starts the next step: onOpened creates the capture session and
 * onConfigured builds and repeats the request. Camera access failures are rethrown as
 * RuntimeException.
 */
package com.veldenia.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.veldenia.util.OrientationHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Camera2Factory {

	private static Logger logger = LoggerFactory.getLogger(CameraFactory.class);

	/**
	 * Shared by every step; camera and captureSession are set later from the callbacks, so they
	 * stay null until the device opens and the session is configured.
	 */
	public static class CameraInstance {
		public CameraManager cameraManager;
		public CameraCharacteristics cameraCharacteristics;
		public StreamConfigurationMap streamConfigurationMap;
		public String cameraId;
		public CameraDevice camera;
		public int imageRotation;
		/**
		 * Must be filled before openCamera, because both the session and the repeating request
		 * target exactly these surfaces.
		 */
		public List<Surface> surfaces = new ArrayList<Surface>();
		public CameraCaptureSession captureSession;
		/**
		 * Handler on which the device, session and capture callbacks run; set it before
		 * openCamera.
		 */
		public Handler cameraHandler;
	}

	/**
	 * Defaults to the front-facing lens.
	 */
	public static void getCameraInfo(CameraInstance cameraInstance, Context context) {
		getCameraInfo(cameraInstance, context, CameraCharacteristics.LENS_FACING_FRONT);
	}

	public static void getCameraInfo(CameraInstance cameraInstance, Context context,
									 int lensDirection) {
		cameraInstance.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

		try {
			// Takes the first camera whose facing matches and that has a stream configuration map.
			// If none qualifies, cameraId is left unchanged and cameraCharacteristics holds the
			// last camera examined.
			for(String cameraId: cameraInstance.cameraManager.getCameraIdList()) {
				cameraInstance.cameraCharacteristics = cameraInstance.cameraManager.getCameraCharacteristics(cameraId);

				if(cameraInstance.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == lensDirection) {
					cameraInstance.streamConfigurationMap = cameraInstance.cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
					if(cameraInstance.streamConfigurationMap != null) {
						cameraInstance.cameraId = cameraId;
						// The display rotation is read once here, so a later rotation of the
						// device does not update imageRotation.
						cameraInstance.imageRotation = getImageRotation(cameraInstance.cameraCharacteristics, OrientationHelper.getRotationDegrees(context));
						break;
					}
				}
			}
		}
		catch (CameraAccessException er) {
			logger.error("Camera failed to open: {}", er.getLocalizedMessage());
			throw new RuntimeException(er);
		}
	}

	/**
	 * Requires getCameraInfo to have set cameraManager and cameraId. Returns at once; the device
	 * is only available after onOpened runs on cameraHandler.
	 */
	public static void openCamera(final CameraInstance cameraInstance) {
		try {
			cameraInstance.cameraManager.openCamera(cameraInstance.cameraId,
					new CameraDevice.StateCallback() {
						@Override
						public void onOpened(CameraDevice camera) {
							cameraInstance.camera = camera;
							createCameraCaptureSession(cameraInstance);
						}

						@Override
						public void onDisconnected(CameraDevice camera) {
							if(cameraInstance != null) {
								// On disconnect or error the device given is closed. captureSession
								// and camera are not cleared.
								camera.close();
							}
						}

						@Override
						public void onError(CameraDevice camera, int error) {
							if(cameraInstance != null) {
								camera.close();
							}
						}
					},
					cameraInstance.cameraHandler);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (CameraAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reached from onOpened, so camera is already set; the session covers every surface in the
	 * list.
	 */
	protected static void createCameraCaptureSession(final CameraInstance cameraInstance) {
		try {
			cameraInstance.camera.createCaptureSession(cameraInstance.surfaces,
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							cameraInstance.captureSession = session;
							createCameraCaptureRequest(cameraInstance);
						}

						// A failed configuration starts no request; the device is closed so it
						// is not left held.
						@Override public void onConfigureFailed(CameraCaptureSession session) { cameraInstance.camera.close(); }
					}, cameraInstance.cameraHandler);
		} catch (CameraAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a preview-template request that targets each surface, with continuous-picture
	 * autofocus and auto control, and repeats it on the session; the capture callbacks ignore the
	 * results.
	 */
	protected static void createCameraCaptureRequest(CameraInstance cameraInstance) {
		try {
			CaptureRequest.Builder builder = cameraInstance.camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			for(Surface surface: cameraInstance.surfaces) {
				builder.addTarget(surface);
			}
			builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
			cameraInstance.captureSession.setRepeatingRequest(builder.build(),
					new CameraCaptureSession.CaptureCallback() {
						@Override
						public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
						}

						@Override
						public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
						}
					}, cameraInstance.cameraHandler);
		} catch (CameraAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Java's % keeps the sign of the dividend, so the back-facing case adds 360 to stay in 0..359.
	 * Front: sensor 270 with display 90 gives (270+90)%360 = 0. Back: sensor 90 with display 270
	 * gives (90-270+360)%360 = 180.
	 */
	protected static int getImageRotation(CameraCharacteristics characteristics, int rotationDegrees) {
		int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT ?
				(sensorOrientation + rotationDegrees) % 360 :
				(sensorOrientation - rotationDegrees + 360) % 360;
	}

	/**
	 * Swaps width and height for portrait and reverse portrait, so 1280x720 becomes 720x1280; any
	 * other orientation returns realSize itself.
	 */
	public static Size getOrientedSize(Context context, Size realSize) {
		int screenOrientation = OrientationHelper.getScreenOrientation(context);
		return (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ?
				new Size(realSize.getHeight(), realSize.getWidth()) : realSize;
	}
}
