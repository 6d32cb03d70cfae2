// Stand-in for Google Pay's TapAndPay service: see TapAndPay. An issuer's request to add a card.
package com.google.android.gms.tapandpay.issuer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PushTokenizeRequest {
  private final byte[] opaquePaymentCard;
  private final int network, tokenServiceProvider;
  private final String displayName, lastDigits;
  private final UserAddress userAddress;

  private PushTokenizeRequest(Builder b) {
    opaquePaymentCard = b.opaquePaymentCard;
    network = b.network;
    tokenServiceProvider = b.tokenServiceProvider;
    displayName = b.displayName;
    lastDigits = b.lastDigits;
    userAddress = b.userAddress;
  }

  public int getTokenServiceProvider() {
    return tokenServiceProvider;
  }

  /** A card to tokenize: the issuer's opaque card data is there. */
  public boolean hasCard() {
    return opaquePaymentCard != null && opaquePaymentCard.length > 0;
  }

  /** The token id for this card and address: the same request always gets the same id. */
  public String tokenId() {
    // Unlike Google's request, which has neither hasCard nor tokenId, this stub derives the token
    // id itself: a name-based UUID of the card bytes, network, provider, display name, last digits
    // and address fields.
    StringBuilder key = new StringBuilder(new String(opaquePaymentCard, StandardCharsets.UTF_8));
    key.append('\n').append(network).append('\n').append(tokenServiceProvider).append('\n')
        .append(displayName).append('\n').append(lastDigits);
    if (userAddress != null) {
      for (String field : userAddress.fields()) key.append('\n').append(field);
    }
    return UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString();
  }

  public static final class Builder {
    private byte[] opaquePaymentCard;
    private int network, tokenServiceProvider;
    private String displayName, lastDigits;
    private UserAddress userAddress;

    public Builder setOpaquePaymentCard(byte[] v) { opaquePaymentCard = v; return this; }
    public Builder setNetwork(int v) { network = v; return this; }
    public Builder setTokenServiceProvider(int v) { tokenServiceProvider = v; return this; }
    public Builder setDisplayName(String v) { displayName = v; return this; }
    public Builder setLastDigits(String v) { lastDigits = v; return this; }
    public Builder setUserAddress(UserAddress v) { userAddress = v; return this; }

    public PushTokenizeRequest build() {
      return new PushTokenizeRequest(this);
    }
  }
}
