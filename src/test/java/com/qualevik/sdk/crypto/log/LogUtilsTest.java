/*
 * Checks the logcat output of LogUtils through Robolectric's ShadowLog, and its file output in the
 * app's external files directory. Because INSTANCE is shared, tearDown restores logging off,
 * persistence off and the DEBUG level after each test.
 */
package com.qualevik.sdk.crypto.log;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's logging: to logcat in chunks when enabled and from its level on, and to its file when asked. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LogUtils log = LogUtils.INSTANCE;

    @After
    public void tearDown() {
        log.setLoggingEnabled(false);
        log.setPersistLogs(false);
        log.setLogLevel(LogUtils.LogLevel.DEBUG);
    }

    private List<String> logged(String tag) {
        // Reduces each entry to its priority and message length, so chunk sizes can be compared
        // without the text.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.type + " " + item.msg.length()).collect(Collectors.toList());
    }

    @Test
    public void logsToLogcatOnlyWhenEnabledFromItsLevelInChunks() {
        // Logged while disabled, so nothing reaches logcat even at error level.
        log.logError(context, "T", "off");
        log.setLoggingEnabled(true);
        log.setLogLevel(LogUtils.LogLevel.WARN);
        // Debug is below WARN and is dropped.
        log.logDebug(context, "T", "below the level");
        log.logWarn(context, "T", "x".repeat(9500));
        // Priority 5 is Log.WARN, and the 9500-character message is split into chunks of at most
        // 4000: 4000, 4000, then 1500.
        assertEquals(List.of("5 4000", "5 4000", "5 1500"), logged("T"));
    }

    @Test
    public void appendsEachMessageToTheLogFileWhenAsked() throws Exception {
        log.setLoggingEnabled(true);
        log.setPersistLogs(true);
        log.logDebug(context, "T", "first");
        log.logError(context, "T", "second");
        File file = new File(context.getExternalFilesDir(null), "fido-sdk.log");
        // Polls up to 100 times, idling the main looper and sleeping 20 ms each round, until the
        // file holds two lines, which gives about two seconds at most.
        for (int i = 0; i < 100 && (!file.exists() || Files.readAllLines(file.toPath()).size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first 19 characters of each line are cut off before comparing, leaving the tag and
        // the message.
        List<String> lines = Files.readAllLines(file.toPath());
        // Each write runs on the IO dispatcher, so the two lines may land in either order.
        assertEquals(List.of(" T: first", " T: second"), lines.stream().map(line -> line.substring(19)).sorted().collect(Collectors.toList()));
    }
}
