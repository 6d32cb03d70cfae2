package com.qualevik.sdk.authenticator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteListener;

/**
 * Shows the app's capture screen (a fragment from its CaptureFragmentFactory) for the operation that
 * waits for a capture. The fragment drives the controller the operation made; leaving the screen
 * cancels the operation, and the operation closes the screen when it ends.
 */
public class CaptureActivity extends FragmentActivity {

    private static Object controller;
    private static CaptureCompleteListener operation;
    private static Runnable cancel;
    private static CaptureActivity shown;

    /**
     * Starts the screen with the fragment; the operation is told of the controller's captures, and
     * onCancel runs when the user leaves the screen.
     */
    public static void start(Context context, Class<? extends Fragment> fragment, Object captureController,
                             CaptureCompleteListener captureOperation, Runnable onCancel) {
        controller = captureController;
        operation = captureOperation;
        cancel = onCancel;
        context.startActivity(new Intent(context, CaptureActivity.class).putExtra("fragment", fragment.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The controller of the capture that is shown. */
    public static Object getController() {
        return controller;
    }

    /** The listener a fragment hands its controller's capture to (the waiting operation). */
    public static CaptureCompleteListener getCaptureCompleteListener() {
        return operation;
    }

    /** Closes the screen once its operation has ended. */
    public static void finishCapture() {
        controller = null;
        operation = null;
        cancel = null;
        if (shown != null) {
            shown.finish();
            shown = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controller == null) {
            finish();
            return;
        }
        shown = this;
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), getSupportFragmentManager().getFragmentFactory()
                            .instantiate(getClassLoader(), getIntent().getStringExtra("fragment")))
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cancel != null) {
            cancel.run();
        }
    }
}
