package com.veldenia.smma;

/**
 * Passes a native pointer around unchanged, with no delete or finalizer; the no-argument form
 * holds 0.
 */
public class SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_sensory__LivenessResult_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
