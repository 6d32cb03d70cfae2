package com.veldenia.smma;

/**
 * Opaque pointer holder with no ownership or release logic; the no-argument constructor yields 0,
 * and getCPtr maps null to 0.
 */
public class SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_sensory__SerializedReader_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
