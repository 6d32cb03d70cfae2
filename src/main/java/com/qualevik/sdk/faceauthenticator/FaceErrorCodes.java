package com.qualevik.sdk.faceauthenticator;

/** @hide */
public interface FaceErrorCodes {

    int FACE_ENROLL_FAILED = 301;                             // Enrollment with face image failed
    int FACE_VERIFY_FAILED = 322;                             // Verification with face image failed
    int FACE_IFP_REQUIRED = 345;                              // The state of the authenticator requires an ifp to be submitted. The authentication controller did not have a valid configuration

}
