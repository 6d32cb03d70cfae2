package com.veldenia.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
    /**
     * Closes the stream, if any. A failure to close is thrown only when no earlier error is being
     * thrown, so it never hides that error.
     */
    public static void closeStream(Closeable stream, Exception primary) throws IOException {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            if (primary == null)
                throw e;
        }
    }
}
