package com.privora.acessobio_android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * The selfie screen's mask: a color over the whole screen with a clear oval where the face goes.
 */
public class BioMaskView extends View {

    public enum MaskType {
        DEFAULT
    }

    /** The oval spans this part of the view's width, and this part of its height from the top. */
    private static final float OVAL_WIDTH = 0.7f;
    private static final float OVAL_TOP = 0.18f;
    private static final float OVAL_BOTTOM = 0.62f;
    private static final int DEFAULT_COLOR = Color.argb(200, 255, 255, 255);

    private final MaskType maskType;
    private final Activity host;
    private final int maskColor;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public BioMaskView(Context context, MaskType maskType, Activity host) {
        this(context, maskType, host, DEFAULT_COLOR);
    }

    public BioMaskView(Context context, MaskType maskType, Activity host, Integer maskColor) {
        super(context);
        this.maskType = maskType;
        this.host = host;
        this.maskColor = maskColor;
        fill.setColor(maskColor);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public MaskType getMaskType() {
        return maskType;
    }

    /** The clear oval, in this view's pixels. */
    public RectF getOval() {
        float width = getWidth() > 0 ? getWidth() : host.getResources().getDisplayMetrics().widthPixels;
        float height = getHeight() > 0 ? getHeight() : host.getResources().getDisplayMetrics().heightPixels;
        float side = (1f - OVAL_WIDTH) / 2f * width;
        oval.set(side, OVAL_TOP * height, width - side, OVAL_BOTTOM * height);
        return oval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fill);
        canvas.drawOval(getOval(), clear);
    }
}
