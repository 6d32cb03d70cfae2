/*
 * Holds the outcome of one recognition session: why it ended, the params it ran with, where its
 * log was written, and the recognizer it used. It travels between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order that writeToParcel
 * writes them: exit reason, params, log path, then recognizer. Any field added to one side has to
 * be added at the same position on the other.
 */
package com.veldenia.smma.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.util.DataCache;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecognizerSessionResult<T extends MultiRecognizer,P extends SmmaParams<T>> implements Parcelable
{
    Logger                                                               logger            = LoggerFactory.getLogger(getClass());
    public static final String                                           FIELD_NAME        = RecognizerSessionResult.class.getSimpleName();
    /**
     * Stays None until the session records a real exit reason.
     */
    ExitReason                                                           exitReason        = ExitReason.None;
    P                                                                    params;
    File                                                                 sessionLogPath;
    T                                                                    recognizer;


    protected RecognizerSessionResult(Parcel in) {
        // Uses the loader of the runtime subclass, so params of the subclass's own type can be
        // recreated.
        final ClassLoader cl = getClass().getClassLoader();
        this.exitReason = (ExitReason) in.readSerializable();
        this.params = in.readParcelable(cl);
        this.sessionLogPath = fileFromString(in.readString());
        // The recognizer is not written into the parcel itself; it goes through DataCache,
        // matching putParcelField in writeToParcel.
        this.recognizer = (T) DataCache.getParcelField(in);
    }

    public RecognizerSessionResult(P params)
    {
        this.params = params;
    }

    public void setExitReason(ExitReason exitReason)
    {
        this.exitReason = exitReason;
    }

    public  ExitReason getExitReason()
    {
        return exitReason;
    }

    public P getParams()
    {
        return params;
    }

    public void setParams(P params)
    {
        this.params = params;
    }

    public File getSessionLogPath()
    {
        return sessionLogPath;
    }

    public void setSessionLogPath(File sessionLogPath)
    {
        this.sessionLogPath = sessionLogPath;
    }

    public T getRecognizer()
    {
        return recognizer;
    }

    public void setRecognizer(T recognizer)
    {
        this.recognizer = recognizer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeSerializable(exitReason);
        dest.writeParcelable(params, flags);
        dest.writeString(fileToString(sessionLogPath));
        DataCache.putParcelField(dest, recognizer);

    }

    /**
     * Keeps null intact across parceling: a null File is written as a null string, and
     * fileFromString turns that back into null.
     */
    protected static String fileToString(File f) {
        return f == null ? null : f.toString();
    }

    protected static File fileFromString(String f) {
        return f == null ? null : new File(f);
    }
}
