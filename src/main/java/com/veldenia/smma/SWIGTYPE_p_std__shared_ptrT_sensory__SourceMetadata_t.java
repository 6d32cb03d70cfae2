package com.veldenia.smma;

/**
 * Carries a raw native pointer only, ignores its constructor flag and never frees memory, so
 * lifetime is managed elsewhere.
 */
public class SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
