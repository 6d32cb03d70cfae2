/*
 * Reacts to app-state, user-state and SDK-tracking-state notifications for one SDK instance and
 * forwards the relevant ones to the push-amp controller looked up for that instance. A foreground
 * transition triggers app-interaction handling, a logout start triggers logout handling, and SDK
 * de-initialisation triggers controller de-initialisation with a flag read from the notification
 * payload. The logout and de-initialisation handlers wrap their work in a Runnable. When the
 * notification is synchronous they run it on the caller's thread; otherwise they hand it to the
 * instance's task handler. Each handler catches Throwable and logs it, so no failure propagates
 * back to the notifier.
 */
package com.moengage.pushamp.internal.observers

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.pushamp.internal.PushAmpInstanceProvider

/**
 * The [PushAmpStateObserver] class is responsible for observing various state changes like
 * application state, user state and sdk tracking state.
 */
internal class PushAmpStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver, UserStateObserver, SdkTrackingStateObserver {

    /**
     * Prefix added to every log message this observer writes.
     */
    private val tag = "PushAmp_6.3.0_PushAmpStateObserver"

    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange() : $data"
            }
            // Only ON_FOREGROUND is acted on; every other app state is logged and then ignored.
            when (data.state) {
                AppState.ON_FOREGROUND -> {
                    // The controller is fetched from the provider for this sdkInstance on every
                    // call, and true is passed on each foreground transition.
                    PushAmpInstanceProvider.getControllerForInstance(sdkInstance).onAppInteraction(context, true)
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange() : "
            }
        }
    }

    override fun onStateChange(data: UserStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange() : $data"
            }
            // Only LOGOUT_STARTED leads to work; other user states produce just the log line
            // above.
            when (data.state) {
                UserState.LOGOUT_STARTED -> {
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // The controller lookup sits inside the Runnable, so it happens when the task
                    // runs, on whichever thread runs it.
                    val task = Runnable {
                        PushAmpInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
                    }
                    // Synchronous notifications are handled on the calling thread.
                    if (!data.shouldHandleAsync) {
                        // Running inline and returning means logout handling finishes before this
                        // method returns to the notifier, and the task handler is never used.
                        task.run()
                        return
                    }
                    // With taskType set to SUBMIT_RUNNABLE above, this dispatch hands the task to
                    // submitRunnable. The job branches would instead take a tag and a
                    // single-instance flag from JobTaskData.
                    when (taskType) {
                        TaskType.SUBMIT_JOB -> {
                            val jobData = taskData as TaskData.JobTaskData
                            sdkInstance.taskHandler.submit(Job(jobData.jobTag, jobData.isSingleInstanceJob, task))
                        }

                        TaskType.SUBMIT_RUNNABLE -> {
                            sdkInstance.taskHandler.submitRunnable(task)
                        }

                        TaskType.EXECUTE_JOB -> {
                            val jobData = taskData as TaskData.JobTaskData
                            sdkInstance.taskHandler.execute(Job(jobData.jobTag, jobData.isSingleInstanceJob, task))
                        }

                        TaskType.EXECUTE_RUNNABLE -> {
                            sdkInstance.taskHandler.executeRunnable(task)
                        }
                    }
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange() : "
            }
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange(): "
            }
            // Only SDK_DE_INITIALISED leads to work; other tracking states are logged and ignored.
            when (data.state) {
                SdkTrackingState.SDK_DE_INITIALISED -> {
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // Unlike the logout task, this Runnable has its own try/catch. When the task
                    // handler runs it later, the outer catch has already returned and would not
                    // see its errors.
                    val task = Runnable {
                        try {
                            sdkInstance.logger.log { "$tag onStateChange(): " }
                            // getBoolean can yield null when the key is absent, and the elvis
                            // turns that into false. The global instance is therefore
                            // de-initialised only when the payload explicitly sets the flag to
                            // true.
                            val shouldDeInitialiseGlobalInstance =
                                data.data.getBoolean("shouldDeInitialiseGlobalInstance") ?: false
                            PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
                                .deInitialise(context, shouldDeInitialiseGlobalInstance)
                        } catch (e: Throwable) {
                            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onStateChange(): " }
                        }
                    }
                    // Synchronous notifications are handled on the calling thread.
                    if (!data.shouldHandleAsync) {
                        // On the synchronous path, de-initialisation completes on the notifier's
                        // thread before this method returns.
                        task.run()
                        return
                    }
                    // As in the logout handler, the fixed SUBMIT_RUNNABLE type routes the task to
                    // submitRunnable.
                    when (taskType) {
                        TaskType.SUBMIT_JOB -> {
                            val jobData = taskData as TaskData.JobTaskData
                            sdkInstance.taskHandler.submit(Job(jobData.jobTag, jobData.isSingleInstanceJob, task))
                        }

                        TaskType.SUBMIT_RUNNABLE -> {
                            sdkInstance.taskHandler.submitRunnable(task)
                        }

                        TaskType.EXECUTE_JOB -> {
                            val jobData = taskData as TaskData.JobTaskData
                            sdkInstance.taskHandler.execute(Job(jobData.jobTag, jobData.isSingleInstanceJob, task))
                        }

                        TaskType.EXECUTE_RUNNABLE -> {
                            sdkInstance.taskHandler.executeRunnable(task)
                        }
                    }
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            // Catches failures while building or dispatching the task. Errors raised inside an
            // asynchronously run task are logged by the Runnable's own catch instead.
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange(): "
            }
        }
    }
}
