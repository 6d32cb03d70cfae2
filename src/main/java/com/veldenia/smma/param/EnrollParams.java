/*
 * Enrollment settings on top of the shared params. It adds the user to enroll and a recognizer
 * that drops that user's earlier enrollment while keeping the other users loaded from the store.
 * Its session gets a silence timeout when voice is used. regenerate rebuilds the stored enrollment
 * with the loaded models.
 */
package com.veldenia.smma.param;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.time.TimeoutProvider;
import com.veldenia.video.CameraPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollParams extends SmmaParams<MultiEnroller>
{
    protected String _user = "user";

    public EnrollParams(Context context)
    {
        super(context);
    }

    protected EnrollParams(Parcel in)
    {
        super(in);
    }

    public void setUser(String user)
    {
        _user = user;
    }

    @Override
    public MultiEnroller newRecognizer()
    {
        return new MultiEnroller();
    }

    /**
     * An enroller for the user that keeps the users already in the store.
     */
    @Override
    public MultiEnroller makeRecognizer()
    {
        MultiEnroller enroller = super.makeRecognizer();
        // Drops any earlier enrollment of this user from what super loaded from the store, then
        // makes this user the one being enrolled.
        enroller.unEnrollUser(_user);
        enroller.setCurrUser(_user);
        enroller.setSecurityLevel(_securityLevel);
        return enroller;
    }

    @Override
    public EnrollSession makeRecognitionSession(CameraPreview preview)
    {
        // Only mode 1, voice, gets a silence timeout; for example, modes 2 gives null here. Both
        // timeouts use the same _timeoutMS.
        TimeoutProvider silence = usesMode(1) ? new TimeoutProvider(_timeoutMS) : null;
        return new EnrollSession((android.app.Activity) _context, this, makeDataProviders(preview), new TimeoutProvider(_timeoutMS), silence);
    }

    /**
     * The stored enrollment rebuilt for the loaded models.
     */
    public byte[] regenerate()
    {
        // This calls super.makeRecognizer, not this class's override, so the user is neither
        // removed nor set as current.
        MultiEnroller enroller = super.makeRecognizer();
        byte[] enrollment = getEnrollmentStore().getBytes();
        return enroller.regenerate(new String[0], enrollment, enrollment);
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        return super.toJSON().put("user", _user);
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException
    {
        super.fromJSON(json);
        _user = json.optString("user", _user);
    }

    public static final Parcelable.Creator<EnrollParams> CREATOR = new Parcelable.Creator<EnrollParams>()
    {
        public EnrollParams createFromParcel(Parcel in)
        {
            return new EnrollParams(in);
        }

        public EnrollParams[] newArray(int size)
        {
            return new EnrollParams[size];
        }
    };
}
