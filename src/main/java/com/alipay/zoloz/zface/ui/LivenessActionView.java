/*
 * Base of a liveness action's view. initView stores the group activity and presenter in the
 * protected fields before innerInitView runs, so subclasses can use both from setup onward. Frame
 * states and events arrive through the abstract methods, and changeColor does nothing unless it is
 * overridden.
 */
package com.alipay.zoloz.zface.ui;

import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.group.ZFaceGroupActivity;
import com.alipay.zoloz.zface.presenter.ZFacePresenter;

import java.util.Map;

/** One liveness action's part of the group screen: told of each frame, event and colour. */
public abstract class LivenessActionView {
    protected ZFaceGroupActivity mGroupActivity;
    protected ZFacePresenter mZFacePresenter;

    public void initView(ZFaceGroupActivity activity, ZFacePresenter presenter) {
        mGroupActivity = activity;
        mZFacePresenter = presenter;
        innerInitView(activity);
    }

    public abstract void innerInitView(ZFaceGroupActivity activityFullScreen);

    public abstract void onFrameStateUpdate(FrameStateData dataWrapper);

    public abstract void onEvent(int eventID, Map<String, Object> extra);

    public void changeColor(String color) {
    }
}
