package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.media.AudioManager;

import java.util.Map;

/**
 * Detects whether a phone call is currently active.
 */
public class PhoneCallCollector extends BaseCollector {
    /**
     * Sub-type of the phone call.
     */
    private static final String CELLULAR_MODE = "cellular";
    private static final String VOIP_MODE = "voip";

    /**
     * Phone call information.
     */
    public int callState;
    public String callType;

    public PhoneCallCollector(long timeout) {
        super(timeout);
    }

    @Override
    public BaseCollector.CollectorType getType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_PHONE_CALL;
    }

    /**
     * Samples the audio manager to detect if a call is currently active.
     */
    @Override
    public void collect(ProfilingContext ctx, Map<String, String> profilingData) throws InterruptedException {

        // Returns before the reset below, so values from an earlier run remain.
        if (ctx.ifHasContext() == null) {
            // No application context available, nothing to collect.
            return;
        }

        // Reset first so that a missing audio service reports state 0 with no type.
        callState = 0;
        callType = null;

        Object audioManagerObj = ctx.ifHasContext().context.getSystemService(Context.AUDIO_SERVICE);
        // instanceof also rejects a null service.
        if (!(audioManagerObj instanceof AudioManager)) {
            return;
        }
        AudioManager audioManager = (AudioManager) audioManagerObj;
        int currentAudioMode = audioManager.getMode();

        // MODE_IN_CALL is treated as a cellular call, MODE_IN_COMMUNICATION as a VoIP call.
        switch(currentAudioMode) {
            // State 1 means a call is active. Every other mode, including ringing, leaves state 0.
            case AudioManager.MODE_IN_CALL:
                this.callState = 1;
                this.callType = CELLULAR_MODE;
                break;
            case AudioManager.MODE_IN_COMMUNICATION:
                this.callState = 1;
                this.callType = VOIP_MODE;
                break;
            default:
                break;
        }
        return;
    }

    @Override
    public void addTo(Map<String, String> result) {
        if (result != null) {
            // The status is always written, while the type is written only when a call was
            // detected.
            result.put(ProfileKey.IN_CALL_STATUS.key(), String.valueOf(this.callState));
            if (this.callType != null) {
                result.put(ProfileKey.IN_CALL_TYPE.key(), this.callType);
            }
        }
    }
}
