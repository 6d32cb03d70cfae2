/*
 * Runs a face-capture screen whose prompt text, back button and timeout are driven by a
 * GarfieldAnimationUtils built in onInitView from the presenter's remote config. Its callbacks,
 * wrapped in a ProxyGarfieldAnimationListener, change the scene text between scan, no-face,
 * processing and success prompts, reveal the back button, and on timeout stop the presenter and
 * raise the timeout alert. Presenter callbacks feed back into the helper: each completed frame
 * calls updateDetectFace, and an upload success plays the success animation before a BioResponse
 * is sent and the activity finishes. onInitView relies on createAlertUtils having already set
 * mAlertUtil, because it hands that alert helper the animation helper.
 */
package com.alipay.zoloz.zface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.security.bio.api.BioResponse;
import com.alipay.mobile.security.bio.service.BioUploadResult;
import com.alipay.zoloz.hardware.camera.preview.CameraTextureRender;
import com.alipay.zoloz.hardware.camera.widget.gl.CameraGLSurfaceView;
import com.alipay.zoloz.toyger.R2;
import com.alipay.zoloz.toyger.face.ToygerFaceAttr;
import com.alipay.zoloz.zface.beans.FaceRemoteConfig;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.beans.PreviewData;
import com.alipay.zoloz.zface.beans.UploadData;
import com.alipay.zoloz.zface.ui.util.AlertUtil;
import com.alipay.zoloz.zface.ui.utils.AnimationCallback;
import com.alipay.zoloz.zface.ui.utils.GarfieldAlertUtils;
import com.alipay.zoloz.zface.ui.utils.GarfieldAnimationUtils;
import com.alipay.zoloz.zface.ui.utils.ProxyGarfieldAnimationListener;
import com.drabelio.builder.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 加菲UI展示
 */
public class GarfieldActivity extends BaseFaceActivity implements AlertUtil.AlertClickEvents {

    private View mBackBtn;
    private View mMaskView;
    private GarfieldAnimationUtils mGarfieldAnimationUtils;
    private View mRootView;
    private TextView mGarfieldScene;
    /**
     * Scene text from the remote face tips, or null without a remote config; onStart then shows
     * the default scan prompt instead.
     */
    private String mSceneText;
    private CameraGLSurfaceView mCameraSurfaceView;


