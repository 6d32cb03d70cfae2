package com.veldenia.util;

import android.content.res.Resources;

public class ResourceHelper {
    /** The entry name of each resource id, in the same order. */
    public static String[] getResourceEntryName(Resources res, int[] ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            names[i] = res.getResourceEntryName(ids[i]);
        return names;
    }
}
