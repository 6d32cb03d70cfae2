package com.veldenia.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldenia.vvutils.R;

/**
 * Preview frames arrive in a single buffer that is handed back after each frame.
 */
public class CameraFragment extends CameraBaseFragment implements Camera.PreviewCallback {

	private static final int DEFAULT_WIDTH = 720;
	private static final int DEFAULT_HEIGHT = 480;

	private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private static final String[] PERMS = new String[] { Manifest.permission.CAMERA };

	// internal copy of cameraFacing so we can access it from getCameraFacing
	protected int _cameraFacing = DEFAULT_CAMERA_FACING;

	protected CameraPreview _preview;
	protected Camera.Parameters _params;
	protected CameraFactory.CameraInstance _camera;
	protected byte[] _previewBuffer;


	public int getCameraFacing() { return _cameraFacing; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_camera, container, false);
	}

	/**
	 * Runs on the worker thread. Without permission it only requests it, and no camera is opened
	 * on this call.
	 */
	@Override
	protected void startCamera() {
		// check permission
		if(hasPermissions(getPermissionGrantResults(PERMS))) {
			try {
				super.startCamera();

				// get the camera
				_camera = CameraFactory.getCameraInstance(getActivity(), getCameraFacing(), DEFAULT_WIDTH, DEFAULT_HEIGHT);

				// get buffer for preview callbacks then connect the buffer and the callback to the camera
				_previewBuffer = CameraFactory.makePreviewCallbackBuffer(_camera.camera);
				// The buffer is sized from the preview size already set, so it must be created
				// after getCameraInstance.
				_camera.camera.addCallbackBuffer(_previewBuffer);
				_camera.camera.setPreviewCallbackWithBuffer(CameraFragment.this);

				// start the camera
				_camera.camera.startPreview();

				// get camera params
				_params = _camera.camera.getParameters();

				// send in the surfaces and the actual preview size on the UI thread
				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						// _camera can already be null if stopCamera ran before this UI runnable.
						if(_camera != null) {
							setupViews();
						}
					}
				});
			}
			catch(RuntimeException ex) {
				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						new AlertDialog.Builder(getActivity()).setTitle(ex.getClass().getSimpleName()).setMessage(ex.getMessage()).setPositiveButton(android.R.string.ok, null).create().show();
					}
				});
			}
		}
		else {
			// throw up the request dialog
			ActivityCompat.requestPermissions(getActivity(), PERMS, 0);
		}
	}

	int[] getPermissionGrantResults(String[] perms) {
		int[] grants = new int[perms.length];
		for(int f = 0; f < perms.length; f++) {
			grants[f] = ContextCompat.checkSelfPermission(getActivity(), perms[f]);
		}
		return grants;
	}

	/**
	 * An empty array counts as granted.
	 */
	boolean hasPermissions(int[] grantResults){
		boolean ok = true;
		for(int result: grantResults) ok &= result == PackageManager.PERMISSION_GRANTED;
		return ok;
	}

	protected void setupViews() {
		// setup camera surface view
		_preview.setCamera(_camera.camera, _camera.info);

		// set the aspect ratio of the window to the size given screen orientation
		ViewGroup.LayoutParams lparams = CameraFactory.makeAspectRatioParams(getOrientedSize(), _preview.getWidth(), _preview.getHeight());

		// adjust camera to match (and center)
		_preview.getLayoutParams().height = lparams.height;
		_preview.getLayoutParams().width = lparams.width;
	}

	protected Camera.Size getOrientedSize() {
		return CameraFactory.getOrientedPreviewSize(getActivity(), _camera.camera);
	}

	// allow access too subviews in case anyone wants to put stuff on top of video
	protected ViewGroup.LayoutParams getCameraLayoutParams() {
		return _preview.getLayoutParams();
	}

	// for flipping back camera in graphics
	protected Matrix getCameraOverlayMatrix() {
		Camera.Size size = getOrientedSize();
		ViewGroup.LayoutParams lparams = getCameraLayoutParams();

		// flip/invert the x axis
		Matrix matrix = new Matrix();
		// A negative x scale mirrors the overlay, and the translate brings it back into view.
		// Example: with a width of 1080, x=0 maps to 1080.
		matrix.setScale(-(float)lparams.width / size.width, (float)lparams.height / size.height);
		matrix.postTranslate(lparams.width, 0);
		return matrix;
	}

	@Override
	protected void asyncStopCamera() {
		// disconnect preview from camera - on ui thread
		_preview.setCamera(null, null);
		super.asyncStopCamera();
	}

	@Override
	protected void stopCamera() {
		if(_camera != null) {
			_camera.camera.stopPreview();
			_camera.camera.release();
			// The null checks in the UI runnable and onPreviewFrame rely on this reset.
			_camera = null;
			_params = null;
			_previewBuffer = null;
		}
		super.stopCamera();
	}

	@Override
	public void onResume() {
		// super.onResume only posts the start. _preview is assigned here, before the UI runnable
		// that calls setupViews can run.
		super.onResume();

		// get preview display
		_preview = getView().findViewById(R.id.camera_view);
	}

	@Override public void onPreviewFrame(byte[] data, Camera camera) {
		// re-add this buffer
		if(_camera != null) {
			// Without re-adding the buffer, no further frames are delivered. Frame data is not
			// read.
			_camera.camera.addCallbackBuffer(_previewBuffer);
		}
	}
}
