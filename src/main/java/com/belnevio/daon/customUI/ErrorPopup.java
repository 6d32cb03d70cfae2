/*
 * Shows an error as a full-screen, focusable popup centred on the anchor view's window, filling in
 * a title, a description and a "Code: " line, with a primary button and an optional secondary one.
 * Each button first dismisses the popup and then runs its listener, if one was given. When the
 * primary title is null, the primary button takes the translated "common.cta.close" label. When
 * the secondary title is null, the secondary button is hidden. No state is kept between calls;
 * each call inflates and shows a new popup.
 */
package com.belnevio.daon.customUI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belnevio.daon.DaonTranslation;
import com.belnevio.daon.R;

public class ErrorPopup {
    public void showPopupWindow(String errorTitle, String errorDescription, String errorCode, View anchorView, String primaryButtonTitle, String secondaryButtonTitle, View.OnClickListener onClosePrimaryButton, View.OnClickListener onCloseSecondaryButton) {

        Context context = anchorView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout params are dropped; the PopupWindow
        // below sets the size to MATCH_PARENT in both directions.
        View popupView = inflater.inflate(R.layout.error_popup, null, false);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // The popup is shown before its texts and listeners are set, so everything after this line
        // fills views that are already on screen.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        TextView tvErrorTitle = popupView.findViewById(R.id.errorTitle);
        tvErrorTitle.setText(errorTitle);

        TextView tvErrorDescription = popupView.findViewById(R.id.errorDescription);
        tvErrorDescription.setText(errorDescription);

        TextView tvErrorCode = popupView.findViewById(R.id.errorCode);
        // String.format turns a null code into the text "null", so a null errorCode appears as
        // "Code: null".
        tvErrorCode.setText(String.format("Code: %s", errorCode));

        Button btnPrimary = popupView.findViewById(R.id.primaryButton);
        btnPrimary.setText(primaryButtonTitle == null ? DaonTranslation.getInstance().getString("common.cta.close"): primaryButtonTitle );
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Dismissing before the callback means the listener runs with the popup already
                // closed, and it receives the clicked button as its view.
                popupWindow.dismiss();

                if(onClosePrimaryButton != null){
                    onClosePrimaryButton.onClick(v);
                }
            }
        });

        Button btnSecondary = popupView.findViewById(R.id.secondaryButton);
        btnSecondary.setText(secondaryButtonTitle);
        btnSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                popupWindow.dismiss();

                if(onCloseSecondaryButton != null){
                    onCloseSecondaryButton.onClick(v);
                }
            }
        });

        // Only visibility depends on the secondary title; the listener above is attached either
        // way.
        if(secondaryButtonTitle != null){
            btnSecondary.setVisibility(View.VISIBLE);
        }else {
            btnSecondary.setVisibility(View.GONE);
        }
    }
}
