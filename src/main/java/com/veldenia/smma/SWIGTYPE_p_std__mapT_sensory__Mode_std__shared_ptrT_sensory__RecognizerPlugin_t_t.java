package com.veldenia.smma;

/**
 * Opaque handle for the native plugin map returned by MultiRecognizer.getPlugins; it only stores
 * the pointer, ignores the boolean, and has no delete or finalizer.
 */
public class SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t(
      long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(
      SWIGTYPE_p_std__mapT_sensory__Mode_std__shared_ptrT_sensory__RecognizerPlugin_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
