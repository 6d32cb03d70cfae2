// Stand-in for the MoEngage core SDK (not served by any registry here): one initialised SDK
// instance, known by its app id, with its settings, the server's settings for it, its logger, its
// background task handler and the notifier its modules' observers register with.
package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.notifier.Notifier

class InstanceMeta(val instanceId: String)

class SdkInstance @JvmOverloads constructor(
    val instanceMeta: InstanceMeta,
    val initConfig: InitConfig = InitConfig(""),
    val remoteConfig: RemoteConfig = RemoteConfig()
) {
    val logger = Logger("MoEngage_${instanceMeta.instanceId}")
    val taskHandler = TaskHandler()
    val notifier = Notifier()
}

/** The app's settings: the data server's base URL and the RTT module's. */
class InitConfig(var baseUrl: String, val rtt: RttInitConfig = RttInitConfig())

class RttInitConfig(var isBackgroundSyncEnabled: Boolean = true)

/** What the server enables for the account. */
class RemoteConfig(
    var isAppEnabled: Boolean = true,
    val moduleStatus: ModuleStatus = ModuleStatus(),
    val rttConfig: RttRemoteConfig = RttRemoteConfig()
)

class ModuleStatus(var isRttEnabled: Boolean = true, val kmmModuleStatus: KmmModuleStatus = KmmModuleStatus())

class KmmModuleStatus(var isConditionEvaluatorEnabled: Boolean = false)

/** The background sync's interval, in milliseconds (15 minutes unless the server says otherwise). */
class RttRemoteConfig(var syncInterval: Long = 15 * 60 * 1000L)
