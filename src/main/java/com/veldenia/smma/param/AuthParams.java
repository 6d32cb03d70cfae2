/*
 * Authentication settings on top of the shared params. makeRecognizer adds the security level to
 * the shared set-up, and makeRecognizer and makeRecognitionSession together build the
 * authentication run. makeRecognitionSession refuses to start without a stored enrollment. An
 * optional alternative-authentication icon name travels through the JSON form with the other
 * settings.
 */
package com.veldenia.smma.param;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.session.AuthSession;
import com.veldenia.smma.session.time.TimeoutProvider;
import com.veldenia.video.CameraPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthParams extends SmmaParams<MultiAuthenticator>
{
    /** Drawable resource name of the button that leaves for another way to authenticate, or null. */
    protected String _altAuthIcon;

    public AuthParams(Context context)
    {
        super(context);
    }

    protected AuthParams(Parcel in)
    {
        super(in);
    }

    public String getAltAuthIcon()
    {
        return _altAuthIcon;
    }

    public void setAltAuthIcon(String altAuthIcon)
    {
        _altAuthIcon = altAuthIcon;
    }

    public Drawable getIconDrawable(Context context, String name)
    {
        // getIdentifier returns 0 when no such drawable exists, so the app's own package is tried
        // first and the platform's "android" package second; a name found in neither gives null.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0)
        {
            id = context.getResources().getIdentifier(name, "drawable", "android");
        }
        return id == 0 ? null : context.getDrawable(id);
    }

    @Override
    public MultiAuthenticator newRecognizer()
    {
        return new MultiAuthenticator();
    }

    /**
     * An authenticator over the users in the store, if any (passive liveness needs none).
     */
    @Override
    public MultiAuthenticator makeRecognizer()
    {
        MultiAuthenticator authenticator = super.makeRecognizer();
        authenticator.setSecurityLevel(_securityLevel);
        return authenticator;
    }

    @Override
    public AuthSession makeRecognitionSession(CameraPreview preview)
    {
        byte[] enrollment = getEnrollmentStore().getBytes();
        if (enrollment == null || enrollment.length == 0)
        {
            // A null or empty store means no one is enrolled, so the session is refused here
            // rather than started.
            throw new IllegalStateException("no users enrolled");
        }
        // _context is cast to Activity, so these params must be bound to an activity, as
        // fromBundle does, before a session is made; the overall timeout comes from _timeoutMS.
        return new AuthSession((Activity) _context, this, makeDataProviders(preview), new TimeoutProvider(_timeoutMS));
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        // putOpt leaves the key out when the icon is null, and fromJSON turns a missing key back
        // into null.
        return super.toJSON().putOpt("altAuthIcon", _altAuthIcon);
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException
    {
        super.fromJSON(json);
        _altAuthIcon = json.has("altAuthIcon") ? json.getString("altAuthIcon") : null;
    }

    public static final Parcelable.Creator<AuthParams> CREATOR = new Parcelable.Creator<AuthParams>()
    {
        public AuthParams createFromParcel(Parcel in)
        {
            return new AuthParams(in);
        }

        public AuthParams[] newArray(int size)
        {
            return new AuthParams[size];
        }
    };
}
