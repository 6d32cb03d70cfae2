// Stand-in for Google Pay's TapAndPay service: see TapAndPay. A token's state.
package com.google.android.gms.tapandpay.issuer;

public final class TokenStatus {
  private final int tokenState;

  public TokenStatus(int tokenState) {
    this.tokenState = tokenState;
  }

  public int getTokenState() {
    return tokenState;
  }
}
