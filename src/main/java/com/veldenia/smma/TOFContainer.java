/*
 * Wraps a native time-of-flight image container that extends ImageContainer and exposes its named
 * images, such as IR, depth, noise, confidence, 8-bit IR and preview, each as a separately owned
 * ImageContainer. It keeps its own pointer and ownership flag apart from the base, and delete() or
 * finalization releases the derived side before the base side. The static factory builds a new
 * container from component images and returns null when native creation yields 0.
 */
package com.veldenia.smma;

public class TOFContainer extends ImageContainer {
  private transient boolean swigCMemOwnDerived;
  private transient long swigCPtr;

  public TOFContainer(long cPtr, boolean cMemoryOwn) {
    // The base always receives ownership true for its upcast pointer regardless of cMemoryOwn,
    // which governs only swigCMemOwnDerived, so the two sides are released independently.
    super(smmaJNI.TOFContainer_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TOFContainer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The private derived flag is cleared before the native delete, so a repeated call cannot
      // delete the derived pointer twice.
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        smmaJNI.delete_TOFContainer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after the derived release; because the base was built with ownership true, its cleanup
    // is decided by the base flag, not by cMemoryOwn.
    super.delete();
  }

  public ImageContainer getIr(boolean createIfMissing) {
    long cPtr = smmaJNI.TOFContainer_getIr(swigCPtr, this, createIfMissing);
    // Each image getter maps 0 to null and otherwise returns a new ImageContainer with ownership
    // true, so every returned wrapper handles its own release.
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getDepth(float createIfcenter) {
    long cPtr = smmaJNI.TOFContainer_getDepth__SWIG_0(swigCPtr, this, createIfcenter);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getDepth() {
    long cPtr = smmaJNI.TOFContainer_getDepth__SWIG_1(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getNoise() {
    long cPtr = smmaJNI.TOFContainer_getNoise(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getConf() {
    long cPtr = smmaJNI.TOFContainer_getConf(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getIr8(boolean createIfMissing) {
    long cPtr = smmaJNI.TOFContainer_getIr8(swigCPtr, this, createIfMissing);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getPreview() {
    long cPtr = smmaJNI.TOFContainer_getPreview(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer getImage(String imageName, boolean allowNull) {
    // allowNull is forwarded to native code, and the Java side still maps a 0 result to null.
    long cPtr = smmaJNI.TOFContainer_getImage(swigCPtr, this, imageName, allowNull);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public static String[] getImageNames() {
    return smmaJNI.TOFContainer_getImageNames();
  }

  public static TOFContainer makeTOFContainer(
      long metadata,
      ImageContainer ir,
      ImageContainer depth,
      ImageContainer noise,
      ImageContainer conf,
      SWIGTYPE_p_TOFSourceMetadataPtr tofSourceMetadata) {
    // Each ImageContainer is passed both as its pointer and as the object, which keeps it
    // reachable during the call; metadata is passed as a raw long.
    long cPtr =
        smmaJNI.TOFContainer_makeTOFContainer(
            metadata,
            ImageContainer.getCPtr(ir),
            ir,
            ImageContainer.getCPtr(depth),
            depth,
            ImageContainer.getCPtr(noise),
            noise,
            ImageContainer.getCPtr(conf),
            conf,
            SWIGTYPE_p_TOFSourceMetadataPtr.getCPtr(tofSourceMetadata));
    return (cPtr == 0) ? null : new TOFContainer(cPtr, true);
  }
}
