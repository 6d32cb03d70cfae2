/*
 * Holds the recognition settings, turns them into a recognizer and a session, and carries them
 * between components as a Parcelable. The settings go through toJSON and fromJSON, which
 * subclasses extend. The parcel holds that JSON string followed by the enrollment store. The
 * Context is not parcelled, so fromBundle binds one again. makeRecognizer, makeDataProviders and
 * getModelAssets all branch on the mode bits through usesMode.
 */
package com.veldenia.smma.param;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.AudioDescriptor;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.enrollment.ByteEnrollmentStore;
import com.veldenia.smma.enrollment.EnrollmentStore;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.AudioDataProvider;
import com.veldenia.smma.session.dataprovider.ImageDataProvider;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;
import com.veldenia.smma.session.executors.HandlerExecutor;
import com.veldenia.smma.session.executors.ResourceExecutor;
import com.veldenia.smma.smma;
import com.veldenia.video.CameraPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration of a recognition (modes 1 voice, 2 face; security and liveness levels; timeouts;
 * where the enrollment is kept), and the factory of its recognizer and session.
 */
public abstract class SmmaParams<T extends MultiRecognizer> implements Parcelable
{
    /**
     * The bundle key under which the params are expected. It is taken from this class's simple
     * name, so it stays the same for every subclass.
     */
    public static final String FIELD_NAME = SmmaParams.class.getSimpleName();

    /** NV21 camera frames, as the engine names image types. */
    public static final int IMAGE_TYPE_NV21 = 11;

    /**
     * It is transient and absent from the parcel, so after unparcelling it stays null until
     * fromBundle sets it.
     */
    protected transient Context _context;
    /**
     * A bit set of modes tested by usesMode: 1 is voice, 2 is face and 3 is both; the default 2 is
     * face only.
     */
    protected int _modes = 2;
    protected int _securityLevel = 1;
    protected int _livenessType;
    protected int _livenessSecurityLevel = 1;
    protected boolean _eyesOpenDetection;
    protected int _eyesOpenSecurityLevel = 2;
    protected int _timeoutMS = 30000;
    protected String _logDir = "";
    protected String _authStatePath = "";
    /**
     * Replaced by setEnrollmentStore or by the store read from a parcel.
     */
    protected EnrollmentStore _enrollmentStore = new ByteEnrollmentStore(new byte[0], true);

    protected SmmaParams(Context context)
    {
        _context = context;
    }

