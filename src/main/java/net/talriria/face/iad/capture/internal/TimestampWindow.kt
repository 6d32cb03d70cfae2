/*
 * Keeps timed samples in a TreeSet sorted by their own ordering and trims the oldest on each add,
 * following keepStrategy and a 2000 ms window. Lookups return the sample just before the first one
 * inside a one-second range ending at a reference time. Most methods are synchronized on the
 * instance.
 */
package net.talriria.face.iad.capture.internal

import android.util.Range
import java.util.TreeSet

internal class TimestampWindow(private val keepStrategy: KeepStrategy = KeepStrategy.NoLessThenPeriod) {
    private val windowMs: Long = 2_000
    private val samples = TreeSet<TimedSample>()
    /**
     * last() throws NoSuchElementException when the set is empty.
     */
    @Synchronized fun findSampleBeforeLatest(): TimedSample? = samples.last().let { latest -> findSampleBeforeRange(Range(latest.timestamp - 1000, latest.timestamp)) }
    @Synchronized fun findSampleBefore(referenceTime: Long): TimedSample? = findSampleBeforeRange(Range(referenceTime - 1000, referenceTime))

    @Synchronized fun getSamples() = samples.toList()

    /**
     * Synchronizes on the set itself rather than on the instance.
     */
    fun findSampleBeforeRange(range: Range<Long>): TimedSample? {
        val index = synchronized(samples) { samples.indexOfFirst { timedSample -> range.contains(timedSample.timestamp) } }
        return when {
            // An index of 0, or -1 when no sample is in range, gives null.
            index >= 1 -> samples.elementAt(index - 1)
            else -> null
        }
    }

    @Synchronized fun addSample(sample: TimedSample) {
        samples.add(sample)
        when (keepStrategy) {
            KeepStrategy.NoLessThenPeriod -> {
                // Drop the oldest samples while the second oldest is still at least a period behind the newest
                if (samples.size > 2 && samples.last().timestamp - samples.first().timestamp > windowMs ) {
                    // E.g. samples 0, 1500, 2500 and 4000: 0 is removed because 4000−1500 ≥ 2000;
                    // then 4000−2500 < 2000 stops, leaving a span of at least the window.
                    while (samples.last().timestamp - samples.elementAt(1).timestamp >= windowMs ) {
                        samples.remove(samples.first())
                    }
                }
            }
            KeepStrategy.NoMoreThenPeriod -> {
                // Drop the oldest samples until the kept samples span no more than a period
                if (samples.size > 1 && samples.last().timestamp - samples.first().timestamp > windowMs ) {
                    // E.g. samples 0, 1500 and 2500: 0 is removed because the span of 2500 exceeds
                    // 2000, leaving a span of 1000.
                    while (samples.size > 1  && samples.last().timestamp - samples.first().timestamp > windowMs) {
                        samples.remove(samples.first())
                    }
                }
            }
        }
    }
}
