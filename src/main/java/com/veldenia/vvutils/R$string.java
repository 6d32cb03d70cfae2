/*
 * Each constant aliases the same-named string id from the app package's generated R class. Library
 * code that reads R.string.x or R$string.x therefore resolves to the app's own resources.
 */
package com.veldenia.vvutils;

/** The recognizer library's string resources: the ids aapt gave the app's resources (see R). */
public final class R$string {
    public static final int app_settings = com.belnevio.R.string.app_settings;
    public static final int audio_record_error = com.belnevio.R.string.audio_record_error;
    public static final int autoregeneration_msg = com.belnevio.R.string.autoregeneration_msg;
    public static final int autoregeneration_title = com.belnevio.R.string.autoregeneration_title;
    /**
     * Title of the error dialog for every exit reason.
     */
    public static final int bad_error_title = com.belnevio.R.string.bad_error_title;
    public static final int camera_audio_error = com.belnevio.R.string.camera_audio_error;
    public static final int camera_error = com.belnevio.R.string.camera_error;
    public static final int dialog_retry = com.belnevio.R.string.dialog_retry;
    /**
     * Message for the DiskSpace exit reason.
     */
    public static final int disk_space_error = com.belnevio.R.string.disk_space_error;
    public static final int enroll_saving_msg = com.belnevio.R.string.enroll_saving_msg;
    public static final int enroller_activity_title = com.belnevio.R.string.enroller_activity_title;
    /**
     * Message for the NoEnrollments exit reason.
     */
    public static final int no_enrollments_error = com.belnevio.R.string.no_enrollments_error;
    /**
     * Message for the Perms exit reason.
     */
    public static final int perms_error = com.belnevio.R.string.perms_error;
    /**
     * Takes one format argument. The error dialog passes the ExitReason name for reasons that have
     * no message of their own.
     */
    public static final int session_error = com.belnevio.R.string.session_error;
    /**
     * Shared by the TimedOut and SilenceTimedOut exit reasons.
     */
    public static final int timeout_error = com.belnevio.R.string.timeout_error;
    public static final int accepted_eula_key = com.belnevio.R.string.accepted_eula_key;
    public static final int app_name = com.belnevio.R.string.app_name;
    public static final int app_version_info = com.belnevio.R.string.app_version_info;
    public static final int crash_test_msg = com.belnevio.R.string.crash_test_msg;
    public static final int crash_test_title = com.belnevio.R.string.crash_test_title;
    public static final int eula_title = com.belnevio.R.string.eula_title;
    public static final int pref_about_copy_prompt = com.belnevio.R.string.pref_about_copy_prompt;
    public static final int pref_legal_title = com.belnevio.R.string.pref_legal_title;
    public static final int pref_models_title = com.belnevio.R.string.pref_models_title;
    public static final int pref_smma_title = com.belnevio.R.string.pref_smma_title;
    public static final int smma_expiration_never = com.belnevio.R.string.smma_expiration_never;
    public static final int smma_expiration_unknown = com.belnevio.R.string.smma_expiration_unknown;
    public static final int legal_text = com.belnevio.R.string.legal_text;
    public static final int smma_version_info = com.belnevio.R.string.smma_version_info;
}
