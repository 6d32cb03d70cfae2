/*
 * The colour-flash scan screen, a BaseFaceActivity that passes each frame-state update, event and
 * colour change on to two action views: one that scales the preview and one that flashes colours.
 * onInitView sets both views up with the presenter, which createPresenter supplies as a
 * ZFaceGroupPresenter. When an upload succeeds, the screen builds a success BioResponse, sends it
 * through the presenter and then finishes.
 */
package com.alipay.zoloz.zface.group;

import android.widget.TextView;

import com.alipay.zoloz.toyger.R2;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.beans.UploadData;
import com.alipay.zoloz.zface.presenter.ZFacePresenter;
import com.alipay.zoloz.zface.ui.BaseFaceActivity;
import com.alipay.zoloz.zface.ui.LivenessActionView;
import com.alipay.zoloz.zface.ui.PhotinusActionView;
import com.alipay.zoloz.zface.ui.SurfaceScaleActionView;
import com.alipay.zoloz.zface.ui.util.AlertUtil;
import com.alipay.mobile.security.bio.api.BioResponse;
import com.ap.drabelio.hummer.api.ZLZFacade;
import com.drabelio.builder.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The colour-flash scan screen: the preview zooms by the face's distance, the background shows
 * the run's colours, and the top tip follows the face.
 */
public class ZFaceGroupActivity extends BaseFaceActivity implements AlertUtil.AlertClickEvents {
    /**
     * The list order is fixed, so the scaling view always gets each update before the colour-flash
     * view.
     */
    private final List<LivenessActionView> mActionViews =
            Arrays.asList(new SurfaceScaleActionView(), new PhotinusActionView());

    @Override
    protected ZFacePresenter createPresenter(ZLZFacade.Session session) {
        return new ZFaceGroupPresenter(this, session);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_zface_group;
    }

    @Override
    protected AlertUtil createAlertUtils(int alertType) {
        return new AlertUtil(this, this, alertType);
    }

    @Override
    public String getCurrentActionName() {
        return "photinus";
    }

    @Override
    protected void onInitView() {
        for (LivenessActionView view : mActionViews) view.initView(this, mZFacePresenter);
    }

    public void setZfaceTopTips(FrameStateData data) {
        TextView tips = findViewById(R.id.zface_top_tips);
        // Shows the scan prompt when the frame has a face and the show-face prompt when it does
        // not.
        tips.setText(data.tgFaceState.hasFace ? R2.string.zface_garfield_scan_face() : R2.string.zface_garfield_show_face());
    }

    public void changeColor(String color) {
        for (LivenessActionView view : mActionViews) view.changeColor(color);
    }

    @Override
    public void onFrameStateUpdate(FrameStateData dataWrapper) {
        for (LivenessActionView view : mActionViews) view.onFrameStateUpdate(dataWrapper);
    }

    @Override
    public void onEvent(int eventID, Map<String, Object> extra) {
        for (LivenessActionView view : mActionViews) view.onEvent(eventID, extra);
    }

    @Override
    public void onUploadSuccess(UploadData uploadData) {
        BioResponse response = new BioResponse();
        response.setSuccess(true);
        // The token is the bistoken the run was issued with, taken from the presenter's app
        // description; subCode and subMsg are copied from the server's parsed answer.
        response.setToken(mZFacePresenter.getBioAppDescription().getBistoken());
        response.subCode = uploadData.getBioUploadResult().subCode;
        response.subMsg = uploadData.getBioUploadResult().subMsg;
        response.setTag(mAppTag);
        mZFacePresenter.sendResponse(response);
        // The response is sent through the presenter before finish closes the screen.
        finish();
    }

    @Override
    public void retry(int code) {
        // Retrying is left entirely to the presenter, which gets the alert's code.
        mZFacePresenter.retry(code);
    }

    @Override
    public void showFrame() {
    }
}
