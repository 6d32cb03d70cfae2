// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): how an
// observer hands a reaction to the task handler.
package com.moengage.core.internal.notifier.model

enum class TaskType { SUBMIT_JOB, SUBMIT_RUNNABLE, EXECUTE_JOB, EXECUTE_RUNNABLE }

sealed class TaskData {
    class EmptyTaskData : TaskData()
    class JobTaskData(val jobTag: String, val isSingleInstanceJob: Boolean) : TaskData()
}
