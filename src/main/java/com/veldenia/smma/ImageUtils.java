/*
 * Image helpers exposed as static methods that take raw native pointers as long values. An
 * instance only carries a handle and its ownership flag for the usual delete and finalize
 * lifecycle, and neither helper uses it.
 */
package com.veldenia.smma;

public class ImageUtils {
  /**
   * This flag is protected, unlike the private pointer, so subclasses can read or clear it.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public ImageUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        smmaJNI.delete_ImageUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * imgIn and imgConfig are passed unchanged as native addresses. This overload takes gradDir and
   * returns nothing, while the overload below omits gradDir and returns a new owned
   * ImageContainer, or null on 0.
   */
  public static void makeCenterGradientImage(long imgIn, long imgConfig, int gradWid, int centerValue, String gradDir) {
    smmaJNI.ImageUtils_makeCenterGradientImage__SWIG_0(imgIn, imgConfig, gradWid, centerValue, gradDir);
  }

  public static ImageContainer makeCenterGradientImage(long imgIn, long imgConfig, int gradWid, int centerValue) {
    long cPtr = smmaJNI.ImageUtils_makeCenterGradientImage__SWIG_1(imgIn, imgConfig, gradWid, centerValue);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

}
