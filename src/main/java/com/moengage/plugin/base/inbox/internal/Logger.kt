package com.moengage.plugin.base.inbox.internal

import com.moengage.core.internal.logger.Logger

/**
 * The inbox plug-in's logger.
 */
internal val logger = Logger("MoEInboxPlugin_5.2.0")
