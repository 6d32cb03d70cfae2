/*
 * Runs face liveness checks on camera frames through an external authenticator and reports
 * progress in a Bundle. The first frame starts a background thread that builds the authenticator
 * and image descriptor, and each frame before it finishes gets an INIT status. Once it has started
 * the authenticator, each frame is passed to it and its recognizer state is copied into one shared
 * Bundle. Any exception is recorded as an error, after which analyze returns null. stop releases
 * the authenticator and resets the task, but it does not clear a recorded error.
 */
package com.qualevik.sdk.face.liveness;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.smma;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SensoryFaceRecognizer {

	/**
	 * Reused and returned by reference on every call, so keys from earlier frames stay until
	 * overwritten.
	 */
	private final Bundle results = new Bundle();
	private final Context context;
	private final int imageFormat;

	private State state = State.NONE;
	/**
	 * Counts frames handed to the authenticator since construction or the last stop.
	 */
	private int frameCount;

	private FutureTask task;
	private MultiAuthenticator authenticator;
	private ImageDescriptor imageDescriptor;

	private enum State {
		NONE,
		INIT,
		START,
		TRACKING,
		ANALYZING,
		DONE
	}

	public static final String STATUS_STATE = "status.state";
	public static final String STATUS_FACE = "status.face";
	public static final String STATUS_LIGHT = "status.light";
	public static final String STATUS_FRAMES = "status.frames";
	public static final String STATUS_LIVENESS = "status.liveness";
	public static final String STATUS_SPOOF = "status.spoof";
	public static final String STATUS_SCORE = "status.score";
	public static final String RESULT_MESSAGE = "result.message";
	public static final String RESULT_ERROR = "result.error";

	public SensoryFaceRecognizer(Context context, int imageFormat) {
		this.context = context;
		this.imageFormat = imageFormat;
		this.frameCount = 0;
	}

	/**
	 * Holds the lock for the whole frame so processing and stop never interleave.
	 */
	public Bundle analyze(byte[] data, int width, int height, Bundle options) {

		synchronized (this) {
			if (results.getString(RESULT_ERROR) == null) {
				try {
					processFrame(data, width, height, options);
				} catch (Exception e) {
					results.putString(RESULT_ERROR, e.getLocalizedMessage());
					results.putString(RESULT_MESSAGE, e.getLocalizedMessage());
				}
			} else {
				return null;
			}
		}
		return results;
	}

	/**
	 * Nulling the fields lets the next analyze call start a new task with that call's width,
	 * height and options.
	 */
	public synchronized void stop() {

		if (authenticator != null) {
			if (authenticator.isStarted()) {
				authenticator.stop();
			}
			authenticator.delete();
		}
		authenticator = null;

		if (imageDescriptor != null) {
			imageDescriptor.delete();
		}
		imageDescriptor = null;

		if (task != null) {
			task.cancel(true);
		}
		task = null;

		state = State.NONE;
		frameCount = 0;
	}

	/**
	 * Runs on its own thread and sets the outer authenticator and imageDescriptor without taking
	 * the lock; processFrame reads them only after the task reports done.
	 */
	private class RecognizerTask implements Callable {

		int width;
		int height;
		Bundle options;

		public RecognizerTask(int width, int height, Bundle options) {
			this.width = width;
			this.height = height;
			this.options = options;
		}

		@Override
		public Boolean call() throws Exception {

			final AuthParams params = new AuthParams(context);
			params.setModes(2);
			params.setLivenessType(1);
			params.setLivenessSecurityLevel(options.getInt("liveness.settings.security", 3));
			params.setSecurityLevel(1);
			params.setEyesOpenDetection(options.getBoolean("liveness.settings.eyes.open", false));
			params.setEyesOpenSecurityLevel(options.getInt("liveness.settings.eyes.security", 2));
			params.setTimeoutMS(30000);
			params.setLogDir(new File(""));
			params.setAuthStatePath(new File(""));

			Log.i("DAON", "Liveness: Version: " + params.getSmmaVersion());
			Log.i("DAON", "Liveness: Params: " + options);

			// For example, 640x480 passes, while 640x482 throws; the failure comes back through
			// task.get as ExecutionException and analyze records it as the error.
			if (width % 2 != 0 || height % 3 != 0) {
				throw new Exception("Incorrect image format: width % 2 == 0 && height % 3 == 0");
			}

			// The descriptor takes height before width.
			imageDescriptor = new ImageDescriptor(height, width, imageFormat, false, 11);
			authenticator = params.makeRecognizer();
			// A false result is final: the finished task is kept, so every later frame reports
			// INIT until stop.
			if (authenticator == null) {
				return false;
			}

			if (!authenticator.isStarted()) {
				authenticator.start();
				return true;
			}

			return false;
		}
	}

	/**
	 * Only the first call's width, height and options reach the task. Returns false without
	 * blocking while the task runs, and true only if it finished with true.
	 */
	private boolean ensureInitialized(int width, int height, Bundle options) throws InterruptedException, ExecutionException {

		if (task == null) {
			task = new FutureTask<>(new RecognizerTask(width, height, options));
			Thread thread = new Thread(task);
			thread.start();
		}
		if (task.isDone()) {
			return (Boolean) task.get();
		} else {
			return false;
		}
	}

	private void processFrame(byte[] data, int width, int height, Bundle options) throws InterruptedException, ExecutionException {

		// Process liveness
		if (ensureInitialized(width, height, options)) {
			// Overwritten below whenever the authenticator returns a state.
			results.putInt(STATUS_STATE, State.START.ordinal());
			authenticator.processData(2, smma.makeImageContainer(System.currentTimeMillis(), data, imageDescriptor));
			frameCount++;
			FaceRecognizerState status = authenticator.getFaceRecognizerState();
			if (status != null) {
				final int faceStatus = status.getFaceStatus();
				// A face status of 1 gives ANALYZING, and any other value gives TRACKING.
				if (faceStatus != 1) {
					results.putInt(STATUS_STATE, State.TRACKING.ordinal());
				} else {
					results.putInt(STATUS_STATE, State.ANALYZING.ordinal());
				}
				results.putInt(STATUS_FACE, faceStatus);
				results.putInt(STATUS_LIGHT, status.getLightStatus());
				results.putInt(STATUS_FRAMES, frameCount);
				// The spoof flag is set when the liveness result is 0, and the score holds that
				// same result as a float.
				results.putBoolean(STATUS_SPOOF, status.getLivenessResult() == 0);
				results.putFloat(STATUS_SCORE, status.getLivenessResult());

				// Process successful liveness
				if (status.getLivenessResult() == 1) {
					results.putBoolean(STATUS_LIVENESS, true);
					results.putInt(STATUS_STATE, State.DONE.ordinal());
				} else {
					results.putBoolean(STATUS_LIVENESS, false);
				}
			}
		} else {
			// Placeholder values while the authenticator is not ready.
			results.putBoolean(STATUS_LIVENESS, false);
			results.putInt(STATUS_FACE, 3);
			results.putInt(STATUS_LIGHT, 3);
			results.putBoolean(STATUS_SPOOF, false);
			results.putInt(STATUS_STATE, State.INIT.ordinal());
		}

	}
}
