/*
 * Runs camera start and stop on a worker HandlerThread that is created on each resume, so
 * subclasses can do blocking camera work off the UI thread. onResume creates the thread and posts
 * startCamera; onPause posts stopCamera and then joins the thread.
 */
package com.veldenia.video;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.Fragment;

abstract public class CameraBaseFragment extends Fragment{

	protected Handler _workerHandler;
	protected HandlerThread _workerThread;

	@Override
	public void onResume() {
		super.onResume();
		asyncStartCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		asyncStopCamera();
		try {
			_workerThread.join();
		} catch (InterruptedException e) {}
	}

	protected void startCamera() { }

	protected void asyncStartCamera() {
		try {
			_workerThread = new HandlerThread(getClass().getSimpleName() + "Worker");
			_workerThread.start();
			_workerHandler = new Handler(_workerThread.getLooper());
			_workerHandler.post(new Runnable() {
				@Override
				public void run() {
					startCamera();
				}
			});
		}
		catch(Exception ex) {
			// just show prompt here
			new AlertDialog.Builder(getActivity()).setTitle(ex.getClass().getSimpleName()).setMessage(ex.getMessage()).
					setPositiveButton(android.R.string.ok, null).create().show();
		}
	}

	protected void asyncStopCamera() {
		_workerHandler.post(new Runnable() {
			@Override public void run() {
				stopCamera();
			}
		});
	}

	/**
	 * Drops queued posts and quits the looper, which lets the worker thread end so the join in
	 * onPause returns; overrides must call this.
	 */
	protected void stopCamera() {
		_workerHandler.removeCallbacksAndMessages(null);
		_workerHandler.getLooper().quit();
	}
}
