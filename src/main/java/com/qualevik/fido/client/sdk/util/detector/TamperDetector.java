/*
 * Runs a chain of device checks and reports combined flags through Szell.reportDetections. detect
 * builds an emulator verdict from stages that run only while nothing has been found: Build fields,
 * file lists, system properties, file contents, a command's output, property scoring with
 * installed packages, the network operator name, and finally an asynchronous accelerometer sample.
 * It then adds debuggable and rooted flags regardless of that verdict. Helpers write 6451576 into
 * static marker fields and detect throws RuntimeException when a stage ran without its marker set.
 * detect returns 6451576 on every path that completes, so isCompromised yields false unless an
 * exception propagates.
 */
package com.qualevik.fido.client.sdk.util.detector;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.qualevik.fido.client.sdk.exts.DetectionFlags;
import com.qualevik.fido.client.sdk.exts.DeviceInfoCollector;
import com.qualevik.fido.client.sdk.init.Szell;
import com.qualevik.fido.client.sdk.model.DeviceInfo;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TamperDetector extends StringLookup
{
    /**
     * Set to 6451576 by isDebuggable.
     */
    private static int debuggableChecked;
    /**
     * Set to 6451576 by registerSensorListener.
     */
    private static int sensorStageDone;
    /**
     * Set to 6451576 by anyFileExists, even when the list it is given is empty.
     */
    private static int fileCheckDone;
    /**
     * Set to 6451576 by readSystemProperty.
     */
    private static int packageCheckDone;
    /**
     * Set to 6451576 by readSystemPropertyByName.
     */
    private static int reflectCheckDone;
    /**
     * Count of accelerometer events seen since the last registration; reset to zero whenever the
     * listener is registered.
     */
    private static int sensorSamples;
    /**
     * How many of those events equalled the first reading.
     */
    private static int sensorMatches;
    /**
     * Copy of the first reading in the current sample run.
     */
    private static float[] lastSensorValues;
    /**
     * Three looked-up names, compared against installed package names by exact match.
     */
    private static final List<String> blockedPackages;
    private static final String[] rootFilePaths;
    private static final String[] suBinaryPaths;
    private static final String[] magiskPaths;
    private static final String[] busyboxPaths;
    private static final String[] superuserPaths;
    /**
     * Consulted only once at least five property checks have matched.
     */
    private static final String[] emulatorFilePaths;
    private static final PropertyCheck[] propertyChecks;
    
    // Flags the device when the first ten accelerometer readings are all identical.
    private static void registerSensorListener(final Context context) {
        // The marker is set first, so detect's check passes even when there is no sensor manager
        // or accelerometer; in that case nothing is flagged.
        TamperDetector.sensorStageDone = 6451576;
        TamperDetector.sensorSamples = 0;
        TamperDetector.sensorMatches = 0;
        final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            final Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (defaultSensor != null) {
                sensorManager.registerListener(new SensorEventListener() {
                    @Override
                    public void onSensorChanged(final SensorEvent sensorEvent) {
                        final float[] values = sensorEvent.values;
                        if (values != null) {
                            if (TamperDetector.sensorSamples == 0) {
                                // A copy is stored so later events are compared against it rather
                                // than against the array held by the event.
                                TamperDetector.lastSensorValues = values.clone();
                            }
                            ++TamperDetector.sensorSamples;
                            // The first event always matches its own copy, so sensorMatches
                            // reaches 10 only when all ten readings are equal.
                            if (Arrays.equals(values, TamperDetector.lastSensorValues)) {
                                ++TamperDetector.sensorMatches;
                            }
                            // Unregisters after exactly ten events. The flag goes to
                            // Szell.addDetection from this callback, which may run after detect
                            // has returned, so it is not part of the flags detect reports.
                            if (TamperDetector.sensorSamples == 10) {
                                sensorManager.unregisterListener(this);
                                if (TamperDetector.sensorMatches == 10) {
                                    Szell.addDetection(DetectionFlags.EMULATOR);
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
                    }
                }, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }
    
    // Each helper stores 6451576 in its marker field; a missing marker means a check was skipped.
    private static int detect(final Context context) throws Exception {
        final String fingerprint = Build.FINGERPRINT;
        boolean suspicious = false;
        // Build fields are checked in nested order; the first field that matches a looked-up value
        // sets suspicious and skips the rest.
        if (!fingerprint.startsWith(StringLookup.lookup(""))) {
            final String model = Build.MODEL;
            if (!model.contains(StringLookup.lookup("")) && !model.toLowerCase().contains(StringLookup.lookup("")) && !model.toLowerCase().contains(StringLookup.lookup("")) && !model.contains(StringLookup.lookup("")) && !Build.MANUFACTURER.toLowerCase().contains(StringLookup.lookup(""))) {
                final String hardware = Build.HARDWARE;
                if (!hardware.equals(StringLookup.lookup("")) && !hardware.equals(StringLookup.lookup("")) && !hardware.toLowerCase().contains(StringLookup.lookup("")) && !hardware.toLowerCase().contains(StringLookup.lookup(""))) {
                    final String product = Build.PRODUCT;
                    if (!product.equals(StringLookup.lookup("")) && !product.equals(StringLookup.lookup("")) && !product.equals(StringLookup.lookup("")) && !product.equals(StringLookup.lookup("")) && !product.equals(StringLookup.lookup("")) && !product.toLowerCase().contains(StringLookup.lookup("")) && !Build.BOARD.toLowerCase().contains(StringLookup.lookup("")) && !Build.BOOTLOADER.toLowerCase().contains(StringLookup.lookup("")) && !Build.SERIAL.toLowerCase().contains(StringLookup.lookup("")) && !Build.BRAND.startsWith(StringLookup.lookup("")) && !Build.DEVICE.startsWith(StringLookup.lookup(""))) {
                        // Reached only when none of the Build comparisons matched.
                        suspicious = false;
                    }
                    else {
                        suspicious = true;
                    }
                }
                else {
                    suspicious = true;
                }
            }
            else {
                suspicious = true;
            }
        }
        else {
            suspicious = true;
        }
        if (!suspicious) {
            // The || short-circuits, so a hit in an early list skips the later ones; the first
            // anyFileExists call sets fileCheckDone either way.
            suspicious = (anyFileExists(TamperDetector.rootFilePaths) || anyFileExists(TamperDetector.suBinaryPaths) || anyFileExists(TamperDetector.magiskPaths) || anyFileExists(TamperDetector.busyboxPaths) || anyFileExists(TamperDetector.superuserPaths));
            if (TamperDetector.fileCheckDone != 6451576) {
                throw new RuntimeException();
            }
        }
        if (!suspicious) {
            // readSystemPropertyByName returns an empty string when reflection fails, so contains
            // and equals here always have a non-null receiver.
            suspicious = (readSystemPropertyByName(StringLookup.lookup("")).contains(StringLookup.lookup("")) || readSystemPropertyByName(StringLookup.lookup("")).equals(StringLookup.lookup("")) || readSystemPropertyByName(StringLookup.lookup("")).equals(StringLookup.lookup("")));
            if (TamperDetector.reflectCheckDone != 6451576) {
                throw new RuntimeException();
            }
        }
        if (!suspicious) {
            final String[] loggingUtilPaths = { StringLookup.lookup("") };
            for (final File file : new File[] { new File(StringLookup.lookup("")), new File(StringLookup.lookup("")) }) {
                if (file.exists() && file.canRead()) {
                    // Only the first 1024 bytes of each file are read and searched; a read failure
                    // is swallowed and the buffer is searched as it stands.
                    final byte[] buffer = new byte[1024];
                    try {
                        final FileInputStream fileInputStream = new FileInputStream(file);
                        fileInputStream.read(buffer);
                        fileInputStream.close();
                    }
                    catch (Exception e) {}
                    if (new String(buffer).contains(loggingUtilPaths[0])) {
                        suspicious = true;
                    }
                }
            }
        }
        if (!suspicious) {
            final String permission = StringLookup.lookup("");
            // The command runs only when the INTERNET permission is granted; a line counts only if
            // it holds one of three looked-up markers and also the looked-up permission string.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                final String[] command = { StringLookup.lookup("") };
                final StringBuilder sb = new StringBuilder();
                try {
                    final ProcessBuilder processBuilder = new ProcessBuilder(new String[0]);
                    // stderr is merged into stdout, so error text is scanned along with normal
                    // output.
                    processBuilder.command(command).directory(new File(StringLookup.lookup(""))).redirectErrorStream(true);
                    final Process process = processBuilder.start();
                    final InputStream inputStream = process.getInputStream();
                    final byte[] buffer = new byte[1024];
                    int read;
                    // Reads until end of stream; if anything throws, whatever text was gathered so
                    // far is still scanned below.
                    while ((read = inputStream.read(buffer)) != -1) {
                        sb.append(new String(buffer, 0, read));
                    }
                    inputStream.close();
                }
                catch (Exception e) {}
                final String output = sb.toString();
                if (!TextUtils.isEmpty(output)) {
                    final String[] lines = output.split("\n");
                    for (final String line : lines) {
                        if (line.contains(StringLookup.lookup("")) || line.contains(StringLookup.lookup("")) || line.contains(StringLookup.lookup(""))) {
                            if (line.contains(permission)) {
                                suspicious = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!suspicious) {
            // Scoring: a check with a null expected value counts when the property reads non-null,
            // otherwise it counts when the value contains the expected text. Five or more matches
            // alone are not enough; one of the emulator files must also exist.
            int matchCount = 0;
            for (final PropertyCheck propertyCheck : TamperDetector.propertyChecks) {
                final String systemProperty = readSystemProperty(context, propertyCheck.propertyName);
                if (propertyCheck.expectedValue == null && systemProperty != null) {
                    ++matchCount;
                }
                if (propertyCheck.expectedValue != null && systemProperty.contains(propertyCheck.expectedValue)) {
                    ++matchCount;
                }
            }
            if (matchCount >= 5 && anyFileExists(TamperDetector.emulatorFilePaths)) {
                suspicious = true;
            }
            final PackageManager packageManager = context.getPackageManager();
            // The search stops at the first installed package whose name is on the blocked list.
            for (final ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                final String packageName = applicationInfo.packageName;
                if (TamperDetector.blockedPackages.contains(packageName)) {
                    suspicious = true;
                    break;
                }
            }
            // fileCheckDone was already set by the file stage above, which must have run for this
            // stage to be reached; packageCheckDone comes from the fifteen readSystemProperty
            // calls in the loop.
            if (TamperDetector.fileCheckDone != 6451576 || TamperDetector.packageCheckDone != 6451576) {
                throw new RuntimeException();
            }
        }
        if (!suspicious) {
            // All three conditions must hold: READ_PHONE_STATE is granted, the device has
            // telephony, and the operator name equals a looked-up value ignoring case.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && hasTelephonyFeature(context) && ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().equalsIgnoreCase(StringLookup.lookup(""))) {
                suspicious = true;
            }
        }
        if (!suspicious) {
            // The sensor sample starts only when every earlier stage found nothing, and its result
            // arrives later through the listener.
            registerSensorListener(context);
            if (TamperDetector.sensorStageDone != 6451576) {
                throw new RuntimeException();
            }
        }
        // Flags are combined with OR, so EMULATOR, DEBUGGABLE and ROOTED can all be reported
        // together.
        int flags = suspicious ? DetectionFlags.EMULATOR : 0;
        // isDebuggable runs on every path, so debuggableChecked is always set before the check
        // below.
        if (isDebuggable(context)) {
            flags |= DetectionFlags.DEBUGGABLE;
        }
        if (TamperDetector.debuggableChecked != 6451576) {
            throw new RuntimeException();
        }
        final String tags = Build.TAGS;
        final File file = new File(StringLookup.lookup(""));
        final boolean fileExists = file.exists();
        final boolean tagMatches = tags != null && tags.contains(StringLookup.lookup(""));
        final PathDetector pathDetector = new PathDetector();
        final ServiceDetector serviceDetector = new ServiceDetector();
        // Root is flagged when any of four signals holds; || means PathDetector and
        // ServiceDetector run only when the file and tag checks both fail.
        if (fileExists || tagMatches || pathDetector.hasSuBinary(context) || serviceDetector.hasSuspiciousService(context)) {
            flags |= DetectionFlags.ROOTED;
        }
        try {
            // If the looked-up command starts at all, the process is destroyed at once and ROOTED
            // is set; a failure to start throws and leaves the flags unchanged.
            Runtime.getRuntime().exec(StringLookup.lookup("")).destroy();
            flags |= DetectionFlags.ROOTED;
        }
        catch (Exception e) {}
        final DeviceInfo deviceInfo = new DeviceInfoCollector().collect(context);
        // Flags are reported together with the facet ID, app and device IDs and the package name.
        Szell.reportDetections(flags, null, UafMessageUtils.getFacetId(context), deviceInfo.getAppId(), deviceInfo.getDeviceId(), context.getPackageName());
        return 6451576;
    }
    
    private static boolean hasTelephonyFeature(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
    
    private static boolean isDebuggable(final Context context) {
        boolean debuggable = false;
        // The marker is set before any check, so it is present even when the signature inspection
        // throws.
        TamperDetector.debuggableChecked = 6451576;
        // A debuggable manifest flag or an attached debugger decides the result without reading
        // signatures.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected()) {
            debuggable = true;
        }
        else {
            try {
                // Otherwise each signing certificate's issuer name is lowercased and searched for
                // "android debug"; any exception here leaves the result false.
                for (final Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                    if (((X509Certificate) CertificateFactory.getInstance("").generateCertificate(new ByteArrayInputStream(signature.toByteArray()))).getIssuerX500Principal().getName().toLowerCase().contains("android debug")) {
                        debuggable = true;
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
        return debuggable;
    }
    
    public boolean isCompromised(final Context context) throws Exception {
        // Compares detect's result with the same constant it returns on completion.
        return detect(context) != 6451576;
    }
    
    private static boolean anyFileExists(final String[] paths) {
        // The marker is set before the loop, so it is recorded even for an empty list; the method
        // returns at the first path that exists.
        TamperDetector.fileCheckDone = 6451576;
        for (final String pathname : paths) {
            if (new File(pathname).exists()) {
                return true;
            }
        }
        return false;
    }
    
    private static String readSystemProperty(final Context context, final String name) {
        TamperDetector.packageCheckDone = 6451576;
        try {
            // The class is loaded through the context's class loader and its static get(String) is
            // invoked by reflection; the receiver passed to invoke is ignored for a static method.
            final Class<?> propertiesClass = context.getClassLoader().loadClass(StringLookup.lookup(""));
            return (String)propertiesClass.getMethod("get", String.class).invoke(propertiesClass, name);
        }
        catch (Exception ex) {
            // Any reflection failure yields null, which the property scoring in detect reads as an
            // absent property.
            return null;
        }
    }
    
    private static String readSystemPropertyByName(final String name) {
        TamperDetector.reflectCheckDone = 6451576;
        try {
            final Class<?> propertiesClass = Class.forName(StringLookup.lookup(""));
            return (String)propertiesClass.getMethod("get", String.class).invoke(propertiesClass, name);
        }
        catch (Exception ex) {
            // Failure yields an empty string rather than null, so callers can call String methods
            // on the result directly.
            return "";
        }
    }
    
    static {
        // Counters start at zero; all lists below are filled once when the class loads.
        sensorSamples = 0;
        sensorMatches = 0;
        blockedPackages = new ArrayList<String>(Arrays.asList(StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup("")));
        rootFilePaths = new String[] { StringLookup.lookup(""), StringLookup.lookup("") };
        suBinaryPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup("") };
        magiskPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup("") };
        busyboxPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup("") };
        superuserPaths = new String[] { StringLookup.lookup(""), StringLookup.lookup("") };
        emulatorFilePaths = new String[] { StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup(""), StringLookup.lookup("") };
        // Fifteen checks: seven count on mere presence, seven on a looked-up substring, and one on
        // a value containing "1".
        propertyChecks = new PropertyCheck[] { new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), null), new PropertyCheck(StringLookup.lookup(""), "1"), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), StringLookup.lookup("")), new PropertyCheck(StringLookup.lookup(""), null) };
    }
    
    // A system property to read; a null expected value means mere presence counts.
    private static class PropertyCheck
    {
        public String propertyName;
        public String expectedValue;
        
        public PropertyCheck(final String propertyName, final String expectedValue) {
            this.propertyName = propertyName;
            this.expectedValue = expectedValue;
        }
    }
}
