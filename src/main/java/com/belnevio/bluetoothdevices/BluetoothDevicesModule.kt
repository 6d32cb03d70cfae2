/*
 * Reports to JavaScript, through a promise, whether the system audio manager lists any Bluetooth
 * SCO or A2DP output device. The audio manager is fetched once, when the module is built, and
 * every later call reuses it.
 */
package com.belnevio.bluetoothdevices

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BluetoothDevicesModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "RNBluetoothDevices"
    }

    /**
     * The cast is to a non-null type, so a null service would throw here while the module is being
     * constructed.
     */
    private val audioManager: AudioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun getName() = NAME

    /**
     * Checks if there is a Bluetooth headset connected.
     *
     * @param promise - A Promise that resolves to a boolean indicating if a Bluetooth headset is connected.
     */
    @ReactMethod
    fun isHavingBluetoothHeadset(promise: Promise) {
        val audioManager = audioManager ?: return promise.resolve(false)
        
        val audioOutputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        // An empty device array makes any() give false, so a phone listing only its built-in
        // speaker resolves false; one SCO or A2DP entry is enough for true.
        val hasBluetooth = audioOutputDevices?.any { device ->
            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || 
            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        } ?: false

        promise.resolve(hasBluetooth)
    }
}
