/*
 * Shows an alert dialog with a title, a subtitle and up to two buttons, embedding the timeout view
 * supplied by a GarfieldAnimationUtils and shaking it shortly after the dialog is created.
 * setAnimationUtils must be called before the dialog is first shown, because initViews, run from
 * onCreate, asks that helper for its timeout view. A button whose text is null or empty is hidden,
 * and each visible button dismisses the dialog before calling its listener, if one is set, with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The window is sized to 90% of the screen width.
 */
package com.alipay.zoloz.zface.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.zoloz.zface.ui.utils.GarfieldAnimationUtils;
import com.drabelio.builder.R;

public class GarfieldDialog extends AlertDialog {
    /**
     * Kept to read the display metrics when sizing the window.
     */
    private Context context;
    private String title;
    private String subTitle;
    private String confirmButtonText;
    private String cancelButtonText;
    private GarfieldAnimationUtils mAnimationUtils;
    private static final int COUNT_TIME_OUT = 20;
    private DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    public GarfieldDialog(Context context, String title, String subTitle, String confirmButtonText, DialogInterface.OnClickListener positiveListener,
                          String cancelButtonText, DialogInterface.OnClickListener negativeListener) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.title = title;
        this.subTitle = subTitle;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.negativeListener = negativeListener;
        this.positiveListener = positiveListener;
    }

    public void setAnimationUtils(GarfieldAnimationUtils animationUtils) {
        this.mAnimationUtils = animationUtils;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, then set as the whole content of the dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.garfield_dialog, null);
        setContentView(view);
        FrameLayout shakeFrame = view.findViewById(R.id.face_shake);
        View timeoutView = mAnimationUtils.getTimeoutView();
        // The timeout view comes from the animation helper and must not already have a parent, or
        // addView throws IllegalStateException.
        shakeFrame.addView(timeoutView);
        // The shake starts 200 ms after the views are set up rather than at once.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 200);

        TextView titleTv = findViewById(R.id.dialog_content_title);
        titleTv.setText(title);
        TextView subTitleTv = findViewById(R.id.dialog_content_sub_title);
        subTitleTv.setText(subTitle);
        Button btnConfirm = findViewById(R.id.dialog_btn_confirm);
        btnConfirm.setText(confirmButtonText);
        Button btnNegative = findViewById(R.id.dialog_btn_cancel);
        btnNegative.setText(cancelButtonText);
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the confirm button.
        if (TextUtils.isEmpty(confirmButtonText)) {
            btnConfirm.setVisibility(View.GONE);
            hideView(null);
            hideView(null);
        } else {
            btnConfirm.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(cancelButtonText)) {
            btnNegative.setVisibility(View.GONE);
            hideView(null);
            hideView(null);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕解析度
        // The width is 90% of the screen width, truncated to an int: a 1080 px wide screen gives
        // 972 px.
        lp.width = (int) (d.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener already sees a closed
                // dialog.
                GarfieldDialog.this.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(GarfieldDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarfieldDialog.this.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(GarfieldDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void startAnimation() {
        // The same face_shake frame that holds the timeout view is shaken, so the embedded view
        // moves with it.
        final View shakeView = findViewById(R.id.face_shake);
        Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_garfield_shake);
        shakeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation when it ends detaches it from the view.
                shakeView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shakeView.startAnimation(shakeAnim);
    }

}
