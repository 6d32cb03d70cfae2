/*
 * Wraps a data store reached through a long handle. Each query about users, sessions, a session's
 * image and audio lists and path, or per-media properties goes to the matching static call on
 * smmaJNI, together with the handle and this wrapper. A constructor sets the handle and the
 * ownership flag once. delete, called directly or from finalize, frees the object only if this
 * wrapper owns it, then zeroes the handle.
 */
package com.veldenia.smma;

public class AVDataStore
{
  /**
   * Protected, so subclasses can read or clear ownership; while it is false, delete drops the
   * handle without freeing anything.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public AVDataStore(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so null can be passed on as an empty handle.
   */
  public static long getCPtr(AVDataStore obj)
  {
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * Synchronized and idempotent: the flag is cleared before the free and the handle zeroed after,
   * so a second call, or finalize after an explicit delete, frees nothing twice.
   */
  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        smmaJNI.delete_AVDataStore(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  /**
   * Both String constructors create a new object and pass true, so this wrapper owns it and delete
   * frees it.
   */
  public AVDataStore(String path, String extension)
  {
    this(smmaJNI.new_AVDataStore__SWIG_0(path, extension), true);
  }

  public AVDataStore(String extension) {
    this(smmaJNI.new_AVDataStore__SWIG_1(extension), true);
  }

  /**
   * Each call passes this with the handle, which keeps the wrapper reachable during the call so
   * finalize cannot free the object mid-call.
   */
  public String getPath() {
    return smmaJNI.AVDataStore_getPath(this.swigCPtr, this);
  }

  public void loadUserSessions(String userName) {
    smmaJNI.AVDataStore_loadUserSessions(this.swigCPtr, this, userName);
  }

  public String[] getUsers() {
    return smmaJNI.AVDataStore_getUsers(this.swigCPtr, this);
  }

  public String[] getSessions(String userName) {
    return smmaJNI.AVDataStore_getSessions(this.swigCPtr, this, userName);
  }

  public String[] getSessionImages(String userName, String sessionName) {
    return smmaJNI.AVDataStore_getSessionImages(this.swigCPtr, this, userName, sessionName);
  }

  public String[] getSessionAudio(String userName, String sessionName) {
    return smmaJNI.AVDataStore_getSessionAudio(this.swigCPtr, this, userName, sessionName);
  }

  public String getSessionPath(String userName, String sessionName) {
    return smmaJNI.AVDataStore_getSessionPath(this.swigCPtr, this, userName, sessionName);
  }

  public String getMediaPropertyFile(String imageName) {
    return smmaJNI.AVDataStore_getMediaPropertyFile(this.swigCPtr, this, imageName);
  }

  public void writeMediaProperty(String mediaName, String propertyName, String propertyValue) {
    smmaJNI.AVDataStore_writeMediaProperty(this.swigCPtr, this, mediaName, propertyName, propertyValue);
  }

  public String readMediaProperty(String mediaName, String propertyName) {
    return smmaJNI.AVDataStore_readMediaProperty(this.swigCPtr, this, mediaName, propertyName);
  }

  public String getRandomUser(String except) {
    return smmaJNI.AVDataStore_getRandomUser__SWIG_0(this.swigCPtr, this, except);
  }

  public String getRandomUser() {
    return smmaJNI.AVDataStore_getRandomUser__SWIG_1(this.swigCPtr, this);
  }

  public String getRandomSession(String user, String except) {
    return smmaJNI.AVDataStore_getRandomSession__SWIG_0(this.swigCPtr, this, user, except);
  }

  public String getRandomSession(String user) {
    return smmaJNI.AVDataStore_getRandomSession__SWIG_1(this.swigCPtr, this, user);
  }

  public boolean validUser(String userName) {
    return smmaJNI.AVDataStore_validUser(this.swigCPtr, this, userName);
  }

  public boolean validSession(String userName, String sessionName) {
    return smmaJNI.AVDataStore_validSession(this.swigCPtr, this, userName, sessionName);
  }
}
