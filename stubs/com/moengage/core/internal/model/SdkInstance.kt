// Stand-in for the MoEngage core SDK (not served by any registry here): one initialised SDK
// instance, known by its app id.
package com.moengage.core.internal.model

class InstanceMeta(val instanceId: String)

class SdkInstance(val instanceMeta: InstanceMeta)
