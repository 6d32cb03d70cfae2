/*
 * Builds the OkHttp client for React Native networking with certificate pins for a fixed set of
 * API hosts, switched on by two string flags. The constructor keeps the pins and flags, and each
 * client creation parses the flags and hands them to buildCertificatePinner.
 */
package com.belnevio.sslpinning;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class SSLPinnerFactory implements OkHttpClientFactory {
  private String[] awsPins;
  private final String enableSSLPinning;
  private final String enableSSLPinningForgerock;

  public SSLPinnerFactory(String[] awsPins, String enableSSLPinning, String enableSSLPinningForgerock) {
    this.awsPins = awsPins;
    this.enableSSLPinning = enableSSLPinning;
    this.enableSSLPinningForgerock = enableSSLPinningForgerock;
  }

  /**
   * The three gql hosts are pinned only when enableSSLPinning is true, and the auth hosts only
   * when both flags are true. With enableSSLPinning false the pinner is empty, so no host is
   * pinned even if the second flag is true.
   */
  public static CertificatePinner buildCertificatePinner(String[] pins, boolean enableSSLPinning, boolean enableForgeRockPinning) {
    CertificatePinner.Builder certificatePinner = new CertificatePinner.Builder();
    if (enableSSLPinning) {
      certificatePinner.add("gql.api.dmz.dev-app.example", pins)
              .add("gql.api.dmz.stg-app.example", pins)
              .add("gql.api.dmz.prod-app.example", pins);
      if (enableForgeRockPinning) {
        certificatePinner.add("auth.api.dmz.dev-app.example", pins)
                .add("auth.api.dmz.stg-app.example", pins)
                .add("auth.api.dmz.prod-app.example", pins);
      }

    }
    return certificatePinner.build();
  }

  @Override
  public OkHttpClient createNewNetworkModuleClient() {
    // parseBoolean returns true only for "true" in any letter case, so "yes", "1" or null all give
    // false and disable pinning.
    boolean enableSSL = Boolean.parseBoolean(enableSSLPinning);
    boolean enableSSLForgerock = Boolean.parseBoolean(enableSSLPinningForgerock);
    CertificatePinner certificatePinner = buildCertificatePinner(awsPins, enableSSL, enableSSLForgerock);

    return OkHttpClientProvider.createClientBuilder()
            .certificatePinner(certificatePinner)
            .build();
  }
}
