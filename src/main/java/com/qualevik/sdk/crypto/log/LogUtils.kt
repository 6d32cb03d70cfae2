/*
 * Sends SDK log messages through a level filter to Android's Log, splitting long ones into chunks,
 * and can also append each message to a file in app-specific external storage. Every public logX
 * overload ends in logMessage, which checks the enabled flag, the message for null and the minimum
 * level before taking a writer from the loggers map. File writes run in a coroutine that moves to
 * the IO dispatcher. rotate renames the live file and delete removes a named file, and both report
 * through Result. The settings are shared mutable fields on the object, so they only affect calls
 * made after they are set.
 */
package com.qualevik.sdk.crypto.log

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LogUtils {

    /**
     * Master switch: while false, logMessage drops every message at every level.
     */
    var isLoggingEnabled: Boolean = false
    /**
     * Checked only for messages that pass the level filter, and only when the caller gives a
     * non-null context.
     */
    var persistLogs: Boolean = false
    var logLevel = LogLevel.DEBUG
    /**
     * Every LogLevel has an entry here, which the non-null lookup in logMessage depends on; a
     * level added without a writer would throw there.
     */
    private val loggers = mutableMapOf<LogLevel, LogWriter>(
        LogLevel.VERBOSE to VerboseLogger(),
        LogLevel.DEBUG to DebugLogger(),
        LogLevel.WARN to WarnLogger(),
        LogLevel.ERROR to ErrorLogger()
    )
    /**
     * Tag used by the overloads that take no tag argument.
     */
    var TAG: String = "FidoSdk"

    /**
     * The order of declaration matters: logMessage compares ordinals, so later constants count as
     * more severe.
     */
    enum class LogLevel {
        VERBOSE,
        DEBUG,
        WARN,
        ERROR
    }

    interface LogWriter {
        fun write(tag: String, message: String)
    }

    private class VerboseLogger : LogWriter {
        override fun write(tag: String, message: String) {
            Log.v(tag, message)
        }
    }

    private class DebugLogger : LogWriter {
        override fun write(tag: String, message: String) {
            Log.d(tag, message)
        }
    }

    private class WarnLogger : LogWriter {
        override fun write(tag: String, message: String) {
            Log.w(tag, message)
        }
    }

    private class ErrorLogger : LogWriter {
        override fun write(tag: String, message: String) {
            Log.e(tag, message)
        }
    }

    fun logVerbose(context: Context?, message: String?) {
        logVerbose(context, TAG, message)
    }

    fun logDebug(context: Context?, message: String?) {
        logDebug(context, TAG, message)
    }

    fun logWarn(context: Context?, message: String?) {
        logWarn(context, TAG, message)
    }

    fun logError(context: Context?, message: String?) {
        logError(context, TAG, message)
    }

    fun logDebug(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.DEBUG)
    }

    fun logError(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.ERROR)
    }

    fun logVerbose(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.VERBOSE)
    }

    fun logWarn(context: Context?, tag: String, message: String?) {
        logMessage(context, tag, message, LogLevel.WARN)
    }

    private fun logMessage(context: Context?, tag: String, message: String?, level: LogLevel) {

        // Level filter example: with logLevel WARN (ordinal 2), a logDebug call (ordinal 1) fails
        // 2 <= 1 and is dropped, while logError (ordinal 3) passes.
        if (isLoggingEnabled && message != null && logLevel.ordinal <= level.ordinal) {

            val logger = loggers[level]!!
            val thisLength: Int = message.length
            // Long messages are cut into pieces of this many characters before they reach the
            // writer.
            val maxSize: Int = 4000

            if (thisLength <= maxSize) {
                logger.write(tag, message)
            } else {
                // Write long messages in chunks of at most maxSize characters
                var startIndex = 0
                var endIndex = maxSize

                // Example: a 9000-character message gives chunks [0,4000), [4000,8000) and
                // [8000,9000), and the loop stops once endIndex equals the length; an
                // 8000-character message stops after two chunks.
                while (true) {
                    val messageChunk: String = message.substring(startIndex, endIndex)
                    logger.write(tag, messageChunk)

                    if (endIndex == thisLength) {
                        break
                    }

                    startIndex += maxSize
                    endIndex += maxSize

                    if (endIndex > thisLength) {
                        endIndex = thisLength
                    }
                }
            }

            // The file gets the whole message, not the chunks; each call launches its own
            // coroutine, and those writes then run on the IO pool separately from one another.
            if (persistLogs && context != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    logToFile(context, tag, message)
                }
            }
        }
    }

    /**
     * Captures in memory the same text that printStackTrace would print to a stream.
     */
    fun getStackTrace(throwable: Throwable): String {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter, true)
        throwable.printStackTrace(printWriter)
        return stringWriter.getBuffer().toString()
    }

    fun getTimestamp(): String {
        // A new formatter is built on each call, so concurrent file writes never share one
        // SimpleDateFormat; it uses the default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(Date())
    }

    suspend fun logToFile(context: Context, tag: String, message: String) {
        withContext(Dispatchers.IO) {
            // rotate reads from this same file name in the same directory.
            val logFile = File(context.getExternalFilesDir(null), "fido-sdk.log")

            // If creation fails, the error is logged and the append below is still attempted.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile()
                } catch (e: IOException) {
                    Log.e("File Creation", "Failed to create log file", e)
                }
            }

            try {
                // The nested use blocks close the PrintWriter, BufferedWriter and FileWriter in
                // turn, which flushes the line to disk.
                FileWriter(logFile, true).use { fileWriter ->
                    BufferedWriter(fileWriter).use { bufferWriter ->
                        PrintWriter(bufferWriter).use { printWriter ->
                            printWriter.println("${getTimestamp()} $tag: $message")
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(tag, "Failed to log message to file: $message", e)
            }
        }
    }

    /**
     * After a successful rename the live file is gone, so the next logToFile call creates a new
     * one.
     */
    fun rotate(context: Context, fileName: String): Result<Unit> {
        val currentLogFile = File(context.getExternalFilesDir(null), "fido-sdk.log")
        if (!currentLogFile.exists()) {
            Log.e("LogUtils", "Current log file does not exist")
            return Result.failure(Exception("Current log file does not exist"))
        } else {
            val rotatedFile = File(context.getExternalFilesDir(null), fileName)
            if (!currentLogFile.renameTo(rotatedFile)) {
                return Result.failure(Exception("Log file could not be renamed"))
            }
            return Result.success(Unit)
        }
    }

    /**
     * fileName is resolved in the same directory as the log file; a missing file also gives a
     * failure, because File.delete returns false.
     */
    fun delete(context: Context, fileName: String): Result<Unit> {

        val logFile = File(context.getExternalFilesDir(null), fileName)

        val result = logFile.delete()

        if (result) {
            // These messages go to standard output and do not pass through the isLoggingEnabled
            // check.
            println("File deleted successfully")
            return Result.success(Unit)
        } else {
            println("Failed to delete the file")
            return Result.failure(Exception("Failed to delete the file"))
        }
    }
}
