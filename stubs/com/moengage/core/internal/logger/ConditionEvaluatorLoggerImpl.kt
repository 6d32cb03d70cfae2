// Stand-in for the MoEngage core SDK (not served by any registry here): the condition
// evaluator's log lines go to the instance's logger.
package com.moengage.core.internal.logger

import com.moengage.core.internal.model.SdkInstance

class ConditionEvaluatorLoggerImpl(private val sdkInstance: SdkInstance) {

    fun log(message: String) = sdkInstance.logger.log { message }
}
