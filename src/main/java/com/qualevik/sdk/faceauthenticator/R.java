package com.qualevik.sdk.faceauthenticator;

/**
 * Custom resources to use in the GUI.
 * <br><br> {@sdk.internal}
 */
@SuppressWarnings("unused")
public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }

        // Custom Icon
        public static int ic_authenticator_face = 2131230950;
        // face overlay images
        @SuppressWarnings("unused")
        public static int preview_overlay = 2131231209;
        @SuppressWarnings("unused")
        public static int image_quality_indicator = 2131230990;
    }

    public static final class string {

        private string() { }

        // App name
        public static int app_name = 2132017479;

        // Face
        public static int face_blink_detected = 2132017674;
        public static int face_blink_detected_liveness_not_detected = 2132017675;
        public static int face_blink_liveness_detected = 2132017676;
        public static int face_blink_liveness_not_detected = 2132017677;
        public static int face_blink_not_detected = 2132017678;
        public static int face_blink_not_detected_liveness_detected = 2132017679;
        public static int face_camera_access_denied = 2132017680;
        public static int face_did_not_match = 2132017681;
        public static int face_enroll = 2132017682;
        public static int face_enroll_complete = 2132017683;
        public static int face_enroll_failed = 2132017684;
        public static int face_enroll_saving_image_failed = 2132017685;
        public static int face_hmd_module_not_found = 2132017686;
        public static int face_license_check_error = 2132017687;
        public static int face_license_not_set = 2132017688;
        public static int face_license_organization_mismatch = 2132017689;
        public static int face_liveness_detected = 2132017690;
        public static int face_liveness_not_detected = 2132017706;
        public static int face_liveness_timeout = 2132017708;
        public static int face_nod_detected = 2132017709;
        public static int face_nod_detected_liveness_not_detected = 2132017710;
        public static int face_nod_liveness_detected = 2132017711;
        public static int face_nod_liveness_not_detected = 2132017712;
        public static int face_nod_not_detected = 2132017713;
        public static int face_nod_not_detected_liveness_detected = 2132017714;
        public static int face_not_centered = 2132017715;
        public static int face_not_detected = 2132017716;
        public static int face_quality = 2132017717;
        public static int face_quality_device_upright = 2132017718;
        public static int face_shake_detected = 2132017727;
        public static int face_shake_detected_liveness_not_detected = 2132017728;
        public static int face_shake_liveness_detected = 2132017729;
        public static int face_shake_liveness_not_detected = 2132017730;
        public static int face_shake_not_detected = 2132017731;
        public static int face_shake_not_detected_liveness_detected = 2132017732;
        public static int face_tracking_lost = 2132017733;
        public static int face_verify = 2132017734;
        public static int face_verify_complete = 2132017735;
        public static int face_verify_complete_with_score = 2132017736;
        public static int face_verify_failed = 2132017737;
        public static int face_verify_failed_with_score = 2132017738;
        public static int face_verify_timeout = 2132017739;
        public static int face_verify_timeout_no_face_found = 2132017740;
        public static int face_verify_warning = 2132017741;
        public static int face_3dliveness_error = 2132017671;
        public static int face_3dliveness_error_eyes_closed = 2132017672;
        public static int face_3dliveness_error_spoof = 2132017673;
        public static int face_quality_exposure = 2132017719;
        public static int face_quality_non_uniform_lighting = 2132017721;
        public static int face_quality_pose = 2132017722;
        public static int face_quality_sharpness = 2132017723;
        public static int face_quality_too_large = 2132017724;
        public static int face_quality_too_small = 2132017725;
        public static int face_quality_unknown = 2132017726;

        // Photo Activity
        public static int alert_dialog_positive_button_text = 2132017467;
        public static int photo_info = 2132018339;
        public static int photo_retake = 2132018340;
        public static int photo_take = 2132018341;
        public static int photo_verify = 2132018342;

        // Messages displayed in popups
        public static int camera_error_dialog_title = 2132017567;

    }
}
