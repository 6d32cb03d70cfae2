package com.qualevik.fido.client.sdk.util.detector;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PathDetector extends StringLookup
{
    private static final String[] commonBinaryPaths;
    
    public boolean hasSuBinary(final Context context) {
        final String[] searchPaths = getSearchPaths();
        boolean found = false;
        for (int length = searchPaths.length, i = 0; i < length; ++i) {
            if (new File(searchPaths[i], StringLookup.lookup("")).exists()) {
                found = true;
            }
        }
        return found;
    }
    
    // Fixed directories plus every PATH entry, each ending in '/'.
    private static String[] getSearchPaths() {
        final ArrayList list = new ArrayList(Arrays.asList(PathDetector.commonBinaryPaths));
        final String getenv = System.getenv("PATH");
        if (getenv != null && !getenv.isEmpty()) {
            for (final String s : getenv.split(":")) {
                final String dir = s.endsWith("/") ? s : (s + "/");
                if (!list.contains(dir)) {
                    list.add(dir);
                }
            }
        }
        return (String[]) list.toArray(new String[0]);
    }
    
    static {
        commonBinaryPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup("") };
    }
}
