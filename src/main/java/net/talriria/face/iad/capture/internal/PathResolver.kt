package net.talriria.face.iad.capture.internal

/**
 * Provides search paths.
 */
internal object PathResolver {

    /** Returns the fallback path. */
    fun getFallbackPath(): String {
        return StringTable.firstString
    }

    /**
     * Returns the fixed paths from [StringTable.thirdLines] followed by the directories
     * listed in the PATH environment variable, without duplicates.
     * */
    fun getSearchPaths(): Array<String> {
        val customPaths: MutableList<String> = mutableListOf(
            *StringTable.thirdLines,
        )

        /*
         * Get paths from environment and add them to the custom ones, avoiding duplication.
         * Separate by ':' in case the environment variable stores multiple paths.
         */
        val pathFromEnvironment = System.getenv("PATH")
        if (!pathFromEnvironment.isNullOrEmpty()) {

            // Only trailing empty entries are dropped. An empty entry in the middle becomes "/"
            // below.
            val possibleLibraryPaths = pathFromEnvironment.split(":".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            for (possibleLibraryPath in possibleLibraryPaths) {
                var usrLibEnvPath = possibleLibraryPath

                // The path should end with the "/".
                if (!usrLibEnvPath.endsWith("/")) usrLibEnvPath += "/"

                // Deduplication compares the slash-terminated form, so "x" and "x/" count once,
                // and first-seen order is kept.
                if (!customPaths.contains(usrLibEnvPath)) customPaths.add(usrLibEnvPath)
            }
        }

        return customPaths.toTypedArray()
    }
}
