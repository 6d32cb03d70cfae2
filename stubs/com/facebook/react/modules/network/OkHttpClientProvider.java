// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.modules.network;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/** Where React Native networking gets its OkHttp client: from the app's factory when one is set. */
public class OkHttpClientProvider {
  private static OkHttpClientFactory factory;

  public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
    OkHttpClientProvider.factory = factory;
  }

  public static OkHttpClient createClient() {
    if (factory != null) return factory.createNewNetworkModuleClient();
    return createClientBuilder().build();
  }

  /** The builder that networking's clients start from: no timeouts, as React Native sets. */
  public static OkHttpClient.Builder createClientBuilder() {
    return new OkHttpClient.Builder()
        .connectTimeout(0, TimeUnit.MILLISECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS);
  }
}
