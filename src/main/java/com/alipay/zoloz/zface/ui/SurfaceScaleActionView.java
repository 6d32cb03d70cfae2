/*
 * Zooms the camera surface view according to each frame's iodUi value: 0 gives 1.05, 1 gives 1.1,
 * -1 or 2 gives 1, and any other value is only logged. lastScale records the factor last applied,
 * so the scale is set only when it changes. innerInitView must run before onFrameStateUpdate,
 * since it finds the surface view and sets the starting scale.
 */
package com.alipay.zoloz.zface.ui;

import android.view.View;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.group.ZFaceGroupActivity;
import com.drabelio.builder.R;

import java.util.Map;

public class SurfaceScaleActionView extends LivenessActionView {

    private View mSurfaceView;
    public static final float bigFactor = 1.1f;
    public static final float defaultFactor = 1.05f;
    public static final int smallFactor = 1;
    /**
     * Starts at 1.05, the scale innerInitView applies.
     * The exact != checks hold because lastScale is only ever assigned these same constants.
     */
    public float lastScale = defaultFactor;

    @Override
    public void innerInitView(ZFaceGroupActivity activityFullScreen) {
        mSurfaceView = activityFullScreen.findViewById(R.id.zface_surface_view);
        mSurfaceView.setScaleX(defaultFactor);
        mSurfaceView.setScaleY(defaultFactor);
        // The pivot is placed at the view's centre as sized at this call, so scaling grows from
        // the middle.
        mSurfaceView.setPivotX(mSurfaceView.getWidth()/2f);
        mSurfaceView.setPivotY(mSurfaceView.getHeight()/2f);

    }

    @Override
    public void onFrameStateUpdate(FrameStateData dataWrapper) {

        // For example, after the starting 1.05 a frame with iodUi 1 sets 1.1, and further frames
        // with 1 leave the view alone until the value changes.
        int iodui = dataWrapper.tgFaceState.iodUi;
        switch (iodui) {
            case 0: {
                if (lastScale != defaultFactor) {
                    mSurfaceView.setScaleX(defaultFactor);
                    mSurfaceView.setScaleY(defaultFactor);
                    lastScale = defaultFactor;
                }
            }
            break;
            case -1:
            case 2:{
                // smallFactor is an int but is widened to 1.0f here, so this check works the same
                // way as the float ones.
                if (lastScale != smallFactor) {
                    mSurfaceView.setScaleX(smallFactor);
                    mSurfaceView.setScaleY(smallFactor);
                    lastScale = smallFactor;
                }
            }
            break;
            case 1: {
                if (lastScale != bigFactor) {
                    mSurfaceView.setScaleX(bigFactor);
                    mSurfaceView.setScaleY(bigFactor);
                    lastScale = bigFactor;
                }
            }
            break;
            default:
                // An unknown value leaves the scale as it was.
                BioLog.d("TAG", "error iodui: ");
                break;
        }
    }

    @Override
    public void onEvent(int eventID, Map<String, Object> extra) {

    }

}
