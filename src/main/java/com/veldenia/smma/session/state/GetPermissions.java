/*
 * Session state that makes sure each data provider has the Android runtime permission its mode
 * needs before the session continues. On entry it maps every provider's mode to a permission (1 to
 * RECORD_AUDIO, 2 to CAMERA) and checks them all. If all are held, it reports the results straight
 * to onRequestPermissionsResult; otherwise it asks PermissionsFragment to request them, with this
 * state as the callback. The callback exits with the incoming reason when everything is granted
 * and with ExitReason.Perms otherwise.
 */
package com.veldenia.smma.session.state;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.veldenia.perms.PermissionsFragment;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;

import java.util.ArrayList;
import java.util.List;

public class GetPermissions<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T,P,C> implements PermissionsFragment.PermissionsCallback {

    public GetPermissions(C session, List<RecognizerDataProvider> dataProviders) {
        super(session, dataProviders);
    }

    @Override
    public void entered() {
        String[] permissions = getPermissions();
        Context context = _recognitionSession.getContext();
        // Results come back in the same order as permissions, one per entry.
        int[] results = checkSelfPermission(context, permissions);
        if (allGranted(results)) {
            // Don't bother requesting, we already have them all
            onRequestPermissionsResult(0, permissions, results);
        }
        else {
            // The session context must be a FragmentActivity here, or the cast throws.
            PermissionsFragment.requestPermissions((FragmentActivity) _recognitionSession.getContext(), permissions, this);
        }
    }

    @Override
    public void abortAuthentication(ExitReason reason) {
        _logger.debug("Aborted {}");
        exit(reason);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback can arrive after the state has already exited, for example after an abort;
        // the result is then dropped.
        if (_task.isCancelled() || _task.isCompleted() || _task.isFaulted()) {
            return;
        }
        if (allGranted(grantResults)) {
            // The reason this state was entered with is passed on unchanged.
            exit(_lastExitReason);
        }
        else {
            exit(ExitReason.Perms);
        }
    }

    protected String[] getPermissions() {
        List<String> permissions = new ArrayList<>();
        // One entry per provider, so two providers with the same mode give a duplicate entry, and
        // no providers give an empty array.
        for (RecognizerDataProvider provider : _dataProviders) {
            String permission = getPermissionFromMode(provider.getMode());
            permissions.add(permission);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    protected String getPermissionFromMode(int mode) {
        switch (mode) {
            case 1:
                return Manifest.permission.RECORD_AUDIO;
            case 2:
                return Manifest.permission.CAMERA;
        }
        // An unrecognised mode throws out of getPermissions and so out of entered.
        throw new IllegalArgumentException("Unknown mode " + mode);
    }

    protected int[] checkSelfPermission(Context context, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int permIndex = 0; permIndex < permissions.length; permIndex++) {
            String permission = permissions[permIndex];
            results[permIndex] = ContextCompat.checkSelfPermission(context, permission);
        }
        return results;
    }

    protected boolean allGranted(int[] results) {
        int count = 0;
        for (int result : results) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        // Compares the count of grants with the total length, so an empty array counts as all
        // granted; with no providers, the state exits at once without a request.
        return count == results.length;
    }
}
