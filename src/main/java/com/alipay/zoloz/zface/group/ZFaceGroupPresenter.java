package com.alipay.zoloz.zface.group;

import com.alipay.zoloz.zface.beans.FrameStateData;
import com.alipay.zoloz.zface.beans.PreviewData;
import com.alipay.zoloz.zface.presenter.ZFacePresenter;
import com.ap.drabelio.hummer.api.ZLZFacade;

import java.util.Collections;
import java.util.Map;

/**
 * The colour-flash run: once a face holds, the screen shows each colour of the config in turn,
 * one frame with the face a colour; the face uploads after the last one. A frame without a face
 * during the colours starts the scan again.
 */
public class ZFaceGroupPresenter extends ZFacePresenter {
    public static final int EVENT_COLOR_START = -10;
    public static final int EVENT_COLOR_NEXT = -11;
    public static final int EVENT_COLOR_DONE = -15;
    public static final int EVENT_COLOR_FAIL = -16;

    private final ZFaceGroupActivity mGroupActivity;
    /** The colour showing, or -1 before the colours. */
    private int mColor = -1;

    public ZFaceGroupPresenter(ZFaceGroupActivity activity, ZLZFacade.Session session) {
        super(activity, session);
        mGroupActivity = activity;
    }

    @Override
    protected void onFaceState(PreviewData frame, FrameStateData state) {
        if (mColor < 0) {
            super.onFaceState(frame, state);
        } else if (!state.tgFaceState.hasFace) {
            mActivity.onEvent(EVENT_COLOR_FAIL, null);
        } else if (mColor + 1 < getRemoteConfig().colors.length) {
            mActivity.onEvent(EVENT_COLOR_NEXT, color(mColor + 1));
        } else {
            mBestFrame = frame;
            mActivity.onEvent(EVENT_COLOR_DONE, null);
        }
    }

    /** A face held: the colours start instead of the upload. */
    @Override
    public void upload() {
        if (mColor < 0 && getRemoteConfig().colors.length > 0) {
            retry(0);
            mActivity.onEvent(EVENT_COLOR_START, color(0));
        } else {
            super.upload();
        }
    }

    @Override
    public void retry(int code) {
        mColor = -1;
        super.retry(code);
    }

    private Map<String, Object> color(int index) {
        return Collections.<String, Object>singletonMap("color", getRemoteConfig().colors[index]);
    }

    public void handleEvent(int eventId, Map<String, Object> extra) {
        switch (eventId) {
            case EVENT_COLOR_START:
            case EVENT_COLOR_NEXT:
                mColor++;
                mGroupActivity.changeColor((String) extra.get("color"));
                break;
            case EVENT_COLOR_DONE:
                stopProcess();
                mGroupActivity.changeColor("#FFFFFF");
                super.upload();
                break;
            case EVENT_COLOR_FAIL:
                mGroupActivity.changeColor("#FFFFFF");
                retry(eventId);
                break;
        }
    }
}
