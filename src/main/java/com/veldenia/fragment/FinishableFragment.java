/*
 * Lets a fragment tell a listener that it is done. A listener passed in before attach is kept;
 * otherwise one is looked up on attach from the host activity, then from the parent fragment, and
 * that looked-up listener is dropped again on detach.
 */
package com.veldenia.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.slf4j.LoggerFactory;

/**
 * Fragment that notifies a listener when it is finished.
 * 
 */
public class FinishableFragment extends Fragment {

    public interface FragmentEventListener {
        void onFragmentFinished(FinishableFragment fragment);
    }

    FragmentEventListener _listener;
    boolean _clearListener = false;

    public void setFragmentEventListener(FragmentEventListener listener) {
        _listener = listener;
    }

    FragmentEventListener getFragmentEventListener() {
        return _listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A lookup happens only when no listener was set before attach, and it marks the listener
        // for clearing so the next attach looks it up afresh.
        if (_listener == null) {
            _clearListener = true;
            
            if (activity instanceof FragmentEventListener)
                setFragmentEventListener((FragmentEventListener) activity);
            else if (getParentFragment() instanceof FragmentEventListener)
                setFragmentEventListener((FragmentEventListener) getParentFragment());
            else
                LoggerFactory.getLogger(getClass()).info("no FragmentEventListener set");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (_clearListener) {
            _listener = null;
        }
    }

    /**
     * Calls the onFragmentFinished callback of the listener.
     */
    public void finish() {
        // Without a listener, finishing does nothing.
        if (_listener != null)
            _listener.onFragmentFinished(this);
    }

}
