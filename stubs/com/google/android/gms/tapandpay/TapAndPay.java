// Stand-in for Google Pay's TapAndPay service (play-services-tapandpay, not served), a payment
// service: only the members GooglePayModule calls. It keeps a wallet and tokens; it never pays.
package com.google.android.gms.tapandpay;

public final class TapAndPay {
  /** The extra of a push-tokenize result that holds the issued token id. */
  public static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";

  public static final int TOKEN_STATE_UNTOKENIZED = 1;
  public static final int TOKEN_STATE_PENDING = 2;
  public static final int TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION = 3;
  public static final int TOKEN_STATE_SUSPENDED = 4;
  public static final int TOKEN_STATE_ACTIVE = 5;
  public static final int TOKEN_STATE_FELICA_PENDING_PROVISIONING = 6;

  /** Told each time the wallet or its tokens change. */
  public interface DataChangedListener {
    void onDataChanged();
  }

  private TapAndPay() {}
}
