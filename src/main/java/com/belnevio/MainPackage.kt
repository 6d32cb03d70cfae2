/*
 * Lists the app's native modules and its single view manager for React Native. React Native calls
 * these methods when it builds its bridge and passes the same application context to every
 * instance made here.
 */
package com.belnevio

import com.belnevio.appicons.AppIconsModule
import com.belnevio.bluetoothdevices.BluetoothDevicesModule
import com.belnevio.daon.RNDaonModule
import com.belnevio.drabelio.Drabelio
import com.belnevio.threatmetrix.RNThreatMetrixModule
import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoManager
import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoViewEventEmitter
import com.belnevio.react.RNTwilioVoice.implement.TwilioVoiceCallModule
import com.belnevio.googlepay.GooglePayModule
import com.belnevio.shared.library.DragonSharedLibraryModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.pribedor.hkiclapptoapp.HkIclAppToAppModule

/** The app's native modules and view managers, created as React Native creates them. */
class MainPackage : ReactPackage {

  /**
   * Each call makes fresh instances of these ten module classes, all sharing reactContext.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
    AppIconsModule(reactContext),
    BluetoothDevicesModule(reactContext),
    RNThreatMetrixModule(reactContext),
    HkIclAppToAppModule(reactContext),
    TwilioVoiceCallModule(reactContext),
    GooglePayModule(reactContext),
    DragonSharedLibraryModule(reactContext),
    TwilioVideoViewEventEmitter(reactContext),
    Drabelio(reactContext),
    RNDaonModule(reactContext)
  )

  /**
   * TwilioVideoManager is the only view manager. TwilioVideoViewEventEmitter is registered with
   * the native modules above, not here.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
    TwilioVideoManager(reactContext)
  )
}
