// Stand-in for the MoEngage core SDK's task handler (not served by any registry here): a tagged
// piece of background work.
package com.moengage.core.internal.executor

class Job(val tag: String, val isDataTracking: Boolean, val runnable: Runnable)
