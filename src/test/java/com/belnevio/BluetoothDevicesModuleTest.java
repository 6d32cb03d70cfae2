/*
 * Checks that the headset query answers true only when a Bluetooth SCO or A2DP output is present.
 * Robolectric's audio manager shadow sets which output devices exist.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import com.belnevio.example.Host;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesModuleTest {
  private final Host host = new Host();

  private Object headsetWith(int... types) throws Throwable {
    AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    // Clearing first makes each call see only the types passed in, not devices left over from an
    // earlier call.
    shadowOf(audio).setOutputDevices(Collections.emptyList());
    for (int type : types) {
      shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), false);
    }
    return host.call("RNBluetoothDevices.isHavingBluetoothHeadset", "[]").getValue();
  }

  @Test
  public void scoOrA2dpOutputIsAHeadset() throws Throwable {
    assertEquals(true, headsetWith(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
    // A2DP counts even when it sits next to the built-in speaker.
    assertEquals(true, headsetWith(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP));
  }

  @Test
  public void otherOutputsAreNoHeadset() throws Throwable {
    assertEquals(false, headsetWith());
    // No outputs at all, or only a wired or BLE headset, must give false.
    assertEquals(false, headsetWith(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_BLE_HEADSET));
  }
}
