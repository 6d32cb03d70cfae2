package com.veldenia.smma;

/**
 * Opaque, non-owning pointer holder; the boolean constructor argument is unused, and null wrappers
 * map to pointer 0.
 */
public class SWIGTYPE_p_std__vectorT_sensory__ImageType_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_sensory__ImageType_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_sensory__ImageType_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_sensory__ImageType_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
