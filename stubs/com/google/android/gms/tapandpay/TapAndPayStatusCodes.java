// Stand-in for Google Pay's TapAndPay service: see TapAndPay. Failure codes of its Tasks, apart
// from the token states.
package com.google.android.gms.tapandpay;

public final class TapAndPayStatusCodes {
  public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 101;
  public static final int TAP_AND_PAY_TOKEN_NOT_FOUND = 102;
  public static final int TAP_AND_PAY_INVALID_TOKEN_STATE = 103;
  public static final int TAP_AND_PAY_ATTESTATION_ERROR = 104;
  public static final int TAP_AND_PAY_UNAVAILABLE = 105;

  private TapAndPayStatusCodes() {}
}
