/*
 * Draws the outline of BioMaskView's clear oval in colorBorder. It asks that view for the oval at
 * every draw, so the border follows the mask's current size.
 */
package com.privora.acessobio_android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The border drawn around the selfie mask's oval, in colorBorder (which the screen changes as
 * the face fits or not, then invalidates this view).
 */
public class BioMaskSilhouette extends View {

    public Integer colorBorder;

    private BioMaskView bioMaskView;
    private BioMaskView.MaskType maskType;
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BioMaskSilhouette(Context context, BioMaskView bioMaskView, BioMaskView.MaskType maskType,
            Integer colorBorder) {
        super(context);
        this.bioMaskView = bioMaskView;
        this.maskType = maskType;
        this.colorBorder = colorBorder;
        stroke.setStyle(Paint.Style.STROKE);
        // The border is 4 dp wide in pixels: on a screen of density 2.0 it is 8 px.
        stroke.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    public void setBioMaskView(BioMaskView bioMaskView) {
        this.bioMaskView = bioMaskView;
    }

    public void setMaskType(BioMaskView.MaskType maskType) {
        this.maskType = maskType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both a mask view and a color are set. The setters do not
        // invalidate the view, so a change shows only at the next draw.
        if (bioMaskView == null || colorBorder == null) {
            return;
        }
        stroke.setColor(colorBorder);
        canvas.drawOval(bioMaskView.getOval(), stroke);
    }
}
