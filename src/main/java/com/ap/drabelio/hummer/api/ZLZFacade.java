package com.ap.drabelio.hummer.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alipay.mobile.security.bio.api.BioAppDescription;
import com.alipay.mobile.security.bio.api.BioResponse;
import com.alipay.zoloz.zface.beans.FaceRemoteConfig;
import com.alipay.zoloz.zface.group.ZFaceGroupActivity;
import com.alipay.zoloz.zface.ui.GarfieldActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Entry of the eKYC face scan: the device's meta info, and a run of the scan screen. */
public class ZLZFacade {
    public static final String NO_CONTEXT = "NO_CONTEXT";
    public static final String USER_QUIT = "USER_QUIT";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String NO_CAMERA_PERMISSION = "NO_CAMERA_PERMISSION";

    private static final ZLZFacade INSTANCE = new ZLZFacade();
    private Session session;

    public static ZLZFacade getInstance() {
        return INSTANCE;
    }

    /** The device and app facts the app's server needs before it makes a client config. */
    public static String getMetaInfo(Context context) {
        JSONObject meta = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            meta.put("deviceModel", Build.MODEL);
            meta.put("deviceManufacturer", Build.MANUFACTURER);
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("sdkInt", Build.VERSION.SDK_INT);
            meta.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            meta.put("camera", context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
            meta.put("appName", context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            meta.put("appVersion", info.versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return meta.toString();
    }

    /** Opens the scan screen from the request's activity; the callback hears once how it ended. */
    public void start(ZLZRequest request, IZLZCallback callback) {
        Object context = request.bizConfig == null ? null : request.bizConfig.get("zlzContext");
        if (!(context instanceof Activity)) {
            callback.onInterrupted(new ZLZResponse(NO_CONTEXT));
            return;
        }
        FaceRemoteConfig config = FaceRemoteConfig.parse(request.zlzConfig);
        session = new Session(config, callback);
        Activity activity = (Activity) context;
        Class<?> screen = config.colors != null ? ZFaceGroupActivity.class : GarfieldActivity.class;
        activity.startActivity(new Intent(activity, screen));
    }

    /** The run the scan screen serves. */
    public Session getSession() {
        return session;
    }

    /** One run: its config, its bistoken, and the callback it answers once. */
    public static class Session {
        public final FaceRemoteConfig config;
        public final BioAppDescription description;
        private IZLZCallback callback;

        Session(FaceRemoteConfig config, IZLZCallback callback) {
            this.config = config;
            this.callback = callback;
            this.description = new BioAppDescription(UUID.randomUUID().toString());
        }

        /** Answers the caller with the response's code; later responses are dropped. */
        public synchronized void finish(BioResponse response) {
            IZLZCallback to = callback;
            callback = null;
            if (to == null) return;
            if (response.isSuccess()) {
                to.onCompleted(new ZLZResponse(response.subCode));
            } else {
                to.onInterrupted(new ZLZResponse(response.subCode));
            }
        }
    }
}
