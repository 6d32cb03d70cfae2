// Stand-in for React Native's host (com.facebook.react): see bridge/NativeModule.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** Makes the OkHttp client that React Native networking uses. */
public interface OkHttpClientFactory {
  OkHttpClient createNewNetworkModuleClient();
}
