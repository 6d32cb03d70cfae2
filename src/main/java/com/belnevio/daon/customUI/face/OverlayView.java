package com.belnevio.daon.customUI.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The oval the face is to fill, drawn over the preview: green while a face is tracked (type 1), red otherwise (type 2). */
public class OverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int overlayType = 2;

    public OverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setOverlayType(int overlayType) {
        this.overlayType = overlayType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(overlayType == 1 ? Color.GREEN : Color.RED);
        float width = getWidth(), height = getHeight();
        canvas.drawOval(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.75f, paint);
    }
}
