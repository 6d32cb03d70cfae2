/*
 * Extends DataContainer with audio calls and holds two handles: its own, and an upcast one given
 * to the base so base methods act on the same object.
 */
package com.veldenia.smma;

public class AudioContainer extends DataContainer
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  public AudioContainer(long cPtr, boolean cMemoryOwn)
  {
    // The base always gets true for the upcast handle, whatever cMemoryOwn is; only this class's
    // own flag follows the argument.
    super(smmaJNI.AudioContainer_SWIGSmartPtrUpcast(cPtr), true);

    this.swigCMemOwnDerived = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(AudioContainer obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * Frees this class's handle first, then always calls super.delete so the base handle is released
   * too.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwnDerived) {
        this.swigCMemOwnDerived = false;
        smmaJNI.delete_AudioContainer(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    super.delete();
  }

  public AudioDescriptor getAudioDescriptor() {
    long cPtr = smmaJNI.AudioContainer_getAudioDescriptor(this.swigCPtr, this);
    return cPtr == 0L ? null : new AudioDescriptor(cPtr, true);
  }

  public AudioContainer copy(long age)
  {
    // A zero handle becomes null; any other becomes a new wrapper that owns the copy.
    long cPtr = smmaJNI.AudioContainer_copy__SWIG_0(this.swigCPtr, this, age);
    return cPtr == 0L ? null : new AudioContainer(cPtr, true);
  }

  public AudioContainer copy() {
    long cPtr = smmaJNI.AudioContainer_copy__SWIG_1(this.swigCPtr, this);
    return cPtr == 0L ? null : new AudioContainer(cPtr, true);
  }

  public long getLengthInMS() {
    return smmaJNI.AudioContainer_getLengthInMS(this.swigCPtr, this);
  }
}
