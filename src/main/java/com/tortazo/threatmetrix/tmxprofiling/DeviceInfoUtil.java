package com.tortazo.threatmetrix.tmxprofiling;

import android.os.Build;
import android.provider.Settings;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device: CPU and memory from /proc and /sys, fonts from /system/fonts, and digests of
 * them.
 */
public final class DeviceInfoUtil {
    private static final String TAG = LogUtil.makeTag(DeviceInfoUtil.class);

    private DeviceInfoUtil() {
    }

    public static int cpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest maximum frequency of the first cores, in MHz; null when none can be read. */
    public static String cpuSpeed(int cores) {
        long maxKHz = 0;
        for (int core = 0; core < cores; core++) {
            String freq = readFirstLine("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq");
            if (freq != null && freq.matches("\\d+")) {
                maxKHz = Math.max(maxKHz, Long.parseLong(freq));
            }
        }
        return maxKHz == 0 ? null : Long.toString(maxKHz / 1000);
    }

    /** The "key : value" lines of /proc/cpuinfo, the first of each key. */
    public static Map<String, String> cpuInfo() {
        return readColonFile("/proc/cpuinfo");
    }

    /** The "key: value" lines of /proc/meminfo, e.g. MemTotal -> "3809452 kB". */
    public static Map<String, String> memInfo() {
        return readColonFile("/proc/meminfo");
    }

    /** A SHA-256 over the build, the Android id, the CPU and the total memory. */
    public static String deviceFingerprint(ProfilingContext ctx, Map<String, String> cpuInfo, Map<String, String> mem) {
        String androidId = Settings.Secure.getString(ctx.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return sha256(String.join("|", Build.FINGERPRINT, Build.MANUFACTURER, Build.MODEL, androidId,
                cpuName(cpuInfo), String.valueOf(mem.get("MemTotal"))));
    }

    public static String cpuName(Map<String, String> cpuInfo) {
        for (String key : new String[] {"Hardware", "model name", "Processor"}) {
            if (StringUtil.hasText(cpuInfo.get(key))) {
                return cpuInfo.get(key);
            }
        }
        return null;
    }

    /** A SHA-256 over the sorted font file names; writes their count into out. Null without fonts. */
    public static String fontHash(StringBuilder out) {
        String[] fonts = new File("/system/fonts").list();
        if (fonts == null || fonts.length == 0) {
            return null;
        }
        Arrays.sort(fonts);
        out.append(fonts.length);
        return sha256(String.join(",", fonts));
    }

    public static boolean isLocalHost(String host) {
        return host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1");
    }

    private static Map<String, String> readColonFile(String path) {
        Map<String, String> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    values.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            LogUtil.Logger.debug(TAG, "cannot read " + path + ": " + e);
        }
        return values;
    }

    private static String readFirstLine(String path) {
        try {
            return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8).get(0).trim();
        } catch (IOException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
