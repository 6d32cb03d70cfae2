/*
 * Holds enrollment data as an in-memory byte array and carries it across an Android Parcel. The
 * parcel form is an int flag followed by either the raw bytes or a DataCache parcel field. The
 * Parcel constructor reads that same flag first to choose the matching read. Deleting, or building
 * with no arguments, leaves an empty array rather than null.
 */
package com.veldenia.smma.enrollment;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.util.DataCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory user data storage backed by a byte array.
 */
public class ByteEnrollmentStore implements EnrollmentStore
{
    Logger logger = LoggerFactory.getLogger(getClass());

    protected byte[] bytes;
    protected boolean parcelToDataCache = false;

    public ByteEnrollmentStore(Parcel in) {
        // The flag must be read before the payload, in the same order writeToParcel writes them;
        // otherwise the payload would be read in the wrong form.
        parcelToDataCache = (in.readInt() != 0);

        if(parcelToDataCache)
        {
            bytes = (byte[]) DataCache.getParcelField(in);
        }
        else
        {
            bytes = in.createByteArray();
        }
    }

    /**
     * Defaults to writing the bytes inline in the parcel instead of going through DataCache.
     */
    public ByteEnrollmentStore(byte[] bytes)
    {
        this(bytes, false);
    }

    public ByteEnrollmentStore(byte[] bytes, boolean parcelToDataCache)
    {
        this.bytes = bytes;
        this.parcelToDataCache = parcelToDataCache;
    }

    public ByteEnrollmentStore()
    {
        // Starts from an empty array rather than null, because toString reads bytes.length.
        this(new byte[0]);
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public void delete()
    {
        // Swaps in a new empty array; the old array is not modified, so a caller still holding it
        // from getBytes keeps its contents.
        bytes = new byte[0];
    }

    public String toString()
    {
        // Shows only the length, for example "byte[16]{...}" for 16 bytes; the contents never
        // appear.
        return "byte["+bytes.length+"]{...}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as 1 or 0; the Parcel constructor treats any non-zero value as true.
        dest.writeInt(parcelToDataCache ? 1 : 0);

        if(parcelToDataCache)
        {
            DataCache.putParcelField(dest, bytes);
        } else
        {
            dest.writeByteArray(bytes);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses this creator to rebuild the store from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ByteEnrollmentStore> CREATOR =
            new Parcelable.Creator<ByteEnrollmentStore>()
            {
                public ByteEnrollmentStore createFromParcel(Parcel in)
                {
                    return new ByteEnrollmentStore(in);
                }

                public ByteEnrollmentStore[] newArray(int size)
                {
                    return new ByteEnrollmentStore[size];
                }
            };
}
