/*
 * Exercises the DragonSharedLibrary module through Host.call, setting device state with
 * Robolectric shadows: installed packages, the debuggable flag, keyguard, networks, accessibility
 * settings, displays and locale. Most checks go through value, which requires the promise to
 * resolve; rejections are compared through PromiseImpl's toString. Lock events are read from the
 * JS calls recorded by a freshly created module's context. Locale and display changes are checked
 * on the application's configuration and on the host activity's window.
 */
package com.belnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import com.belnevio.example.Host;
import com.belnevio.shared.library.UpdateLanguageActivity;
import com.facebook.react.bridge.PromiseImpl;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DragonSharedLibraryModuleTest {
  /**
   * Captured once when the class loads, so restoreLocale can put back the default that setLocale
   * changes.
   */
  private static final Locale START_LOCALE = Locale.getDefault();
  private final Application app = RuntimeEnvironment.getApplication();
  private final Host host = new Host();

  @After
  public void restoreLocale() {
    Locale.setDefault(START_LOCALE);
  }

  private Object value(String call, String args) throws Throwable {
    PromiseImpl promise = host.call("DragonSharedLibrary." + call, args);
    // The assertion message names the call and the promise, so a failure shows the rejection's
    // code and message.
    assertEquals(call + " " + promise, "resolve", promise.getState());
    return promise.getValue();
  }

  private void install(String packageName, int flags, String... permissions) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = flags;
    // The label is padded with spaces, but the expected appName values below have none, so the
    // module must trim it.
    info.applicationInfo.nonLocalizedLabel = " " + packageName + " ";
    // When no permissions are given, requestedPermissions stays null rather than an empty array.
    info.requestedPermissions = permissions.length == 0 ? null : permissions;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  @Test
  public void hookingAppInstalledMeansCompromised() throws Throwable {
    // Nothing counts as compromised until the hooking framework's installer package is installed.
    assertEquals(false, value("isAppCompromised", "[]"));
    install("de.robv.android.xposed.installer", 0);
    assertEquals(true, value("isAppCompromised", "[]"));
  }

  @Test
  public void debuggableAppIsTampered() throws Throwable {
    // Without the debuggable flag the call resolves true. Setting the flag turns it into a
    // rejection with that code and message.
    assertEquals(true, value("isAppTampered", "[]"));
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    PromiseImpl tampered = host.call("DragonSharedLibrary.isAppTampered", "[]");
    assertEquals("reject ERR_APP_TEMPERED Debuggable flag is detected", tampered.toString());
  }

  @Test
  public void rootManagerInstalledMeansRooted() throws Throwable {
    install("com.topjohnwu.magisk", 0);
    assertEquals(true, value("checkIsDeviceRooted", "[]"));
  }

  @Test
  public void onlyAVpnTransportCountsAsVpn() throws Throwable {
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).clearAllNetworks();
    // A network without capabilities is passed over.
    shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), null);
    NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), null);
    // Wi-Fi alone gives false; only network 3, with a VPN transport, makes the answer true.
    shadowOf(connectivity).setNetworkCapabilities(ShadowNetwork.newInstance(2), wifi);
    assertEquals(false, value("checkIsVpnConnected", "[]"));

    NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
    shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
    shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(3), null);
    shadowOf(connectivity).setNetworkCapabilities(ShadowNetwork.newInstance(3), vpn);
    assertEquals(true, value("checkIsVpnConnected", "[]"));
  }

  @Test
  public void sideLoadedAccessibilityAppsAreListed() throws Throwable {
    String perms = "android.permission.INTERNET";
    install("side.loaded", 0, perms);
    install("from.store", 0);
    install("white.listed", 0);
    install("no.service", 0);
    install("system.app", ApplicationInfo.FLAG_SYSTEM);
    // from.store gets the store installer as its install source, which keeps it out of the
    // side-loaded list.
    shadowOf(app.getPackageManager()).setInstallSourceInfo("from.store", "com.android.vending", "com.android.vending");
    // Enabled services are package/class entries joined by colons. no.service is absent from the
    // setting, and system.app is excluded by FLAG_SYSTEM.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        "side.loaded/.Reader:from.store/.Reader:white.listed/.Reader:system.app/.Reader");

    // The first argument is a semicolon-terminated list of packages to leave out, and true adds
    // requestedPermissions to each entry. With an empty list and false, white.listed appears and
    // no permissions are listed.
    assertEquals("[{packageName=side.loaded, appName=side.loaded, requestedPermissions=[" + perms + "]}]",
        value("getSideLoadedAppWithExcessivePermissions", "[\"white.listed;\", true]").toString());
    assertEquals("[{packageName=side.loaded, appName=side.loaded}, {packageName=white.listed, appName=white.listed}]",
        value("getSideLoadedAppWithExcessivePermissions", "[\"\", false]").toString());
  }

  @Test
  public void lockStateAndLockEvents() throws Throwable {
    KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    assertEquals(false, value("isPasscodeSet", "[]"));
    assertEquals(false, value("isDeviceLocked", "[]"));
    // Both answers start false; isPasscodeSet follows the secure flag and isDeviceLocked follows
    // the keyguard lock.
    shadowOf(keyguard).setIsDeviceSecure(true);
    shadowOf(keyguard).setKeyguardLocked(true);
    assertEquals(true, value("isPasscodeSet", "[]"));
    assertEquals(true, value("isDeviceLocked", "[]"));

    // A new Host's module is created here, so its context records only the events from these
    // broadcasts.
    Host fresh = new Host();
    fresh.module("DragonSharedLibrary");
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    // The events are delivered on the main looper, so it must idle before the JS calls are read.
    // The three broadcasts must give exactly two events, true then false.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[RCTDeviceEventEmitter.emit [onDeviceLocked, true], RCTDeviceEventEmitter.emit [onDeviceLocked, false]]",
        fresh.context.getJSCalls().toString());
  }

  @Test
  public void localeChangeStartsTheLanguageUpdate() throws Throwable {
    host.call("DragonSharedLibrary.setLocale", "[\"zh-HK\"]");
    // zh-HK must become Traditional Chinese in the configuration, and the change must start
    // UpdateLanguageActivity.
    assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(UpdateLanguageActivity.class.getName(), started.getComponent().getClassName());

    UpdateLanguageActivity update = Robolectric.buildActivity(UpdateLanguageActivity.class, started).setup().get();
    // Once set up, that activity finishes itself and starts MainActivity.
    assertTrue(update.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    host.call("DragonSharedLibrary.setLocale", "[\"fr\"]");
    // fr sets English as the configuration locale.
    assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
  }

  @Test
  public void secondDisplaySecuresTheWindowWhileDetectionIsOn() throws Throwable {
    int flags = WindowManager.LayoutParams.FLAG_SECURE;
    host.call("DragonSharedLibrary.startScreenMirroringDetection", "[true]");
    // Turning detection on does not set FLAG_SECURE by itself; the flag follows whether an extra
    // display is present.
    assertEquals(0, host.activity.getWindow().getAttributes().flags & flags);
    int cast = ShadowDisplayManager.addDisplay("w640dp-h480dp");
    // Display changes are reported on the main looper, hence the idle before each check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(flags, host.activity.getWindow().getAttributes().flags & flags);
    ShadowDisplayManager.removeDisplay(cast);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, host.activity.getWindow().getAttributes().flags & flags);

    ShadowDisplayManager.addDisplay("w640dp-h480dp");
    // With a display already present, turning detection off leaves the flag clear.
    host.call("DragonSharedLibrary.startScreenMirroringDetection", "[false]");
    assertEquals(0, host.activity.getWindow().getAttributes().flags & flags);
  }

  @Test
  public void intentRequestFinishesTheActivityAndSettles() throws Throwable {
    // Resolves with null and finishes the host activity.
    assertEquals("resolve null", host.call("DragonSharedLibrary.completeIntentRequest", "[]").toString());
    assertTrue(host.activity.isFinishing());
    // forceExitApp ends the process only when there is a current activity (run it from the start).
    host.context.onHostDestroy();
    // Nothing is asserted here; the call only has to return without throwing.
    host.call("DragonSharedLibrary.forceExitApp", "[]");
  }
}
