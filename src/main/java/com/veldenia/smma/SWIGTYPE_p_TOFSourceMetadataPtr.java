package com.veldenia.smma;

/**
 * Opaque holder for a native pointer; it never owns or frees it, and a null wrapper maps to 0.
 */
public class SWIGTYPE_p_TOFSourceMetadataPtr {
  private transient long swigCPtr;

  protected SWIGTYPE_p_TOFSourceMetadataPtr(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_TOFSourceMetadataPtr() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_TOFSourceMetadataPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
