// Stand-in for MoEngage's condition evaluator (not served by any registry here). A condition is
// {"filter_operator": "and"|"or", "filters": [...]}; each filter is either such a group or
// {"name": attribute, "operator": ..., "value": ...} with the operators equal_to, not_equal_to,
// greater_than, less_than, contains (text), in (array) and exists. No filters is true.
package com.moengage.evaluator

import org.json.JSONArray
import org.json.JSONObject

class ConditionEvaluator(private val condition: JSONObject, private val attributes: JSONObject) {

    fun evaluate(): Boolean = group(condition)

    private fun group(group: JSONObject): Boolean {
        val filters = group.optJSONArray("filters") ?: return true
        val results = (0 until filters.length()).map { filters.getJSONObject(it) }
            .map { if (it.has("filters")) group(it) else filter(it) }
        return if (group.optString("filter_operator", "and") == "or") results.isEmpty() || results.any { it }
        else results.all { it }
    }

    private fun filter(filter: JSONObject): Boolean {
        val name = filter.getString("name")
        val operator = filter.getString("operator")
        if (operator == "exists") return attributes.has(name) == filter.optBoolean("value", true)
        if (!attributes.has(name)) return false
        val actual = attributes.get(name)
        val expected = filter.opt("value")
        return when (operator) {
            "equal_to" -> same(actual, expected)
            "not_equal_to" -> !same(actual, expected)
            "greater_than" -> number(actual) > number(expected)
            "less_than" -> number(actual) < number(expected)
            "contains" -> actual.toString().contains(expected.toString(), ignoreCase = true)
            "in" -> (expected as JSONArray).let { values -> (0 until values.length()).any { same(actual, values.get(it)) } }
            else -> throw IllegalArgumentException("unknown operator $operator")
        }
    }

    private fun same(actual: Any, expected: Any?): Boolean =
        if (actual is Number && expected is Number) actual.toDouble() == expected.toDouble() else actual.toString() == expected.toString()

    private fun number(value: Any?): Double = (value as? Number)?.toDouble() ?: value.toString().toDouble()
}
