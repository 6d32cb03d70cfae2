/*
 * Describes an audio format by sample rate, sample size and channel count, and converts between
 * milliseconds and offsets using that format. Every getter, setter and conversion forwards to
 * smmaJNI with this handle. Like AudioContainer, it keeps a derived handle and gives an upcast one
 * to DataDescriptor, which always gets ownership true.
 */
package com.veldenia.smma;

public class AudioDescriptor extends DataDescriptor
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  public AudioDescriptor(long cPtr, boolean cMemoryOwn)
  {
    super(smmaJNI.AudioDescriptor_SWIGSmartPtrUpcast(cPtr), true);

    this.swigCMemOwnDerived = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(AudioDescriptor obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwnDerived) {
        this.swigCMemOwnDerived = false;
        smmaJNI.delete_AudioDescriptor(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    // Runs after the derived free, so the base handle is always released as well.
    super.delete();
  }

  public AudioDescriptor() {
    this(smmaJNI.new_AudioDescriptor__SWIG_0(), true);
  }

  /**
   * The three values are passed on unchecked; sampleSize is a long and numChannels an int, the
   * same types as their getters.
   */
  public AudioDescriptor(int sampleRate, long sampleSize, int numChannels) {
    this(smmaJNI.new_AudioDescriptor__SWIG_1(sampleRate, sampleSize, numChannels), true);
  }

  /**
   * getCPtr gives 0 for a null desc; passing desc as well keeps it reachable until the copy is
   * made.
   */
  public AudioDescriptor(AudioDescriptor desc) {
    this(smmaJNI.new_AudioDescriptor__SWIG_2(getCPtr(desc), desc), true);
  }

  public int getSampleRate() {
    return smmaJNI.AudioDescriptor_getSampleRate(this.swigCPtr, this);
  }

  public long getSampleSize() {
    return smmaJNI.AudioDescriptor_getSampleSize(this.swigCPtr, this);
  }

  public int getNumChannels() {
    return smmaJNI.AudioDescriptor_getNumChannels(this.swigCPtr, this);
  }

  public void setSampleRate(int sampleRate) {
    smmaJNI.AudioDescriptor_setSampleRate(this.swigCPtr, this, sampleRate);
  }

  public void setSampleSize(long sampleSize) {
    smmaJNI.AudioDescriptor_setSampleSize(this.swigCPtr, this, sampleSize);
  }

  public void setNumChannels(int numChannels) {
    smmaJNI.AudioDescriptor_setNumChannels(this.swigCPtr, this, numChannels);
  }

  /**
   * Both conversions rely on the current rate, size and channel settings, so a setter call changes
   * the results of later conversions.
   */
  public long millisecondsToOffset(long milliseconds) {
    return smmaJNI.AudioDescriptor_millisecondsToOffset(this.swigCPtr, this, milliseconds);
  }

  public long offsetToMilliseconds(long offset) {
    return smmaJNI.AudioDescriptor_offsetToMilliseconds(this.swigCPtr, this, offset);
  }

  public boolean isInitialized() {
    return smmaJNI.AudioDescriptor_isInitialized(this.swigCPtr, this);
  }
}
