/*
 * Supplies display strings for the face capture screens from a translation map loaded at runtime,
 * using the lookup key itself as the text when no translation is available. loadTranslation must
 * be called on the shared instance from getInstance() before lookups return translated text.
 */
package com.belnevio.daon;

import com.facebook.react.bridge.ReadableMap;

public class DaonTranslation {

    private ReadableMap translations;
    private static DaonTranslation instance = null;

    //region KEY
    public static final String KEY_FACE_TITLE =
            "iam.liveness.header.title";
    /**
     * Lookup keys for getString; each one is also the text shown whenever no translation for it is
     * found.
     */
    public static final String KEY_FACE_SUBTITLE =
            "iam.selfie.verification.capture.subtitle";
    public static final String KEY_FACE_REGISTRATION_TITLE =
            "iam.selfie.registration.capture.title";
    public static final String KEY_FACE_REGISTRATION_ALIGN_FACE =
            "iam.selfie.registration.instructions.alignFace";
    public static final String KEY_FACE_REGISTRATION_CHECK_PHOTO =
            "iam.selfie.registration.instructions.checkPhoto";
    public static  final String KEY_FACE_REBINDING_TITLE =
            "iam.selfie.verification.capture.title";
    public static final String KEY_RETRY =
            "iam.liveness.tips.retry";
    public static final String KEY_TOO_CLOSE =
            "iam.liveness.tips.tooClose";
    public static final String KEY_CENTER_FACE =
            "iam.liveness.tips.centerFace";
    public static final String KEY_MOVE_CLOSER =
            "iam.liveness.tips.moveCloser";
    public static final String KEY_ANALYZING =
            "iam.liveness.tips.analyzing";
    public static final String KEY_FACE_NOT_FOUND =
            "iam.liveness.tips.faceNotFound";
    public static final String KEY_HOLD_STILL =
            "iam.liveness.tips.holdStill";
    public static final String KEY_TOO_CLOSE_TO_EDGE =
            "iam.liveness.tips.tooCloseToEdge";
    public static final String KEY_ANGLE =
            "iam.liveness.tips.angle";
    public static final String KEY_MASK_DETECTED =
            "identityx_error_812_title";
    //endregion

    //region INIT
    public void loadTranslation(ReadableMap translations) {
        // Replaces the whole map by reference; keys missing from the new map fall back to the key
        // text, not to earlier translations.
        this.translations = translations;
    }

    public static DaonTranslation getInstance() {
        // Created on first use, so every caller sees the map loaded by any other caller.
        if (instance == null) {
            instance = new DaonTranslation();
        }
        return instance;
    }
    //endregion

    //region GET
    public String getString(String key) {
        // The key comes back unchanged in three cases: no map loaded, a lookup that throws, and a
        // null value. E.g. getString(KEY_RETRY) before loading returns "iam.liveness.tips.retry".
        if (translations != null) {
            try {
                String value = translations.getString(key);
                if (value != null) {
                    return value;
                }
            } catch (Exception e) {
                return key;
            }

        }
        return key;
    }
    //endregion

}
