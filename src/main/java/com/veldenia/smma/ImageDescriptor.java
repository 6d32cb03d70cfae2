/*
 * Describes an image's rows, columns, orientation, mirror flag and type as a native object. Every
 * public constructor builds a new native descriptor and owns it. As with ImageContainer, the
 * DataDescriptor base always owns its upcast handle, and swigCMemOwnDerived governs only
 * delete_ImageDescriptor. Getters and setters read and write fields of that native object through
 * smmaJNI.
 */
package com.veldenia.smma;

public class ImageDescriptor extends DataDescriptor {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  public ImageDescriptor(long cPtr, boolean cMemoryOwn) {
    // Passing true means the base always frees its upcast handle, whatever cMemoryOwn says.
    super(smmaJNI.ImageDescriptor_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageDescriptor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        smmaJNI.delete_ImageDescriptor(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Shorter constructors below drop trailing arguments in order (type, then mirror, then
   * orientation). Values for the omitted fields come from the native side.
   */
  public ImageDescriptor() {
    this(smmaJNI.new_ImageDescriptor__SWIG_0(), true);
  }

  public ImageDescriptor(int rows, int cols, int orientation, boolean mirror, int type) {
    this(smmaJNI.new_ImageDescriptor__SWIG_1(rows, cols, orientation, mirror, type), true);
  }

  public ImageDescriptor(int rows, int cols, int orientation, boolean mirror) {
    this(smmaJNI.new_ImageDescriptor__SWIG_2(rows, cols, orientation, mirror), true);
  }

  public ImageDescriptor(int rows, int cols, int orientation) {
    this(smmaJNI.new_ImageDescriptor__SWIG_3(rows, cols, orientation), true);
  }

  public ImageDescriptor(int rows, int cols) {
    this(smmaJNI.new_ImageDescriptor__SWIG_4(rows, cols), true);
  }

  public ImageDescriptor(ImageDescriptor descr) {
    // Passes descr alongside its pointer. A null descr becomes pointer 0 through getCPtr.
    this(smmaJNI.new_ImageDescriptor__SWIG_5(getCPtr(descr), descr), true);
  }

  public int getRows() {
    return smmaJNI.ImageDescriptor_getRows(swigCPtr, this);
  }

  public int getCols() {
    return smmaJNI.ImageDescriptor_getCols(swigCPtr, this);
  }

  public int getOrientation() {
    return smmaJNI.ImageDescriptor_getOrientation(swigCPtr, this);
  }

  public boolean getMirror() {
    return smmaJNI.ImageDescriptor_getMirror(swigCPtr, this);
  }

  /**
   * This getter pairs with setImageType below, not with a method named setType.
   */
  public int getType() {
    return smmaJNI.ImageDescriptor_getType(swigCPtr, this);
  }

  public void setRows(int rows) {
    smmaJNI.ImageDescriptor_setRows(swigCPtr, this, rows);
  }

  public void setCols(int cols) {
    smmaJNI.ImageDescriptor_setCols(swigCPtr, this, cols);
  }

  public void setOrientation(int orientation) {
    smmaJNI.ImageDescriptor_setOrientation(swigCPtr, this, orientation);
  }

  public void setMirror(boolean mirror) {
    smmaJNI.ImageDescriptor_setMirror(swigCPtr, this, mirror);
  }

  public void setImageType(int imageType) {
    smmaJNI.ImageDescriptor_setImageType(swigCPtr, this, imageType);
  }

}
