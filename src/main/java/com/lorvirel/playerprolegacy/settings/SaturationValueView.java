/*
 * Paints the square with one cached shader: a vertical white-to-black gradient multiplied by a
 * horizontal gradient that runs from white to the pure hue. setHue and onSizeChanged drop that
 * shader so that onDraw builds a new one. setMarker only moves the ring and asks for a redraw.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of the colour picker: saturation grows left to right, value falls
 * top to bottom, for the current hue. A ring marks the chosen point.
 */
public class SaturationValueView extends View {
    private final Paint paint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float saturation;
    /**
     * value starts at 1 and saturation at 0, so the ring first sits at the top-left corner, on
     * pure white.
     */
    private float value = 1.0f;

    public SaturationValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.markerPaint.setStyle(Paint.Style.STROKE);
        this.markerPaint.setStrokeWidth(3.0f);
        this.markerPaint.setColor(Color.WHITE);
    }

    public void setHue(float hue) {
        // Only a real change drops the shader; setting the same hue keeps the cached one but still
        // redraws.
        if (hue != this.hue) {
            this.paint.setShader(null);
        }
        this.hue = hue;
        invalidate();
    }

    void setMarker(float saturation, float value) {
        this.saturation = saturation;
        this.value = value;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.paint.setShader(null);
    }

    /** The square's shader is made again only once the hue or the size has changed. */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (this.paint.getShader() == null) {
            // The multiply gives white times the hue, which is the pure hue, at the top-right
            // corner; along the bottom row black times anything gives black.
            Shader values = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader saturations = new LinearGradient(0, 0, w, 0, Color.WHITE,
                    Color.HSVToColor(new float[] { this.hue, 1.0f, 1.0f }), Shader.TileMode.CLAMP);
            this.paint.setShader(new ComposeShader(values, saturations, PorterDuff.Mode.MULTIPLY));
        }
        canvas.drawRect(0, 0, w, h, this.paint);
        // Maps saturation 0..1 to x 0..w and value 1..0 to y 0..h; for example, saturation 0.5 and
        // value 0.25 on a 200×100 view put the ring at (100, 75).
        canvas.drawCircle(this.saturation * w, (1.0f - this.value) * h, 8.0f, this.markerPaint);
    }
}
