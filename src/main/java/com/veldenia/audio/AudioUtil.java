package com.veldenia.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone set-up for the recognizer: mono 16-bit PCM at 16 kHz.
 */
public class AudioUtil {
    public static final int SAMPLE_RATE = 16000;

    public static int getDefaultBufferSizeInBytes() {
        // At least 100 ms of audio per read.
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return Math.max(min, SAMPLE_RATE * 2 / 10);
    }

    public static AudioRecord makeAudioRecord() {
        return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, getDefaultBufferSizeInBytes() * 2);
    }
}
