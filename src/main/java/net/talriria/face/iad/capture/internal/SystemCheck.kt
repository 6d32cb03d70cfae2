package net.talriria.face.iad.capture.internal

import java.io.File

/**
 * True when the file named by the fallback path lies in one of the search paths.
 */
internal object SystemCheck {
    fun check(): Boolean {
        val name = PathResolver.getFallbackPath()
        return name.isNotEmpty() && PathResolver.getSearchPaths().any { File(it + name).exists() }
    }
}
