/*
 * Declares eight getters, one for each tip text that a face screen shows when the capture quality
 * or the face position needs correcting.
 */
package com.belnevio.daon.customUI.face;

public interface QualityMessagesInterface {
    String getAdjustDeviceAngleMessage();
    String getMedicalMaskMessage();
    String getCenterFaceMessage();
    String getMoveCloserMessage();
    String getImproveLightingMessage();
    String getLowQualityImageMessage();
    String getTooCloseMessage();
    String getHoldStillMessage();
}
