// Stand-in for MoEngage's multiplatform condition evaluator (not served by any registry here):
// evaluates as the Java evaluator (com.moengage.evaluator.ConditionEvaluator) does; LoggerHandler
// keeps each instance's logger.
package com.moengage.condition.evaluator

import com.moengage.core.internal.logger.ConditionEvaluatorLoggerImpl
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class ConditionEvaluator {

    fun evaluate(condition: JSONObject, attributes: JSONObject): Boolean =
        com.moengage.evaluator.ConditionEvaluator(condition, attributes).evaluate()
}

object LoggerHandler {
    private val loggers = ConcurrentHashMap<String, ConditionEvaluatorLoggerImpl>()

    fun setLogger(instanceId: String, logger: ConditionEvaluatorLoggerImpl) {
        loggers[instanceId] = logger
    }
}
