package com.belnevio

import android.app.Application
import com.belnevio.shared.library.ScreenMirroringProtector
import com.belnevio.sslpinning.SSLPinnerFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.moengage.core.MoEngage
import com.pribedor.hkiclapptoapp.HkIclAppToAppConfig
import com.yariksoffice.lingver.Lingver

class MainApplication : Application() {

  override fun onCreate() {
    super.onCreate()
    // React Native networking builds its client from this factory, with the pins and flags that
    // the app's settings hold.
    OkHttpClientProvider.setOkHttpClientFactory(
      SSLPinnerFactory(
        resources.getStringArray(R.array.ssl_pins),
        getString(R.string.enable_ssl_pinning),
        getString(R.string.enable_ssl_pinning_forgerock)
      )
    )
    // HKICL payment requests are forwarded into the app's own scheme.
    HkIclAppToAppConfig.initialize(getString(R.string.app_scheme))
    // DragonSharedLibrary's setLocale and startScreenMirroringDetection act through these.
    Lingver.init(this)
    ScreenMirroringProtector.init(this)
    // MoEngage: the app's SDK instance, with its real-time triggers and push-amp modules.
    MoEngage.initialise(this, getString(R.string.moengage_app_id), getString(R.string.moengage_base_url))
  }
}
