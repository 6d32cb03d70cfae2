/*
 * Static entry point to the native library. init loads the shared library, then onInit checks the
 * CPU, hands the app's cache directory and asset manager to native code, and sets isInitialized.
 * Most other methods forward to native calls. Factories wrap a nonzero native pointer in a wrapper
 * that owns it and return null for a zero pointer, while the enum helpers convert between integer
 * codes and strings. Any native call needs the library loaded first, so init must come before the
 * rest.
 */
package com.veldenia.smma;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class smma implements smmaConstants {

  /**
   * Java-side version string. getSmmaVersion asks native code instead and does not read this
   * field.
   */
  protected static String  version     = "4.5.1";
  /**
   * Set only by onInit, after the CPU check and native setup succeed. It stays false when a link
   * error is swallowed off Android.
   */
  public    static boolean isInitialized;
  /**
   * Static reference to the manager most recently handed to native code.
   */
  private   static AssetManager assetManager;

  public static SWIGTYPE_p_std__vectorT_sensory__ImageType_t getAllImageTypes() {
    // The returned wrapper is created as owner of the native vector.
    return new SWIGTYPE_p_std__vectorT_sensory__ImageType_t(smmaJNI.getAllImageTypes(), true);
  }

  public static String imageTypeToString(int type) {
    return smmaJNI.imageTypeToString(type);
  }

  public static int imageTypeFromString(String s) {
    return smmaJNI.imageTypeFromString(s);
  }

  /**
   * These overloads differ only in how many trailing arguments are passed. A zero pointer from
   * native code yields null instead of a wrapper, so callers must check for null.
   */
  public static AudioContainer readAudio(String path, int w, boolean auto, long type) {
    long cPtr = smmaJNI.readAudio__SWIG_0(path, w, auto, type);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer readAudio(String path, int w, boolean auto) {
    long cPtr = smmaJNI.readAudio__SWIG_1(path, w, auto);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer readAudio(String path, int w) {
    long cPtr = smmaJNI.readAudio__SWIG_2(path, w);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer readAudio(String path) {
    long cPtr = smmaJNI.readAudio__SWIG_3(path);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  /**
   * Reads several paths into a single container. channel and bytesPerFrame are passed through
   * unchanged.
   */
  public static AudioContainer readAudio(String[] paths, int channel, int bytesPerFrame) {
    long cPtr = smmaJNI.readAudio__SWIG_4(paths, channel, bytesPerFrame);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer readAudio(String[] paths, int channel) {
    long cPtr = smmaJNI.readAudio__SWIG_5(paths, channel);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer readAudio(String[] paths) {
    long cPtr = smmaJNI.readAudio__SWIG_6(paths);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer makeAudioContainer(long size, byte[] data, AudioDescriptor desc) {
    // The descriptor is sent both as its native handle and as the Java object. A null desc sends
    // handle zero.
    long cPtr = smmaJNI.makeAudioContainer(size, data, AudioDescriptor.getCPtr(desc), desc);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  public static AudioContainer makeReferenceAudioContainer(long size, byte[] data, AudioDescriptor desc) {
    long cPtr = smmaJNI.makeReferenceAudioContainer(size, data, AudioDescriptor.getCPtr(desc), desc);
    return (cPtr == 0) ? null : new AudioContainer(cPtr, true);
  }

  /**
   * Same null-on-zero contract as readAudio; the shorter overloads simply omit trailing arguments.
   */
  public static ImageContainer readImage(String path, boolean isPreview, long type) {
    long cPtr = smmaJNI.readImage__SWIG_0(path, isPreview, type);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static ImageContainer readImage(String path, boolean isPreview) {
    long cPtr = smmaJNI.readImage__SWIG_1(path, isPreview);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static ImageContainer readImage(String path) {
    long cPtr = smmaJNI.readImage__SWIG_2(path);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  /**
   * metadata is sent only as its native handle, which is zero when it is null.
   */
  public static ImageContainer readImage(byte[] byteBuffer, String encoding, long type, SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t metadata) {
    long cPtr = smmaJNI.readImage__SWIG_3(byteBuffer, encoding, type, SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t.getCPtr(metadata));
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static ImageContainer readImage(byte[] byteBuffer, String encoding, long type) {
    long cPtr = smmaJNI.readImage__SWIG_4(byteBuffer, encoding, type);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static ImageSequence readImageSequence(String directory) {
    long cPtr = smmaJNI.readImageSequence__SWIG_0(directory);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageSequence readImageSequence(String[] fileList) {
    long cPtr = smmaJNI.readImageSequence__SWIG_1(fileList);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageSequence readImageSequence(String directory, String prefix, String suffix) {
    long cPtr = smmaJNI.readImageSequence__SWIG_2(directory, prefix, suffix);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageSequence readImageSequence(String directory, String prefix, String suffix, String stop) {
    long cPtr = smmaJNI.readImageSequence__SWIG_3(directory, prefix, suffix, stop);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  /**
   * With fewer arguments, the omitted dimensions are left to the native side.
   */
  public static ImageSequence makeCameraSequence(int width, int height) {
    long cPtr = smmaJNI.makeCameraSequence__SWIG_0(width, height);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageSequence makeCameraSequence(int width) {
    long cPtr = smmaJNI.makeCameraSequence__SWIG_1(width);
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageSequence makeCameraSequence() {
    long cPtr = smmaJNI.makeCameraSequence__SWIG_2();
    return (cPtr == 0) ? null : new ImageSequence(cPtr, true);
  }

  public static ImageContainer makeImageContainer(long size, byte[] data, ImageDescriptor desc, SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t metadata) {
    long cPtr = smmaJNI.makeImageContainer__SWIG_0(size, data, ImageDescriptor.getCPtr(desc), desc, SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t.getCPtr(metadata));
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static ImageContainer makeImageContainer(long size, byte[] data, ImageDescriptor desc) {
    long cPtr = smmaJNI.makeImageContainer__SWIG_1(size, data, ImageDescriptor.getCPtr(desc), desc);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static String[] getFilteredDirListing(String folder, String include, String exclude) {
    return smmaJNI.getFilteredDirListing__SWIG_0(folder, include, exclude);
  }

  public static String[] getFilteredDirListing(String folder, String include, String exclude, String stop) {
    return smmaJNI.getFilteredDirListing__SWIG_1(folder, include, exclude, stop);
  }

  public static byte[] saveBitmap(ImageContainer input) {
    return smmaJNI.saveBitmap(ImageContainer.getCPtr(input), input);
  }

  public static String getSmmaVersion() {
    return smmaJNI.getSmmaVersion();
  }

  public static String getSmmamVersion() {
    return smmaJNI.getSmmamVersion();
  }

  public static String getSmmaCopyright() {
    return smmaJNI.getSmmaCopyright();
  }

  public static long getSmmaExpiration() {
    return smmaJNI.getSmmaExpiration();
  }

  public static boolean isSmmaExpired() {
    return smmaJNI.isSmmaExpired();
  }

  public static SWIGTYPE_p_std__vectorT_sensory__CombinationMethod_t getAllCombinationMethods() {
    return new SWIGTYPE_p_std__vectorT_sensory__CombinationMethod_t(smmaJNI.getAllCombinationMethods(), true);
  }

  public static String combinationMethodToString(int method) {
    return smmaJNI.combinationMethodToString(method);
  }

  public static int combinationMethodFromString(String s) {
    return smmaJNI.combinationMethodFromString(s);
  }

  public static SWIGTYPE_p_std__vectorT_sensory__Mode_t getAllModes() {
    return new SWIGTYPE_p_std__vectorT_sensory__Mode_t(smmaJNI.getAllModes(), true);
  }

  public static String modeToString(int mode) {
    return smmaJNI.modeToString(mode);
  }

  public static int modeFromString(String s) {
    return smmaJNI.modeFromString(s);
  }

  public static boolean isSingleMode(int mode) {
    return smmaJNI.isSingleMode(mode);
  }

  public static int[] getAllSecurityLevels() {
    return smmaJNI.getAllSecurityLevels();
  }

  public static String securityLevelToString(int level) {
    return smmaJNI.securityLevelToString(level);
  }

  public static int securityLevelFromString(String s) {
    return smmaJNI.securityLevelFromString(s);
  }

  public static SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t getAllLivenessResults() {
    return new SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t(smmaJNI.getAllLivenessResults(), true);
  }

  public static String livenessResultToString(int resultCode) {
    return smmaJNI.livenessResultToString(resultCode);
  }

  public static int livenessResultFromString(String s) {
    return smmaJNI.livenessResultFromString(s);
  }

  public static SWIGTYPE_p_std__vectorT_sensory__LivenessType_t getAllLivenessTypes() {
    return new SWIGTYPE_p_std__vectorT_sensory__LivenessType_t(smmaJNI.getAllLivenessTypes(), true);
  }

  public static String livenessTypeToString(int type) {
    return smmaJNI.livenessTypeToString(type);
  }

  public static int livenessTypeFromString(String s) {
    return smmaJNI.livenessTypeFromString(s);
  }

  public static SWIGTYPE_p_std__vectorT_sensory__LoadCompatibility_t getAllLoadCompatibilities() {
    return new SWIGTYPE_p_std__vectorT_sensory__LoadCompatibility_t(smmaJNI.getAllLoadCompatibilities(), true);
  }

  public static String loadCompatibilityToString(int compatibility) {
    return smmaJNI.loadCompatibilityToString(compatibility);
  }

  public static int loadCompatibilityFromString(String s) {
    return smmaJNI.loadCompatibilityFromString(s);
  }

  /**
   * Only marks the library ready. The Context overload performs the native setup before calling
   * this.
   */
  protected static void onInit() {
    isInitialized = true;
  }

  /**
   * Order matters: the CPU check runs before any native setup, and isInitialized is set last. A
   * failure in an earlier step therefore leaves it false.
   */
  protected static void onInit(Context context) {
    try {
      assertCpuSupported();
      smma.setTempDir(context.getCacheDir().toString());
      smma.setAssetManager(context.getAssets());
      onInit();
    } catch (UnsatisfiedLinkError e) {
      // only rethrow when running on an Android runtime
      String platform = System.getProperty("java.vendor.url");
      // Off Android, the link error is swallowed and setup stops early with isInitialized still
      // false. On Android, the error propagates to the caller.
      if (platform.equals("http://www.android.com/"))
        throw e;
      else
        return;
    }
  }

  public static void init(Context context) {
    try {
      // A load failure is rethrown only on Android. Elsewhere onInit still runs, and the link
      // error raised by its native calls is swallowed there as well.
      System.loadLibrary("smma");
    } catch (UnsatisfiedLinkError e) {
      if ("http://www.android.com/".equals(System.getProperty("java.vendor.url")))
        throw e;
    }
    onInit(context);
  }

  public static void init(Context context, String sharedLibraryPath) {
    // Loads the library from an explicit file path. Any load error propagates on every platform,
    // and onInit is skipped.
    System.load(sharedLibraryPath);
    onInit(context);
  }

  public static void assertCpuSupported() {
    // Only the armeabi-v7a ABI is checked; every other ABI passes without reading the CPU info.
    if (Build.CPU_ABI.equals("armeabi-v7a")) {
      String features = getCpuInfo("Features");
      // Features is split on single spaces. For example, " swp half neon vfp" trims to four
      // tokens, one of them neon. If no Features line exists, getCpuInfo returns an empty string,
      // the list holds only one empty token, and the device is rejected.
      List<String> featureList = Arrays.asList(features.trim().split(" "));
      boolean hasNeon = featureList.contains("neon");
      if (!hasNeon)
        throw new RuntimeException("Unsupported CPU (ARM without NEON)");
    }
  }

  public static String getCpuInfo(String property) {
    // Returns an empty string when the file is absent, no line matches, or reading fails.
    File file = new File("/proc/cpuinfo");
    if (!file.exists())
      return "";
    String output = "";
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      for (String nextLine = ""; (nextLine = reader.readLine()) != null;) {
        // A line matches when it starts with the property text, so a longer key that begins with
        // it also matches. Matching lines without a colon are skipped and the search continues.
        if (nextLine.indexOf(property) == 0) {
          if (nextLine.contains(":")) {
            String[] split = nextLine.split(":");
            // Keeps the text between the first and second colon, leading space included. For
            // example, "Features\t: neon vfp" gives " neon vfp".
            output = split[1];
            break; // assume we're only interested in the first such result
          }
        }
      }
      return output;
    }
    catch (IOException e) {
      e.printStackTrace();
      return "";
    }
    finally {
      // Errors on close are ignored, so they cannot replace the value already chosen for return.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
  }

  private static void saveAssetManager(AssetManager assetManager) {
    smmaJNI.saveAssetManager(assetManager);
  }

  public static void setAssetManager(AssetManager assetManager) {
    // The reference is stored on the Java side before it is passed to native code.
    smma.assetManager = assetManager;
    smma.saveAssetManager(smma.assetManager);
  }

  private static void overrideTempDir(String tempDir) {
    smmaJNI.overrideTempDir(tempDir);
  }

  /**
   * onInit passes the app's cache directory here.
   */
  public static void setTempDir(String tempDir) {
    smma.overrideTempDir(tempDir);
  }
}
