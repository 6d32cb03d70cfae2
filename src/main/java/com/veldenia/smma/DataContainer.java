/*
 * Base wrapper for a data buffer reached through a handle. It returns the buffer's descriptor,
 * size, timestamp, source metadata and raw bytes. AudioContainer passes an upcast handle to this
 * class, so these calls also work on audio containers.
 */
package com.veldenia.smma;

public class DataContainer
{
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  public DataContainer(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(DataContainer obj) {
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
        smmaJNI.delete_DataContainer(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public DataDescriptor getDataDescriptor() {
    long cPtr = smmaJNI.DataContainer_getDataDescriptor(this.swigCPtr, this);
    // Zero becomes null; otherwise the caller gets a new DataDescriptor that owns its handle.
    return cPtr == 0L ? null : new DataDescriptor(cPtr, true);
  }

  public long getDataSize() {
    return smmaJNI.DataContainer_getDataSize(this.swigCPtr, this);
  }

  public long getTimestampMS() {
    return smmaJNI.DataContainer_getTimestampMS(this.swigCPtr, this);
  }

  public SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t getSourceMetadata() {
    // Unlike getDataDescriptor, this has no zero check: the result is always wrapped, with
    // ownership true.
    return new SWIGTYPE_p_std__shared_ptrT_sensory__SourceMetadata_t(smmaJNI.DataContainer_getSourceMetadata(this.swigCPtr, this), true);
  }

  public byte[] getData() {
    return smmaJNI.DataContainer_getData(this.swigCPtr, this);
  }
}