    protected SmmaParams(Parcel in)
    {
        try
        {
            // Reads in the same order writeToParcel writes: the JSON string first, then the
            // enrollment store.
            fromJSON(new JSONObject(in.readString()));
        }
        catch (JSONException e)
        {
            // A malformed or incomplete JSON string, such as one missing "modes", fails the whole
            // unparcelling with IllegalArgumentException, because fromJSON uses getInt and
            // getString, which require each key.
            throw new IllegalArgumentException(e);
        }
        _enrollmentStore = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        try
        {
            dest.writeString(toJSON().toString());
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        dest.writeParcelable(_enrollmentStore, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The params stored in the bundle, bound to the given activity.
     */
    public static SmmaParams fromBundle(Bundle bundle, Activity activity)
    {
        SmmaParams params = bundle.getParcelable(FIELD_NAME);
        if (params != null && activity != null)
        {
            // The Context is not parcelled, so the activity is attached here; without an activity
            // the params keep whatever context they had, which is null after unparcelling.
            params._context = activity;
        }
        return params;
    }

    public static AudioDescriptor makeAudioDescriptor(AudioRecord audioRecord)
    {
        // Bytes per sample are 1 for 8-bit PCM and 2 for every other encoding; AudioUtil's 16 kHz
        // mono 16-bit record gives sample rate 16000, sample size 2 and channel count 1.
        int sampleSize = audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        return new AudioDescriptor(audioRecord.getSampleRate(), sampleSize, audioRecord.getChannelCount());
    }

    public static ImageDescriptor makeImageDescriptor(Camera camera, int imageRotation)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new ImageDescriptor(size.height, size.width, imageRotation, false, IMAGE_TYPE_NV21);
    }

    public abstract T newRecognizer();

    /**
     * Sets up the engine, loads the models for the modes with the stored enrollment, and applies
     * the settings.
     */
    public T makeRecognizer()
    {
        // The engine is set up only when smma reports it isn't yet, using the bound context.
        if (!smma.isInitialized)
        {
            smma.init(_context);
        }
        T recognizer = newRecognizer();
        byte[] enrollment = getEnrollmentStore().getBytes();
        // A null result from the store is loaded as an empty enrollment, so a fresh store still
        // yields a recognizer.
        recognizer.load(getModelAssets(), enrollment == null ? new byte[0] : enrollment);
        recognizer.setLogPath(_logDir);
        recognizer.setAuthStatePath(_authStatePath);
        // Face settings apply only when the face bit is set; with modes 1 they are skipped.
        if (usesMode(2))
        {
            recognizer.getFaceRecognizerState().setLivenessType(_livenessType, _livenessSecurityLevel);
            recognizer.getFaceRecognizerState().setUseEyesOpen(_eyesOpenDetection);
            recognizer.getFaceRecognizerState().setEyesOpenSecurityLevel(_eyesOpenSecurityLevel);
        }
        return recognizer;
    }

    public abstract RecognizerSession makeRecognitionSession(CameraPreview preview);

    /**
     * A camera provider for face, a microphone provider for voice.
     */
    protected List<RecognizerDataProvider> makeDataProviders(CameraPreview preview)
    {
        List<RecognizerDataProvider> providers = new ArrayList<>();
        // The order follows the mode bits: with modes 3 the list holds the camera provider, then
        // the microphone provider.
        if (usesMode(2))
        {
            // The image provider gets an executor on the main looper and its own ResourceExecutor,
            // so the camera is opened and closed on one dedicated thread.
            providers.add(new ImageDataProvider(_context, preview, new HandlerExecutor(new Handler(Looper.getMainLooper())), new ResourceExecutor()));
        }
        if (usesMode(1))
        {
            providers.add(new AudioDataProvider());
        }
        return providers;
    }

    public String[] getModelAssets()
    {
        List<String> assets = new ArrayList<>();
        if (usesMode(2))
        {
            // Model files are listed face first, then voice, in the same order as
            // makeDataProviders; modes 3 gives both paths in that order.
            assets.add("models/face-smma.raw");
        }
        if (usesMode(1))
        {
            assets.add("models/voice-smma.raw");
        }
        return assets.toArray(new String[0]);
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("modes", _modes);
        json.put("securityLevel", _securityLevel);
        json.put("livenessType", _livenessType);
        json.put("livenessSecurityLevel", _livenessSecurityLevel);
        json.put("eyesOpenDetection", _eyesOpenDetection);
        json.put("eyesOpenSecurityLevel", _eyesOpenSecurityLevel);
        json.put("timeoutMS", _timeoutMS);
        json.put("logDir", _logDir);
        json.put("authStatePath", _authStatePath);
        return json;
    }

    public void fromJSON(JSONObject json) throws JSONException
    {
        // getInt, getBoolean and getString throw on a missing key, so the input must hold every
        // key that toJSON writes.
        _modes = json.getInt("modes");
        _securityLevel = json.getInt("securityLevel");
        _livenessType = json.getInt("livenessType");
        _livenessSecurityLevel = json.getInt("livenessSecurityLevel");
        _eyesOpenDetection = json.getBoolean("eyesOpenDetection");
        _eyesOpenSecurityLevel = json.getInt("eyesOpenSecurityLevel");
        _timeoutMS = json.getInt("timeoutMS");
        _logDir = json.getString("logDir");
        _authStatePath = json.getString("authStatePath");
    }

    public boolean usesMode(int mode)
    {
        // A bitwise test: modes 3 & 1 = 1 means voice is used, and modes 2 & 1 = 0 means it isn't.
        return (_modes & mode) != 0;
    }

    public String getBroadcastName()
    {
        // Built from the runtime class, so AuthParams and EnrollParams get distinct names, for
        // example com.veldenia.smma.param.AuthParams.RESULT.
        return getClass().getName() + ".RESULT";
    }

    public String getInitBroadcastName()
    {
        return getClass().getName() + ".INIT";
    }

    public long getSmmaExpiration()
    {
        return smma.getSmmaExpiration();
    }

    public String getSmmaVersion()
    {
        return smma.getSmmaVersion();
    }

    public EnrollmentStore getEnrollmentStore()
    {
        return _enrollmentStore;
    }

    public void setEnrollmentStore(EnrollmentStore enrollmentStore)
    {
        _enrollmentStore = enrollmentStore;
    }

    public void setModes(int modes)
    {
        _modes = modes;
    }

    public void setSecurityLevel(int securityLevel)
    {
        _securityLevel = securityLevel;
    }

    public void setLivenessType(int livenessType)
    {
        _livenessType = livenessType;
    }

    public void setLivenessSecurityLevel(int livenessSecurityLevel)
    {
        _livenessSecurityLevel = livenessSecurityLevel;
    }

    public void setEyesOpenDetection(boolean eyesOpenDetection)
    {
        _eyesOpenDetection = eyesOpenDetection;
    }

    public void setEyesOpenSecurityLevel(int eyesOpenSecurityLevel)
    {
        _eyesOpenSecurityLevel = eyesOpenSecurityLevel;
    }

    public void setTimeoutMS(int timeoutMS)
    {
        _timeoutMS = timeoutMS;
    }

    public void setLogDir(File logDir)
    {
        _logDir = logDir.getPath();
    }

    public void setAuthStatePath(File authStatePath)
    {
        _authStatePath = authStatePath.getPath();
    }

    @Override
    public String toString()
    {
        try
        {
            return toJSON().toString();
        }
        catch (JSONException e)
        {
            // Falls back to Object's default form if the JSON can't be built.
            return super.toString();
        }
    }
}
