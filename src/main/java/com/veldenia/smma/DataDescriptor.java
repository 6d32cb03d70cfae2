/*
 * Base wrapper for a descriptor handle, created empty or as a copy of another; AudioDescriptor
 * passes it an upcast handle.
 */
package com.veldenia.smma;

public class DataDescriptor
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public DataDescriptor(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(DataDescriptor obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        smmaJNI.delete_DataDescriptor(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public DataDescriptor() {
    this(smmaJNI.new_DataDescriptor__SWIG_0(), true);
  }

  /**
   * A null other becomes handle 0 through getCPtr; other is also passed so it stays reachable
   * during the copy.
   */
  public DataDescriptor(DataDescriptor other) {
    this(smmaJNI.new_DataDescriptor__SWIG_1(getCPtr(other), other), true);
  }
}
