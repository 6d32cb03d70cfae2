/*
 * Decides whether a looked-up file name exists in any of a fixed set of directories or in any
 * directory listed in the PATH environment variable. getSearchPaths merges the two sources on
 * every call, and hasSuBinary tests for the file in each resulting directory.
 */
package com.qualevik.fido.client.sdk.util.detector;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PathDetector extends StringLookup
{
    /**
     * Fourteen looked-up directories, filled once in the static block when the class loads.
     */
    private static final String[] commonBinaryPaths;
    
    public boolean hasSuBinary(final Context context) {
        final String[] searchPaths = getSearchPaths();
        boolean found = false;
        // The loop does not stop at the first hit; the result is true when any directory holds the
        // file.
        for (final String searchPath : searchPaths) {
            if (new File(searchPath, StringLookup.lookup("")).exists()) {
                found = true;
            }
        }
        return found;
    }
    
    // Fixed directories plus every PATH entry, each ending in '/'.
    private static String[] getSearchPaths() {
        final ArrayList<String> list = new ArrayList<>(Arrays.asList(PathDetector.commonBinaryPaths));
        final String path = System.getenv("PATH");
        // With PATH unset or empty only the fixed directories are searched.
        if (path != null && !path.isEmpty()) {
            for (final String entry : path.split(":")) {
                // Entries are given a trailing slash before the duplicate check, so "/usr/bin"
                // becomes "/usr/bin/"; an empty entry, as from "a::b", becomes "/". Duplicates are
                // found by exact string match only.
                final String dir = entry.endsWith("/") ? entry : (entry + "/");
                if (!list.contains(dir)) {
                    list.add(dir);
                }
            }
        }
        return list.toArray(new String[0]);
    }
    
    static {
        commonBinaryPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup("") };
    }
}
