package com.veldenia.smma.enrollment;

import android.os.Parcelable;

/**
 * Where a serialized enrollment is kept between sessions.
 */
public interface EnrollmentStore extends Parcelable
{
    byte[] getBytes();

    void setBytes(byte[] bytes);

    void delete();
}
