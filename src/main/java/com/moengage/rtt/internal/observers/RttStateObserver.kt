/*
 * Receives app state, user state, tracked action and SDK tracking notifications and turns a few of
 * them into calls on the RTT controller for this instance: foreground, logout start, user
 * deletion, tracked events and SDK de-initialisation. Every path except foreground goes through
 * handleTask. handleTask runs the work inline when the notification's shouldHandleAsync is false,
 * and otherwise dispatches it on the instance's task handler. Each public callback catches
 * Throwable itself. Of the deferred blocks, only the de-initialisation one has its own catch,
 * since the others run after the callback's try has already exited.
 */
package com.moengage.rtt.internal.observers

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.notifier.action.Action
import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.action.ActionObserver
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
import com.moengage.rtt.internal.RttInstanceProvider

/**
 * Observes app state, user state, tracked actions and SDK tracking state and forwards them
 * to the RTT controller of the instance.
 */
internal class RttStateObserver(private val context: Context, private val sdkInstance: SdkInstance) : AppStateObserver,
  UserStateObserver, ActionObserver,
  SdkTrackingStateObserver {

  /**
   * Every log message in this class is prefixed with this tag.
   */
  internal val tag = "RTT_4.3.0_RttStateObserver"

  override fun onStateChange(data: AppStateData) {
    try {
      sdkInstance.logger.log(message = { "$tag onStateChange() : $data" })

      when (data.state) {
        // Foreground calls the controller directly on the caller's thread and ignores
        // shouldHandleAsync. Background and all other states do nothing.
        AppState.ON_FOREGROUND -> checkAndShowRtt(true)
        else -> {}
      }
    } catch (e: Throwable) {
      // Errors are logged at ERROR level and not rethrown to the notifier.
      sdkInstance.logger.log(LogLevel.ERROR, e, message = { "$tag onStateChange() : " })
    }
  }

  /**
   * @param isUiRefreshEvent refers to whether this event should trigger a UI refresh or not.
   * app foreground is one of the major UI refresh events, hence the default value is true.
   */
  private fun checkAndShowRtt(isUiRefreshEvent: Boolean = true) {
    // The controller is looked up on every call rather than cached, so it is whatever the provider
    // holds for this instance at that moment.
    RttInstanceProvider.getControllerForInstance(sdkInstance).onAppInteraction(context, isUiRefreshEvent)
  }

  override fun onStateChange(data: UserStateData) {
    try {
      sdkInstance.logger.log(message = { "$tag onStateChange() : $data" })

      when (data.state) {
        // This acts when logout starts, not after it completes. Any other user state is ignored.
        UserState.LOGOUT_STARTED -> handleLogout(data)

        UserState.USER_DELETED -> handleUserDeleted(data)

        else -> {}
      }
    } catch (e: Throwable) {
      sdkInstance.logger.log(LogLevel.ERROR, e, message = { "$tag onStateChange() : " })
    }
  }

  /**
   * Method to handle logout.
   */
  private fun handleLogout(data: UserStateData) {
    // SUBMIT_RUNNABLE never reads taskData, so the empty task data only fills the parameter.
    handleTask(data, TaskType.SUBMIT_RUNNABLE, TaskData.EmptyTaskData()) {
      RttInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
    }
  }

  private fun handleUserDeleted(data: UserStateData) {
    handleTask(data, TaskType.SUBMIT_RUNNABLE, TaskData.EmptyTaskData()) {
      RttInstanceProvider.getControllerForInstance(sdkInstance).clearData(context)
    }
  }

  override fun onAction(data: ActionData) {
    try {
      sdkInstance.logger.log(message = { "$tag onAction() : $data" })

      when (data.action) {
        // EXECUTE_JOB casts taskData to JobTaskData, so this pairing must stay together. The job
        // is tagged RTT_SHOW_RTT, with false passed as isSingleInstanceJob.
        Action.EVENT_TRACKED -> handleTask(
          data,
          TaskType.EXECUTE_JOB,
          TaskData.JobTaskData("RTT_SHOW_RTT", false)
        ) {
          // The lambda captures data.data. On the async path, the controller receives it only when
          // the job actually runs.
          RttInstanceProvider.getControllerForInstance(sdkInstance).onEventTracked(context, data.data)
        }
        else -> {}
      }
    } catch (e: Throwable) {
      sdkInstance.logger.log(LogLevel.ERROR, e, message = { "$tag onAction() : " })
    }
  }

  override fun onStateChange(data: SdkTrackingStateData) {
    try {
      sdkInstance.logger.log(message = { "$tag onStateChange(): " })
      when (data.state) {
        SdkTrackingState.SDK_DE_INITIALISED -> checkAndHandleSdkDeInitialised(data)
        else -> {}
      }
    } catch (e: Throwable) {
      sdkInstance.logger.log(LogLevel.ERROR, e, message = { "$tag onStateChange(): " })
    }
  }

  private fun checkAndHandleSdkDeInitialised(sdkTrackingStateData: SdkTrackingStateData) {
    handleTask(sdkTrackingStateData, TaskType.SUBMIT_RUNNABLE, TaskData.EmptyTaskData()) {
      // When submitted asynchronously, this block runs after onStateChange has returned. That is
      // why it carries its own catch.
      try {
        sdkInstance.logger.log(message = { "$tag onStateChange(): " })
        // A missing or null flag becomes false. For example, data without this key leads to
        // deInitialise(context, false).
        val shouldDeInitialiseGlobalInstance =
          sdkTrackingStateData.data.getBoolean("shouldDeInitialiseGlobalInstance") ?: false
        RttInstanceProvider.getControllerForInstance(sdkInstance)
          .deInitialise(context, shouldDeInitialiseGlobalInstance)
      } catch (e: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, e, message = { "$tag onStateChange(): " })
      }
    }
  }

  /**
   * Runs [block] right away when the notification isn't meant to be handled asynchronously,
   * otherwise hands it to the task handler in the way given by [taskType].
   */
  private fun handleTask(data: BaseData, taskType: TaskType, taskData: TaskData, block: () -> Unit) {
    // On the synchronous path, the block runs on the caller's thread and taskType and taskData are
    // never inspected. The casts below therefore cannot fail here.
    if (!data.shouldHandleAsync) {
      block()
      return
    }
    when (taskType) {
      TaskType.SUBMIT_JOB -> {
        // If a JOB task type is paired with EmptyTaskData, this cast throws ClassCastException
        // inside the caller's try.
        val jobTaskData = taskData as TaskData.JobTaskData
        sdkInstance.taskHandler.submit(
          Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob, Runnable { block() })
        )
      }
      // Runnable variants wrap the block directly and do not use taskData.
      TaskType.SUBMIT_RUNNABLE -> sdkInstance.taskHandler.submitRunnable(Runnable { block() })
      TaskType.EXECUTE_JOB -> {
        val jobTaskData = taskData as TaskData.JobTaskData
        sdkInstance.taskHandler.execute(
          Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob, Runnable { block() })
        )
      }
      TaskType.EXECUTE_RUNNABLE -> sdkInstance.taskHandler.executeRunnable(Runnable { block() })
    }
  }
}
