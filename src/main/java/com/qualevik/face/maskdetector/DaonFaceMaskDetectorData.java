/*
 * Holds one detected face from the mask detector: the face image and its size, five landmark
 * points, x1, y1, x2, y2 values, and face and mask confidences, and renders them as a string.
 */
package com.qualevik.face.maskdetector;

public class DaonFaceMaskDetectorData {
    /**
     * Filled by native code and shared by reference when detectSingleFace copies a result.
     */
    public byte[] image;
    public int width;
    public int height;
    public float rightEyeX;
    public float rightEyeY;
    public float leftEyeX;
    public float leftEyeY;
    public float leftMouthX;
    public float leftMouthY;
    public float rightMouthX;
    public float rightMouthY;
    public float noseX;
    public float noseY;
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public double faceConfidence;
    public double maskConfidence;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DaonFaceMaskDetectorData{");
        // A null image prints only " empty ", leaving out every other field even if it is set.
        if (image == null) {
            sb.append(" empty ");
        } else {
            // Prints the array length, not its bytes, so a 100-byte image shows as "image: 100".
            sb.append(" image: ").append(image.length);
            sb.append(", width: ").append(width);
            sb.append(", height: ").append(height);
            sb.append(", faceConfidence: ").append(faceConfidence);
            sb.append(", maskConfidence: ").append(maskConfidence);

            sb.append(", leftEyeX: ").append(leftEyeX);
            sb.append(", leftEyeY: ").append(leftEyeY);
            sb.append(", rightEyeX: ").append(rightEyeX);
            sb.append(", rightEyeY: ").append(rightEyeY);
            sb.append(", noseX: ").append(noseX);
            sb.append(", noseY: ").append(noseY);
            sb.append(", leftMouthX: ").append(leftMouthX);
            sb.append(", leftMouthY: ").append(leftMouthY);
            sb.append(", rightMouthX: ").append(rightMouthX);
            sb.append(", rightMouthY: ").append(rightMouthY);
            sb.append(", x1: ").append(x1);
            sb.append(", y1: ").append(y1);
            sb.append(", x2: ").append(x2);
            sb.append(", y2: ").append(y2);
        }
        sb.append("}");
        return sb.toString();
    }
}
