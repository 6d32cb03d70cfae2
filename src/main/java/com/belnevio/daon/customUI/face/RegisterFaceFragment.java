/*
 * Reuses the parent face screen's setup, then swaps in the registration title and hint and makes
 * the done button register. A photo from capture shows the check-photo hint, hides both buttons
 * and registers at once. register() vibrates, calls onAuthenticateWait(true) and asks the
 * controller to register, with a callback that only logs the result code.
 */
package com.belnevio.daon.customUI.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnevio.daon.DaonTranslation;
import com.belnevio.daon.R;

/**
 * Face registration screen: the authentication screen's layout and hints, with the registration
 * texts, enrolling the face of the photo that auto-capture takes.
 */
public class RegisterFaceFragment extends AuthenticateFaceFragment {

    private static final String TAG = "RegisterFaceFragment";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup runs first, so the texts and listener set below replace the ones it
        // gives.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.ados_face_header_title)).setText(DaonTranslation.getInstance().getString(DaonTranslation.KEY_FACE_REGISTRATION_TITLE));
        infoText.setText(DaonTranslation.getInstance().getString(DaonTranslation.KEY_FACE_REGISTRATION_ALIGN_FACE));
        doneButton.setOnClickListener(v -> register());
    }

    /** Unlike authentication, the photo is enrolled at once. */
    @Override
    public void photo(Bitmap bitmap) {
        infoText.setText(DaonTranslation.getInstance().getString(DaonTranslation.KEY_FACE_REGISTRATION_CHECK_PHOTO));
        doneButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.GONE);
        register();
    }

    private void register() {
        vibrate();
        onAuthenticateWait(true);
        // The callback only logs the code; nothing on this screen reacts to the outcome.
        getController().register((code, result, frame) -> Log.d(TAG, "onRegistrationResult: " + code));
    }
}
