/*
 * Builds its view in code: a TextView holding the legal text string resource, placed inside a
 * ScrollView so that text longer than the screen can be scrolled.
 */
package com.veldenia.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldenia.vvutils.R$string;

/**
 * Shows the app's legal notices.
 */
public class LegalFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(R$string.legal_text);
        ScrollView view = new ScrollView(getActivity());
        view.addView(text);
        return view;
    }
}
