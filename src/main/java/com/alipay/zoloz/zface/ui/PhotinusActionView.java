/*
 * Drives a full-screen colour background for a liveness action: changeColor paints the full
 * background and the circle frame with one colour, passing white as the default to
 * ObjectUtil.getColor. Each frame update refreshes the top tips unless uiDesState is 1, and turns
 * both views white when no face is present. The four colour events are passed to the presenter,
 * which must be a ZFaceGroupPresenter, while every other event is ignored.
 */
package com.alipay.zoloz.zface.ui;

import android.graphics.Color;
import android.view.View;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.group.ZFaceGroupActivity;
import com.alipay.zoloz.zface.group.ZFaceGroupPresenter;
import com.alipay.drabelio.zface.utils.ObjectUtil;
import com.drabelio.builder.R;

import java.util.Map;

public class PhotinusActionView extends LivenessActionView {

    private View mFullBg;
    private View mCircleFramelayout;

    @Override
    public void innerInitView(ZFaceGroupActivity activityFullScreen) {
        // Both views may be absent from the layout; every later paint checks both and does nothing
        // if either is null.
        mFullBg = activityFullScreen.findViewById(R.id.full_bg);
        mCircleFramelayout = activityFullScreen.findViewById(R.id.zface_circle_framelayout);
    }

    @Override
    public void onFrameStateUpdate(FrameStateData dataWrapper) {
        if (dataWrapper.uiDesState != 1) {
            mGroupActivity.setZfaceTopTips(dataWrapper);
        }
        if (!dataWrapper.tgFaceState.hasFace) {
            if (mFullBg != null && mCircleFramelayout != null) {
                mFullBg.setBackgroundColor(Color.WHITE);
                mCircleFramelayout.setBackgroundColor(Color.WHITE);
            }
        }
    }


    @Override
    public void onEvent(int eventID, Map<String, Object> extra) {
        BioLog.d("TAG", "route|onEvent:" + eventID);
        switch (eventID) {
            case ZFaceGroupPresenter.EVENT_COLOR_FAIL:
            case ZFaceGroupPresenter.EVENT_COLOR_DONE:
            case ZFaceGroupPresenter.EVENT_COLOR_NEXT:
            case ZFaceGroupPresenter.EVENT_COLOR_START: {
                // The cast throws ClassCastException unless the group activity's presenter is a
                // ZFaceGroupPresenter.
                ZFaceGroupPresenter groupPresenter = (ZFaceGroupPresenter) mZFacePresenter;
                groupPresenter.handleEvent(eventID, extra);
                break;
            }
        }
    }

    @Override
    public void changeColor(String color) {
        if (mFullBg != null && mCircleFramelayout != null) {
            int colorInt = ObjectUtil.getColor(color,Color.WHITE);
            mFullBg.setBackgroundColor(colorInt);
            mCircleFramelayout.setBackgroundColor(colorInt);
        }
    }
}
