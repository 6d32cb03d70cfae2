/*
 * Steps through a native sequence of images with hasNext, peek and next. Each image returned is
 * wrapped in a new ImageContainer that owns its pointer, or is null when the native call yields 0.
 * There is no base class, so delete() frees only this handle, and it does so only when the
 * sequence was created as owning.
 */
package com.veldenia.smma;

public class ImageSequence {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public ImageSequence(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageSequence obj) {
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
        smmaJNI.delete_ImageSequence(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean hasNext() {
    return smmaJNI.ImageSequence_hasNext(swigCPtr, this);
  }

  public ImageContainer peek() {
    long cPtr = smmaJNI.ImageSequence_peek(swigCPtr, this);
    // Each call makes a fresh owning wrapper, so repeated calls produce separate objects, and each
    // one should be deleted or left to finalize.
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

  public ImageContainer next() {
    long cPtr = smmaJNI.ImageSequence_next(swigCPtr, this);
    return (cPtr == 0) ? null : new ImageContainer(cPtr, true);
  }

}
