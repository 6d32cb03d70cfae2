/*
 * Binds the generic session result to authentication by typing it with MultiAuthenticator and
 * AuthParams. It supplies the CREATOR that Android's Parcelable mechanism needs to rebuild it from
 * a parcel through the protected Parcel constructor.
 */
package com.veldenia.smma.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;

public class AuthSessionResult extends RecognizerSessionResult<MultiAuthenticator, AuthParams>
{
    public AuthSessionResult(AuthParams params)
    {
        super(params);
    }

    protected AuthSessionResult(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<AuthSessionResult> CREATOR = new Parcelable.Creator<AuthSessionResult>()
    {
        public AuthSessionResult createFromParcel(Parcel in)
        {
            return new AuthSessionResult(in);
        }

        public AuthSessionResult[] newArray(int size)
        {
            return new AuthSessionResult[size];
        }
    };
}
