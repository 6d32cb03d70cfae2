/*
 * Binds the generic session result to enrollment by typing it with MultiEnroller and EnrollParams.
 * It supplies the CREATOR that Android's Parcelable mechanism needs to rebuild it from a parcel
 * through the protected Parcel constructor.
 */
package com.veldenia.smma.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;

public class EnrollSessionResult extends RecognizerSessionResult<MultiEnroller, EnrollParams>
{
    public EnrollSessionResult(EnrollParams params)
    {
        super(params);
    }

    protected EnrollSessionResult(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<EnrollSessionResult> CREATOR = new Parcelable.Creator<EnrollSessionResult>()
    {
        public EnrollSessionResult createFromParcel(Parcel in)
        {
            return new EnrollSessionResult(in);
        }

        public EnrollSessionResult[] newArray(int size)
        {
            return new EnrollSessionResult[size];
        }
    };
}
