/*
 * Wraps a native image held through a smart pointer. The DataContainer base gets the upcast
 * pointer and is always marked as owning it, while ownership of this class's own handle is tracked
 * separately in swigCMemOwnDerived. The copy methods and getImageDescriptor return new owned
 * wrappers, or null when the native call yields 0.
 */
package com.veldenia.smma;

public class ImageContainer extends DataContainer {
  private transient long swigCPtr;
  /**
   * Decides only whether delete_ImageContainer runs. The base keeps its own ownership state.
   */
  private transient boolean swigCMemOwnDerived;

  public ImageContainer(long cPtr, boolean cMemoryOwn) {
    // The base is always passed true, so it always frees its upcast handle. cMemoryOwn affects
    // only this class's delete.
    super(smmaJNI.ImageContainer_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageContainer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        smmaJNI.delete_ImageContainer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ImageDescriptor getImageDescriptor() {
    long cPtr = smmaJNI.ImageContainer_getImageDescriptor(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageDescriptor(cPtr, true);
  }

  /**
   * This overload passes pad_bytes to the native copy, and the no-argument overload below calls a
   * separate native copy. Either way the caller owns the result and should delete it.
   */
  public ImageContainer copy(long pad_bytes) {
    long cPtr = smmaJNI.ImageContainer_copy__SWIG_0(swigCPtr, this, pad_bytes);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer copy() {
    long cPtr = smmaJNI.ImageContainer_copy__SWIG_1(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

}
