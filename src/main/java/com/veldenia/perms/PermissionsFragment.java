/*
 * Asks for runtime permissions without showing anything. The static requestPermissions attaches a
 * new fragment that holds the permissions and the callback, its onCreate starts the system
 * request, and onRequestPermissionsResult passes the answer on and then detaches the fragment. The
 * permissions and callback live only in fields, not in saved state.
 */
package com.veldenia.perms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Headless fragment that asks for runtime permissions and hands the answer to a callback, then
 * removes itself.
 */
public class PermissionsFragment extends Fragment {
    static final int REQUEST_CODE = 4711;

    public interface PermissionsCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    protected String[] _permissions;
    protected PermissionsCallback _callback;

    public static void requestPermissions(FragmentActivity activity, String[] permissions, PermissionsCallback callback) {
        PermissionsFragment fragment = new PermissionsFragment();
        fragment._permissions = permissions;
        fragment._callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state; the fragment has no view, so it is added by tag only.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, PermissionsFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_permissions == null) {
            // Recreated by the system without a caller: nothing to ask.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // This is the inherited Fragment request, not the static method above; the answer comes
        // back to onRequestPermissionsResult below.
        requestPermissions(_permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_callback != null) {
            _callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Cleared so the callback runs at most once.
            _callback = null;
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
