package com.veldenia.smma.session;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;

public interface EnrollListener extends RecognizerSession.RecognitionSessionListener<MultiEnroller, EnrollParams>
{
    /**
     * Called on the session executor when the finished enrollment starts being saved.
     */
    void onSavingEnrollment(EnrollSession session);
}
