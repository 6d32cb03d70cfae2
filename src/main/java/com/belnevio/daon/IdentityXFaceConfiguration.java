/*
 * Decides whether each face quality aspect of a capture passes. It either takes the boolean
 * verdict stored in the result Bundle or compares the aspect's numeric score with limits from a
 * configuration map. Each aspect maps to a result key, which gives the score key when .score is
 * appended, and to config keys for a lower limit and, for pose and roll, an upper limit. Setting a
 * configuration on the shared instance turns on score comparison for later checks.
 */
package com.belnevio.daon;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Global settings for the FACE quality results.
 */
public class IdentityXFaceConfiguration {

    private static IdentityXFaceConfiguration instance = null;

    private ReadableMap faceConfig;

    public enum FaceQualityAspect {
        EXPOSURE, EYES_FOUND, EYES_OPEN, FACE_FOUND, FACE_QUALITY, FRONTAL_POSE, GRAY_SCALE_DENSITY, INTER_EYES_DISTANCE, POSE_AND_ROLL, SHARPNESS, SINGLE_FACE, UNIFORM_LIGHTING
    }

    /**
     * Result Bundle key per aspect; the verdict is read from the key itself, the numeric score
     * from the key plus .score.
     */
    private Map<FaceQualityAspect, String> resultBundleIdMapping = new HashMap<>();

    /**
     * Every aspect has a lower-limit config key; if the config lacks that key, the check falls
     * back to the verdict.
     */
    private Map<FaceQualityAspect, String> faceLowerLimitMapping = new HashMap<>();

    /**
     * Only POSE_AND_ROLL has an upper-limit key; every other aspect gets null here and is checked
     * against its lower limit only.
     */
    private Map<FaceQualityAspect, String> faceUpperLimitMapping = new HashMap<>();

    private IdentityXFaceConfiguration() {
        super();
        resultBundleIdMapping.put(FaceQualityAspect.EXPOSURE, "result.exposure");
        resultBundleIdMapping.put(FaceQualityAspect.EYES_FOUND, "result.eyes.found");
        resultBundleIdMapping.put(FaceQualityAspect.EYES_OPEN, "result.eyes.open");
        resultBundleIdMapping.put(FaceQualityAspect.FACE_FOUND, "result.face.found");
        resultBundleIdMapping.put(FaceQualityAspect.FACE_QUALITY, "result.global.quality");
        resultBundleIdMapping.put(FaceQualityAspect.FRONTAL_POSE, "result.face.frontal");
        resultBundleIdMapping.put(FaceQualityAspect.GRAY_SCALE_DENSITY, "result.grayscale.density");
        resultBundleIdMapping.put(FaceQualityAspect.INTER_EYES_DISTANCE, "result.eyes.distance");
        resultBundleIdMapping.put(FaceQualityAspect.POSE_AND_ROLL, "result.pose.angle");
        resultBundleIdMapping.put(FaceQualityAspect.SHARPNESS, "result.sharpness");
        resultBundleIdMapping.put(FaceQualityAspect.SINGLE_FACE, "result.face.found.one");
        resultBundleIdMapping.put(FaceQualityAspect.UNIFORM_LIGHTING, "result.lighting");
        faceLowerLimitMapping.put(FaceQualityAspect.EXPOSURE, "ix.daonface.exposure.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.EYES_FOUND, "ix.daonface.eyesFoundConfidence.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.EYES_OPEN, "ix.daonface.eyesOpenConfidence.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.FACE_FOUND, "ix.daonface.faceFoundConfidence.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.FACE_QUALITY, "ix.daonface.faceQualityScore.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.FRONTAL_POSE, "ix.daonface.frontalPoseConfidence.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.GRAY_SCALE_DENSITY, "ix.daonface.grayscaleDensity.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.INTER_EYES_DISTANCE, "ix.daonface.interEyesDistance.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.POSE_AND_ROLL, "ix.daonface.poseAngleRoll.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.SHARPNESS, "ix.daonface.sharpness.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.SINGLE_FACE, "ix.daonface.singleFaceConfidence.lowerLimit.enrol");
        faceLowerLimitMapping.put(FaceQualityAspect.UNIFORM_LIGHTING, "ix.daonface.uniformLightingConfidence.lowerLimit.enrol");
        faceUpperLimitMapping.put(FaceQualityAspect.POSE_AND_ROLL, "ix.daonface.poseAngleRoll.upperLimit.enrol");
    }

    public static IdentityXFaceConfiguration getInstance() {
        if (instance == null) {
            instance = new IdentityXFaceConfiguration();
        }
        return instance;
    }

    public void setConfiguration(ReadableMap faceConfig) {
        this.faceConfig = faceConfig;
    }

    /**
     * Checks whether the report attribute associated with the specified quality aspect is acceptable.
     *
     * @param result A Bundle containing the capture results.
     * @param aspect A quality aspect
     * @return true if the reported value is acceptable
     */
    public Boolean isValueAcceptable(Bundle result, FaceQualityAspect aspect) {
        // Without a config the verdict under the aspect's result key is returned, and
        // Bundle.getBoolean gives false when that key is missing.
        if (faceConfig == null) {
            return result.getBoolean(resultBundleIdMapping.get(aspect));
        }
        // The score is read before the limit check, so it is computed even on the verdict path;
        // e.g. SHARPNESS reads result.sharpness.score.
        Double value = getNumberAsDouble(result.get(resultBundleIdMapping.get(aspect) + ".score"));
        // A limit the config lacks reads as null: without a lower limit the SDK's verdict decides,
        // without an upper limit the lower one alone.
        Double lowerLimit = getLimit(faceLowerLimitMapping.get(aspect));
        if (lowerLimit == null) {
            return result.getBoolean(resultBundleIdMapping.get(aspect));
        } else if (aspect == FaceQualityAspect.POSE_AND_ROLL) {
            Double upperLimit = getLimit(faceUpperLimitMapping.get(aspect));
            // E.g. a pose score of 12.0 with limits -15 and 15 passes and 20.0 fails; with no
            // upper limit configured, 20.0 passes.
            Boolean poseAngleWithinLimits = (value >= lowerLimit && (upperLimit == null || value <= upperLimit));
            return poseAngleWithinLimits;
        } else {
            // E.g. a score of 0.72 against a lower limit of 0.6 passes, and a score equal to the
            // limit also passes.
            return (value >= lowerLimit);
        }
    }

    private Double getLimit(String key) {
        // Only called after the null check on faceConfig, so the map is present; an absent key
        // gives null rather than a default.
        return faceConfig.hasKey(key) ? faceConfig.getDouble(key) : null;
    }

    private Double getNumberAsDouble(Object number) {
        // Double, Float and Integer are widened; any other type, including a missing score read as
        // null, stays 0.0, so a missing score fails any positive lower limit.
        Double result = 0.0d;
        if (number instanceof Double) {
            result = (Double) number;
        } else if (number instanceof Float) {
            result = ((Float) number).doubleValue();
        } else if (number instanceof Integer) {
            result = ((Integer) number).doubleValue();
        }
        return result;
    }

}
