/*
 * Reads the map of SDK instances to decide whether background sync should run and how long to wait
 * between runs. It also evaluates a campaign condition with either the condition-evaluator library
 * or the Java evaluator, chosen by a remote flag and by whether the class is on the classpath.
 */
package com.moengage.rtt.internal

import com.moengage.condition.evaluator.ConditionEvaluator
import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.core.internal.logger.ConditionEvaluatorLoggerImpl
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.serializers.toJsonObject
import com.moengage.core.internal.utils.CoreUtility
import com.moengage.core.internal.utils.isAnyInstanceEnabled
import org.json.JSONObject
import kotlin.math.max

private const val TAG = "RTT_4.3.0_Utils"

/**
 * True only if every instance allows background sync. It returns false at the first one that does
 * not, and an empty map gives true.
 */
internal fun Map<String, SdkInstance>.isBackgroundDataSyncEnabled(): Boolean {
    var enableBackgroundSync = true
    values.forEach {
        enableBackgroundSync = enableBackgroundSync and it.initConfig.rtt.isBackgroundSyncEnabled
        if (enableBackgroundSync.not()) return false
    }
    return enableBackgroundSync
}

/**
 * Takes the largest interval. For example, 600000 and 1800000 give 1800000, and an empty map gives
 * 0, meaning no initial delay.
 */
internal fun Map<String, SdkInstance>.getBackgroundSyncInterval(): Long {
    return this.values.fold(initial = 0L) { acc, instance ->
        max(acc, instance.remoteConfig.rttConfig.syncInterval)
    }
}

/**
 * The two conditions are checked over all instances separately. RTT enabled on one instance plus a
 * different instance being enabled is enough. An empty map gives false.
 */
internal fun Map<String, SdkInstance>.isFeatureEnabledForAnyInstance(): Boolean {
    val isSdkEnabled = this.isAnyInstanceEnabled()
    var isFeatureEnabled = false
    this.values.forEach {
        isFeatureEnabled = isFeatureEnabled or it.remoteConfig.moduleStatus.isRttEnabled
    }
    return isFeatureEnabled && isSdkEnabled
}

internal fun evaluateCondition(
    sdkInstance: SdkInstance,
    expectedCondition: JSONObject,
    userAttribute: JSONObject
): Boolean {
    // The library evaluator is used only when this remote flag is on and the class below can be
    // found. Otherwise the Java evaluator runs.
    if (sdkInstance.remoteConfig.moduleStatus.kmmModuleStatus.isConditionEvaluatorEnabled) {

        val isConditionEvaluatorAvailable = CoreUtility()
            .verifyClassOnPath(
                "com.moengage.condition.evaluator.ConditionEvaluator"
            )

        return if (isConditionEvaluatorAvailable) {
            sdkInstance.logger.log {
                "$TAG evaluateCondition(): loading kmm condition-evaluator"
            }

            // A logger for this instance id is registered before each evaluation.
            LoggerHandler.setLogger(
                sdkInstance.instanceMeta.instanceId,
                ConditionEvaluatorLoggerImpl(sdkInstance)
            )
            ConditionEvaluator().evaluate(
                expectedCondition.toJsonObject(),
                userAttribute.toJsonObject()
            )
        } else {

            sdkInstance.logger.log {
                "$TAG evaluateCondition(): loading java condition-evaluator"
            }

            val evaluator = com.moengage.evaluator.ConditionEvaluator(expectedCondition, userAttribute)
            evaluator.evaluate()
        }
    }

    // Reached only when the remote flag is off.
    sdkInstance.logger.log {
        "$TAG evaluateCondition(): loading java condition-evaluator"
    }

    val evaluator = com.moengage.evaluator.ConditionEvaluator(expectedCondition, userAttribute)
    return evaluator.evaluate()
}
