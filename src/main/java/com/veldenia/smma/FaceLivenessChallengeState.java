/*
 * Exposes the state of a face liveness challenge through a handle. The current target, status,
 * failure status and feedback come back as int codes. The number of targets, the start delay and
 * the target time each have a setter and a getter. The nested classes hold the code values. Each
 * code has an instance string method for the current value and a static overload that turns any
 * given code into text.
 */
package com.veldenia.smma;

public class FaceLivenessChallengeState
{
  /**
   * Protected ownership flag; delete frees the object only while it is true.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public FaceLivenessChallengeState(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(FaceLivenessChallengeState obj) {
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
        smmaJNI.delete_FaceLivenessChallengeState(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public int getChallengeTarget() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeTarget(this.swigCPtr, this);
  }

  public int getChallengeStatus() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeStatus(this.swigCPtr, this);
  }

  public int getChallengeFailureStatus() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFailureStatus(this.swigCPtr, this);
  }

  public int getChallengeFeedback() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFeedback(this.swigCPtr, this);
  }

  public String getChallengeTargetString() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeTargetString__SWIG_0(this.swigCPtr, this);
  }

  /**
   * Static, so no handle is needed: for example
   * getChallengeTargetString(ChallengeTarget.TARGET_UP) passes only 2.
   */
  public static String getChallengeTargetString(int challengeTarget) {
    return smmaJNI.FaceLivenessChallengeState_getChallengeTargetString__SWIG_1(challengeTarget);
  }

  public String getChallengeFailureStatusString() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFailureStatusString__SWIG_0(this.swigCPtr, this);
  }

  public static String getChallengeFailureStatusString(int challengeFailureStatus) {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFailureStatusString__SWIG_1(challengeFailureStatus);
  }

  public String getChallengeFeedbackString() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFeedbackString__SWIG_0(this.swigCPtr, this);
  }

  public static String getChallengeFeedbackString(int challengeFeedback) {
    return smmaJNI.FaceLivenessChallengeState_getChallengeFeedbackString__SWIG_1(challengeFeedback);
  }

  public String getChallengeStatusString() {
    return smmaJNI.FaceLivenessChallengeState_getChallengeStatusString__SWIG_0(this.swigCPtr, this);
  }

  public static String getChallengeStatusString(int challengeStatus) {
    return smmaJNI.FaceLivenessChallengeState_getChallengeStatusString__SWIG_1(challengeStatus);
  }

  /**
   * count is a long and is passed as given; getNumberChallengeTargets reads it back.
   */
  public void setNumberChallengeTargets(long count) {
    smmaJNI.FaceLivenessChallengeState_setNumberChallengeTargets(this.swigCPtr, this, count);
  }

  public long getNumberChallengeTargets() {
    return smmaJNI.FaceLivenessChallengeState_getNumberChallengeTargets(this.swigCPtr, this);
  }

  /**
   * The start delay and target time are float seconds, each set and read on its own.
   */
  public void setStartDelaySeconds(float newChallengeStartDelaySeconds) {
    smmaJNI.FaceLivenessChallengeState_setStartDelaySeconds(this.swigCPtr, this, newChallengeStartDelaySeconds);
  }

  public float getStartDelaySeconds() {
    return smmaJNI.FaceLivenessChallengeState_getStartDelaySeconds(this.swigCPtr, this);
  }

  public void setTargetTimeSeconds(float newChallengeTargetTimeSeconds) {
    smmaJNI.FaceLivenessChallengeState_setTargetTimeSeconds(this.swigCPtr, this, newChallengeTargetTimeSeconds);
  }

  public float getTargetTimeSeconds() {
    return smmaJNI.FaceLivenessChallengeState_getTargetTimeSeconds(this.swigCPtr, this);
  }

  /**
   * Codes for getChallengeTarget: 0 is TARGET_NONE, and the five directions run from 1 to 5.
   */
  public static final class ChallengeTarget
  {
    public static final int TARGET_NONE = 0;
    public static final int TARGET_CENTER = 1;
    public static final int TARGET_UP = 2;
    public static final int TARGET_DOWN = 3;
    public static final int TARGET_RIGHT = 4;
    public static final int TARGET_LEFT = 5;
  }

  /**
   * Codes for getChallengeStatus, 0 to 3 in the order stopped, running, failed, success.
   */
  public static final class ChallengeStatus
  {
    public static final int CHALLENGE_STOPPED = 0;
    public static final int CHALLENGE_RUNNING = 1;
    public static final int CHALLENGE_FAILED = 2;
    public static final int CHALLENGE_SUCCESS = 3;
  }

  /**
   * Codes for getChallengeFailureStatus: 0 means no failure, and 1 to 3 stand for time, auth and
   * wrong direction.
   */
  public static final class ChallengeFailureStatus
  {
    public static final int CHALLENGE_FAILED_NONE = 0;
    public static final int CHALLENGE_FAILED_TIME = 1;
    public static final int CHALLENGE_FAILED_AUTH = 2;
    public static final int CHALLENGE_FAILED_WRONG_DIRECTION = 3;
  }

  /**
   * Codes for getChallengeFeedback. Unlike the other sets, 0 here is a real instruction
   * (CHALLENGE_CENTER_MOVE_UP) and the no-move value is 8, so a zero feedback must not be read as
   * none. Codes 0 to 3 are the CENTER moves and 4 to 7 the plain moves, each group in up, down,
   * right, left order; for example, 6 is CHALLENGE_MOVE_RIGHT.
   */
  public static final class ChallengeFeedback
  {
    public static final int CHALLENGE_CENTER_MOVE_UP = 0;
    public static final int CHALLENGE_CENTER_MOVE_DOWN = 1;
    public static final int CHALLENGE_CENTER_MOVE_RIGHT = 2;
    public static final int CHALLENGE_CENTER_MOVE_LEFT = 3;
    public static final int CHALLENGE_MOVE_UP = 4;
    public static final int CHALLENGE_MOVE_DOWN = 5;
    public static final int CHALLENGE_MOVE_RIGHT = 6;
    public static final int CHALLENGE_MOVE_LEFT = 7;
    public static final int CHALLENGE_MOVE_NONE = 8;
  }
}
