/*
 * Reserves disk space for a new enrollment by sizing a file in the app cache directory to about 25
 * MiB before enrollment goes on. A non-None incoming reason passes straight through. Otherwise the
 * file is extended, a byte is written, and the state exits with the incoming reason, or with
 * DiskSpace when an IOException occurs.
 */
package com.veldenia.smma.session.state;

import android.content.Context;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.ExitReason;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ReserveEnrollmentSpace extends RecognizerSessionState<MultiEnroller, EnrollParams, EnrollSession> {
    public ReserveEnrollmentSpace(EnrollSession recognitionSession) {
        super(recognitionSession);
    }

    public static File getEnrollmentReserveFile (Context context) {
        // Static and fixed in name, so the same reserve file can be found from a Context alone.
        return new File(context.getCacheDir(), "enrollment_reserve.dat");
    }

    public long getApproximateAdditionalUserEnrollmentSize() {
        // Fixed approximation of 25 MiB
        float maxEnrollmentSize = 25F * 1024F * 1024F;
        // 25 × 1024 × 1024 = 26214400, which a float holds exactly, so the result is 26214400
        // bytes.
        return Math.round(maxEnrollmentSize);
    }

    @Override
    public void entered() {
        if (_lastExitReason != ExitReason.None) {
            exit(_lastExitReason);
            return;
        }
        try {
            // Set up enrollment space reservation
            File enrollmentReserveFile = getEnrollmentReserveFile(_recognitionSession.getContext());
            long expectedAdditionalNewUserCost = getApproximateAdditionalUserEnrollmentSize();
            // "rws" makes each write and metadata update synchronous with the storage device.
            // The file is closed whether or not the reservation succeeds.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(enrollmentReserveFile, "rws")) {
                // setLength fixes the reserved size, and the single-byte write at offset 0 is then
                // made synchronously under the rws mode.
                randomAccessFile.setLength(expectedAdditionalNewUserCost);
                randomAccessFile.write(0);
            }
            exit(_lastExitReason);
        }
        catch (IOException exp) {
            _logger.error("{}", exp);
            // Any I/O failure while opening, sizing or writing the file, such as a full disk, is
            // reported as DiskSpace rather than Error.
            exit(ExitReason.DiskSpace);
            return;
        }
    }

}
