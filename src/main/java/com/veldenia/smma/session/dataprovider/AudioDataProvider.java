/*
 * Captures microphone audio with an AudioRecord and hands it to listeners in frames from a
 * dedicated capture thread. start creates and starts the recorder, and only when it reports the
 * recording state does it launch a thread that runs run. run reads into a reused buffer, wraps
 * each read in an AudioContainer tagged with the capture time and mode 1, and waits 5 ms between
 * reads. stop is what ends a capture: stopping the recorder ends the read loop, the join waits for
 * the thread, and then the recorder is released and listeners are told.
 */
package com.veldenia.smma.session.dataprovider;

import android.media.AudioRecord;
import android.os.Process;

import com.veldenia.audio.AudioUtil;
import com.veldenia.smma.AudioContainer;
import com.veldenia.smma.AudioDescriptor;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.smma;

import java.util.Arrays;

public class AudioDataProvider extends RecognizerDataProvider implements Runnable {

    /**
     * Volatile because start and stop write these under the lock, while the capture thread reads
     * _audioRecord in run without it.
     */
    volatile Thread _audioThread = null;
    volatile AudioRecord _audioRecord = null;
    /**
     * Built from the current recorder in start and sent with every container the capture thread
     * produces.
     */
    AudioDescriptor _audioDescriptor;

    @Override
    public synchronized void start() {
        try {
            // Stop the previous recorder, whether its thread is alive or ended on a read error
            if (_audioRecord != null) {
                stop();
            }

            _audioRecord = AudioUtil.makeAudioRecord();

            _audioDescriptor = SmmaParams.makeAudioDescriptor(_audioRecord);

            _audioRecord.startRecording();
            // Success is checked by the recording state, not only by exceptions; when recording
            // did not begin, no thread is started and the recorder stays assigned until stop or a
            // later start releases it.
            if (_audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                notifyErrored(DataProviderError.UNAVAILABLE);
            }
            else {
                _audioThread = new Thread(this, this.getClass().getSimpleName());
                _audioThread.start();
                notifyReady();
            }
        }
        catch (RuntimeException exp) {
            // Covers failures in creating the recorder, building the descriptor or starting; no
            // capture thread has been started at that point.
            notifyErrored(DataProviderError.UNAVAILABLE);
        }
    }

    @Override
    public synchronized void stop() {
        try {
            if (_audioRecord != null) {
                // Stopping takes the recorder out of the recording state, which ends the loop in
                // run; errors are swallowed so that the join and release below still happen.
                _audioRecord.stop();
            }
        } catch (Exception exp) {
        }

        try {
            if (_audioThread != null) {
                // Waits for the capture thread to leave its loop before the recorder is released;
                // an interrupt skips the wait.
                _audioThread.join();
            }
        }
        catch(InterruptedException exp) {

        }

        release();
        notifyReleased();
    }

    protected void release() {
        try {
            if (_audioRecord != null) {
                _audioRecord.release();
            }
            // Not reached if release throws, so the field then keeps the old recorder.
            _audioRecord = null;
        } catch (Exception exp) {

        }
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            int minBufferSize = AudioUtil.getDefaultBufferSizeInBytes();
            byte[] frame = new byte[minBufferSize];

            // Ends as soon as stop has stopped the recorder.
            while (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                int bytesRead = _audioRecord.read(frame, 0, frame.length);
                if (bytesRead > 0) {
                    // Only the bytes actually read are copied, so a 1000-byte read into a
                    // 4096-byte frame yields a 1000-byte container, and frame can be reused for
                    // the next read.
                    AudioContainer audioContainer = smma.makeAudioContainer(System.currentTimeMillis(), Arrays.copyOf(frame, bytesRead), _audioDescriptor);
                    notifyListeners(1, audioContainer);
                    // The container is deleted as soon as notifyListeners returns.
                    audioContainer.delete();
                }
                try {
                    Thread.sleep(5);
                }
                catch (InterruptedException exp) {
                }
            }
        }
        catch (Exception exp) {
            // Any exception ends the loop and the thread; the recorder is not stopped or released
            // here.
            notifyErrored( DataProviderError.UNAVAILABLE);
        }
    }

    @Override
    public int getMode() {
        // Mode 1 matches the value passed to notifyListeners, and GetPermissions maps it to
        // RECORD_AUDIO.
        return 1;
    }
}
