/*
 * Keeps a process-wide set of denied permission names, each stored wrapped in double quotes. One
 * lock guards the set, so any thread can add to it, clear it or read it. Entries come either from
 * a permission string or from the text of a SecurityException. describeDenied renders the set with
 * its toString, or returns an empty string when the set is empty.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.util.HashSet;
import java.util.Set;

public class PermissionDenials {
	
	private static final String securityExceptionPrefix = "java.lang.SecurityException: ";
	private static final String permissionPrefix = "android.permission.";

	private static final Set<String> deniedPermissions = new HashSet<>();
	private static final Object lock = new Object();

	private PermissionDenials() {
	}

	public static String describeDenied() {
		synchronized (lock) {
			// HashSet order is unspecified, so a result such as ["CAMERA", "READ_CONTACTS"] may
			// list its names in a different order between calls.
			return deniedPermissions.isEmpty() ? "" : deniedPermissions.toString();
		}
	}
	
	/**
	 * Records the permission named in the message of a SecurityException.
	 */
	public static void recordDenial(Exception e) {
        // Exceptions of any other type are ignored. Nothing is recorded when no name can be
        // extracted from the message.
        if (!(e instanceof SecurityException)) {
             return;
		}

		final String message = e.toString();
		final String suffix = StringUtil.substringBetween(message, permissionPrefix, " ", true);
		if (StringUtil.isNotEmpty(suffix)) {
			addDenied(suffix);
		}
	}

	public static void addDenied(String permissionInfo) {
		// Only one leading prefix is stripped, and only when it starts at index 0:
		// "android.permission.CAMERA" is stored as "\"CAMERA\"". A repeated name collapses in the
		// set. A null argument throws NullPointerException before the lock is taken.
		if (permissionInfo.indexOf(permissionPrefix) == 0) {
			permissionInfo = permissionInfo.substring(permissionPrefix.length());

		} else if (permissionInfo.indexOf(securityExceptionPrefix) == 0) {
			permissionInfo = permissionInfo.substring(securityExceptionPrefix.length());
		}

		synchronized (lock) {
			deniedPermissions.add("\"" + permissionInfo + "\"");
		}
	}

	public static void logRefusal(String permissionInfo, String tag) {
		LogUtil.Logger.warn(tag, "User refuse granting permission {}", permissionInfo);
		PermissionDenials.addDenied(permissionInfo);
	}

	public static void addAllDenied(Set<String> permissionInfoSet) {
		// Each element takes the lock separately, so a concurrent reader may see only part of the
		// set added.
		for (String denial : permissionInfoSet) {
			addDenied(denial);
		}
	}

	public static void clearDenied() {
		synchronized (lock) {
			deniedPermissions.clear();
		}
	}

	public static void logRefusalException(Exception e, String tag) {
		LogUtil.Logger.warn(tag, "User refuse granting permission {}", e.toString());
		PermissionDenials.recordDenial(e);
	}
}