    private ProxyGarfieldAnimationListener mProxyGarfieldAnimationListener;
    private GarfieldAlertUtils mAlertUtil;
    private final String TAG = "Garfield";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force when the base class builds
        // the window and layout.
        setTheme(R.style.FaceTranslucentNoAnimationTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHasPermissionResume() {
        super.onHasPermissionResume();
        // Each resume with the permission granted restarts the animation from its initial state.
        mGarfieldAnimationUtils.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An upload in progress keeps the animation alive across a pause, since onUploadSuccess
        // later drives it to its success state.
        if (!mIsUploading) {
            mGarfieldAnimationUtils.cancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_garfield;
    }

    @Override
    protected AlertUtil createAlertUtils(int alertType) {
        // The GarfieldAlertUtils is kept in mAlertUtil because the timeout listener and onInitView
        // use it directly, not only through the base class.
        mAlertUtil = new GarfieldAlertUtils(this, this, alertType);
        return mAlertUtil;
    }

    @Override
    public String getCurrentActionName() {
        return null;
    }


    @Override
    protected void onInitView() {
        super.onInitView();
        mRootView = findViewById(R.id.garfield_layout_all_view);
        mCameraSurfaceView = findViewById(R.id.zface_surface_view);
        Resources resources = getResources();
        int cornerSize = resources.getDimensionPixelSize(R.dimen.zface_garfield_dialog_corner);
        // Rounds the camera preview's corners by the pixel size of the
        // zface_garfield_dialog_corner dimension.
        mCameraSurfaceView.setCornerSize(cornerSize);
        mMaskView = findViewById(R.id.garfield_root_view);
        mGarfieldScene = findViewById(R.id.garfield_scene_text);
        mSceneText = mZFacePresenter.getRemoteConfig() != null ? mZFacePresenter.getRemoteConfig().getFaceTips().sceneText : null;
        mBackBtn = findViewById(R.id.garfield_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.garfield_mask_view).setBackground(R2.drawable.garfield_face_bg());
        mBackBtn.setBackground(R2.drawable.garfield_x_bg());
        // The times default to those of a plain Coll (a 20 s timeout). They are replaced only when
        // the remote config and its coll section are both present.
        int timeOut = 20;
        FaceRemoteConfig.Coll coll = new FaceRemoteConfig.Coll();
        if (mZFacePresenter != null) {
            FaceRemoteConfig remoteConfig = mZFacePresenter.getRemoteConfig();
            if (remoteConfig != null && remoteConfig.getColl() != null) {
                coll = remoteConfig.getColl();
                timeOut = coll.getTime();
            }
        }
        // The start times are converted from milliseconds to whole seconds by integer division, so
        // 3500 becomes 3 and anything under 1000 becomes 0.
        int liftPhoneTime = coll.getLift_phone_start_time() / 1000;
        int backBtnTime = coll.getQuit_button_start_time() / 1000;

        mGarfieldAnimationUtils = new GarfieldAnimationUtils(this, mRootView, liftPhoneTime, backBtnTime, timeOut);
        mProxyGarfieldAnimationListener = new ProxyGarfieldAnimationListener(this, new GarfieldAnimationUtils.TimeOutListener() {
            @Override
            public void onTimeOut() {
                // The presenter's process is stopped first, then the timeout alert is shown
                // through the GarfieldAlertUtils from createAlertUtils.
                mZFacePresenter.stopProcess();
                mAlertUtil.alertTimeOut();
            }

            @Override
            public void onNoFace() {
                if (mGarfieldScene != null) {
                    mGarfieldScene.setText(R2.string.zface_garfield_show_face());
                }
            }

            @Override
            public void onShowQuit() {
                if (mBackBtn != null) {
                    mBackBtn.setVisibility(View.VISIBLE);
                    // Remembered so that a later onStart, after a reset or retry, shows the quit
                    // button again at once.
                    isNeedShowBtn = true;
                }
            }

            @Override
            public void onStart() {
                if (mGarfieldScene != null) {
                    if (!TextUtils.isEmpty(mSceneText)) {
                        mGarfieldScene.setText(mSceneText);
                    } else {
                        mGarfieldScene.setText(R2.string.zface_garfield_scan_face());
                    }
                }
                // Re-shows the back button only if onShowQuit has fired before, so a restart does
                // not hide a button the user has already been given.
                if (isNeedShowBtn && mBackBtn != null) {
                    mBackBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProcessing() {
                // INVISIBLE rather than GONE keeps the button's layout space, so the prompt text
                // does not shift while processing.
                mBackBtn.setVisibility(View.INVISIBLE);
                mGarfieldScene.setText(R2.string.zface_processing());
            }

            @Override
            public void onSuccess() {
                mBackBtn.setVisibility(View.INVISIBLE);
                mGarfieldScene.setText("");
            }
        });
        mGarfieldAnimationUtils.setTimeOutListener(mProxyGarfieldAnimationListener);
        mAlertUtil.setUtils(mGarfieldAnimationUtils);
    }

    /**
     * Starts false and is only set to true by onShowQuit; nothing here clears it.
     */
    private boolean isNeedShowBtn = false;

    @Override
    public void handleFinish(boolean isSuccess) {

    }


    @Override
    public void onFrameQualify(Bitmap bitmap, ToygerFaceAttr faceAttr) {

    }

    @Override
    public void onSurfaceviewInit(double previewWidth, double previewHeight) {

    }

    @Override
    public void onEvent(int eventID, Map<String, Object> extra) {

    }

    @Override
    public void onFrameStateUpdate(FrameStateData dataWrapper) {

    }

    @Override
    public void onPreviewFrame(PreviewData previewData) {

    }

    @Override
    public void onFrameComplete(boolean success) {
        super.onFrameComplete(success);
        // After the base class has handled the frame, the animation helper is moved on through
        // updateDetectFace.
        mGarfieldAnimationUtils.updateDetectFace();

    }

    @Override
    public void onUploadSuccess(final UploadData uploadData) {
        // Posted to the UI thread because the animation, the views and finish() must be touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The response is built only once the success animation calls back, so the screen
                // finishes after that animation instead of cutting it short.
                mGarfieldAnimationUtils.updateUploadSuccess(new AnimationCallback() {
                    @Override
                    public void onCallback() {
                        BioResponse response = new BioResponse();
                        response.setSuccess(true);
                        // The token comes from the presenter's BioAppDescription, the sub-code and
                        // message from the upload result, and the raw upload data goes under
                        // "upload_response" in the extension map.
                        response.setToken(mZFacePresenter.getBioAppDescription().getBistoken());
                        BioUploadResult bioUploadResult = uploadData.getBioUploadResult();
                        response.subCode = bioUploadResult.subCode;
                        response.subMsg = bioUploadResult.subMsg;
                        response.setResultMessage(bioUploadResult.subMsg);
                        response.setResult(500);
                        response.setTag(mAppTag);
                        Map<String, String> map = new HashMap<>();
                        map.put("upload_response", uploadData.getOriginalData());
                        response.setExt(map);
                        mZFacePresenter.sendResponse(response);
                        finish();
                    }
                });
            }
        });

    }

    @Override
    public void switchToCamera1(boolean hasBeauty) {

    }

    @Override
    public void releaseCameraView() {

    }

    @Override
    public void retry(int code) {
        // The root view is shown in every case, but the animation reset and the presenter retry
        // happen only when a presenter exists.
        visibleView(View.VISIBLE);
        if (mZFacePresenter != null) {
            mGarfieldAnimationUtils.reset();
            mZFacePresenter.retry(code);
        }
    }

    @Override
    public void showFrame() {
        // Cancels the animation before hiding the root view.
        mGarfieldAnimationUtils.cancel();
        visibleView(View.INVISIBLE);
    }

    @Override
    public void retryUpload() {
        super.retryUpload();
        visibleView(View.VISIBLE);
        // After the base class retries the upload, the view is shown again and the animation goes
        // back to face detection.
        mGarfieldAnimationUtils.updateDetectFace();
    }

    void visibleView(int visible) {
        // ANIMRATION is a static field of CameraTextureRender, so each call changes it for every
        // user of that class, not only this screen.
        CameraTextureRender.ANIMRATION = 0.0001f;
        if (mRootView != null) {
            mRootView.setVisibility(visible);
        }
    }

    @Override
    protected void onDestroy() {
        if (mProxyGarfieldAnimationListener != null) {
            // The proxy is destroyed and the helper's listener cleared before the helper itself is
            // destroyed, so no callback goes through the proxy into this activity during teardown.
            mProxyGarfieldAnimationListener.destroy();
        }
        if (mGarfieldAnimationUtils != null) {
            mGarfieldAnimationUtils.setTimeOutListener(null);
            mGarfieldAnimationUtils.onDestroy();
        }
        super.onDestroy();
    }
}
