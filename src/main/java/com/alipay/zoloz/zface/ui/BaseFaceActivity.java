/*
 * Hosts a scan screen. onCreate builds the presenter from the facade's current session and then
 * lets subclasses set up their views. Each resume starts the presenter on the surface view once
 * camera permission is held, and asks for it otherwise. A pause stops the presenter unless an
 * upload is under way. Going back or refusing the camera ends the run through the presenter's
 * quit, which answers the session and finishes the screen.
 */
package com.alipay.zoloz.zface.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.zoloz.toyger.face.ToygerFaceAttr;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.beans.PreviewData;
import com.alipay.zoloz.zface.beans.UploadData;
import com.alipay.zoloz.zface.presenter.ZFacePresenter;
import com.alipay.zoloz.zface.ui.util.AlertUtil;
import com.ap.drabelio.hummer.api.ZLZFacade;
import com.drabelio.builder.R;

import java.util.Map;

/**
 * Base of the face-scan screens: shows the layout, asks for the camera, runs the presenter while
 * resumed, and ends the run when the user goes back.
 */
public abstract class BaseFaceActivity extends Activity {
    public static final int ALERT_TYPE_TIMEOUT = 1;
    private static final int CAMERA_REQUEST = 1;

    protected ZFacePresenter mZFacePresenter;
    protected boolean mIsUploading;
    protected String mAppTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // The session read here is the one the last ZLZFacade.start stored; the presenter and
        // mAppTag both come from it.
        ZLZFacade.Session session = ZLZFacade.getInstance().getSession();
        // Subclasses may return their own presenter here; it exists before onInitView runs, so
        // view setup can reach it.
        mZFacePresenter = createPresenter(session);
        mAppTag = session.description.getBistoken();
        createAlertUtils(ALERT_TYPE_TIMEOUT);
        onInitView();
    }

    protected ZFacePresenter createPresenter(ZLZFacade.Session session) {
        return new ZFacePresenter(this, session);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, because the permission can be withdrawn while the screen
        // is in the background.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onHasPermissionResume();
        } else {
            // The answer arrives in onRequestPermissionsResult, which either starts the scan or
            // ends the run.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults (an interrupted request) counts as a refusal and ends the run with
        // NO_CAMERA_PERMISSION.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onHasPermissionResume();
        } else {
            quit(ZLZFacade.NO_CAMERA_PERMISSION);
        }
    }

    protected void onHasPermissionResume() {
        // startProcess zeroes the presenter's held-face count and begins the preview, so each
        // resume counts frames from zero.
        mZFacePresenter.startProcess(findViewById(R.id.zface_surface_view));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // During an upload the presenter is left running; otherwise the preview stops, and the
        // next resume starts it again.
        if (!mIsUploading) {
            mZFacePresenter.stopProcess();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole run rather than only closing the screen, so the session's callback
        // hears USER_QUIT.
        quit(ZLZFacade.USER_QUIT);
    }

    /** Ends the run with this code. */
    public void quit(String retCode) {
        // The presenter stops the preview, sends a failed response with this code to the session
        // (answered at most once) and finishes this activity.
        mZFacePresenter.quit(retCode);
    }

    protected void onInitView() {
    }

    /** A face held (upload starts) or its upload was refused. */
    public void onFrameComplete(boolean success) {
        // true when a face has held and its upload begins, false when an upload was refused;
        // onPause reads this flag.
        mIsUploading = success;
    }

    public void retryUpload() {
        // The flag is set before the upload is posted, so a pause in between does not stop the
        // presenter.
        mIsUploading = true;
        mZFacePresenter.upload();
    }

    protected abstract int getLayoutResId();

    protected abstract AlertUtil createAlertUtils(int alertType);

    public abstract String getCurrentActionName();

    public void handleFinish(boolean isSuccess) {
    }

    public void onFrameQualify(Bitmap bitmap, ToygerFaceAttr faceAttr) {
    }

    public void onSurfaceviewInit(double previewWidth, double previewHeight) {
    }

    public abstract void onEvent(int eventID, Map<String, Object> extra);

    public abstract void onFrameStateUpdate(FrameStateData dataWrapper);

    public void onPreviewFrame(PreviewData previewData) {
    }

    public abstract void onUploadSuccess(UploadData uploadData);

    public void switchToCamera1(boolean hasBeauty) {
    }

    public void releaseCameraView() {
    }

    public abstract void retry(int code);

    public abstract void showFrame();
}
