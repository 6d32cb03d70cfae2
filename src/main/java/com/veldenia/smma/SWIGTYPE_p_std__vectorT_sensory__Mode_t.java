package com.veldenia.smma;

/**
 * Opaque native pointer holder with no ownership; the no-argument constructor gives pointer 0.
 */
public class SWIGTYPE_p_std__vectorT_sensory__Mode_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_sensory__Mode_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_sensory__Mode_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_sensory__Mode_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
