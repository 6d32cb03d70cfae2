package com.veldenia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.veldenia.vvutils.R$id;
import com.veldenia.vvutils.R$layout;
import com.veldenia.vvutils.R$string;
import com.veldenia.widget.ScrollViewExt;

/**
 * Fragment that shows the EULA and an accept button that is enabled once scrolled to the bottom.
 *
 */
public class EulaFragment extends Fragment {
    /**
     * Optional; when it is null, acceptance is still saved and the fragment still closes.
     */
    EulaListener listener;

    public interface EulaListener {
        void onEulaAccepted(boolean didAccept);
    }

    public void setEulaListener(EulaListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R$layout.eula, container, false);
        // Together with onCreateOptionsMenu clearing the menu, this hides the host's menu items
        // while the EULA shows.
        setHasOptionsMenu(true);
        final Button acceptBtn = view.findViewById(R$id.accept_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptEula(true);
            }
        });

        ScrollViewExt s = view.findViewById(R$id.about_app_message_scr);
        s.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView,
                    int l, int t, int oldl, int oldt) {
                // Once enabled, the button stays enabled even if the user scrolls back up.
                if (!acceptBtn.isEnabled()) {
                    acceptBtn.setEnabled(isBottomOfScrollView(scrollView));
                }
            }
        });
        // A text that fits never scrolls, so the bottom is checked after each layout as well.
        s.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                if (!acceptBtn.isEnabled()) {
                    acceptBtn.setEnabled(isBottomOfScrollView((ScrollViewExt) v));
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    private boolean isBottomOfScrollView(ScrollViewExt sv) {
        if( null != sv) {
            // Uses the bottom of the last child. Example: child bottom 2000, height 800, scrollY
            // 1200 gives a distance of 0, so the bottom is reached; a child shorter than the view
            // gives a negative distance.
            int scrollViewBottom = sv.getChildAt(sv.getChildCount() - 1).getBottom();
            int distanceToBottom = scrollViewBottom - (sv.getHeight() + sv.getScrollY());

            // Bottom of scrollview
            if (distanceToBottom <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves acceptance, notifies the listener, then pops the back stack. If the fragment was added
     * without a back stack entry, the pop does nothing and it stays shown.
     */
    protected void onAcceptEula(boolean accepted) {
        // set the preference
        setAcceptEula(getActivity(), true);

        // signal the event
        if (listener != null)
            listener.onEulaAccepted(true);

        // exit this fragment
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public static boolean hasAcceptedEula(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as not accepted.
        return sharedPreferences.getBoolean(context.getString(R$string.accepted_eula_key), false);
    }

    public static void setAcceptEula(Context context, boolean accept) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() writes to disk in the background, but hasAcceptedEula sees the new value at
        // once.
        editor.putBoolean(context.getString(R$string.accepted_eula_key), accept).apply();
    }
}
