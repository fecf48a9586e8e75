/*
 * Draws text twice for an outlined look. The first pass uses stroke style, 1 px wide, in a stroke
 * color resolved from resources. The second is the normal fill pass in the original text colors.
 * Text defaults to 18 sp in the global black color. If the stroke pass throws, the error is logged
 * and the fill pass still draws.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.MumuLogger;

public class MuMuSdkStrokeView extends TextView {

    /**
     * Color.WHITE marks the color as unresolved: the first draw replaces it with the
     * mumu_sdk_global_white resource. If that resource is itself white, it is looked up on every
     * draw and the stroke uses the current text color.
     */
    private int strokeColor = Color.WHITE;

    public MuMuSdkStrokeView(Context context) {
        super(context);
        initStroke();
    }

    public MuMuSdkStrokeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStroke();
    }

    public MuMuSdkStrokeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStroke();
    }

    private void initStroke() {
        DimenUtil.setTextSize(this, 18);
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        setTextColor(ResourcesCompat.getColor(resources, ResourceHelper.getResId("color", "mumu_sdk_global_black"), null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Saved so the fill pass gets the original colors back after the stroke pass swaps
            // them.
            ColorStateList textColor = getTextColors();
            Paint paint = getPaint();
            if (paint != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(10);
                if (strokeColor == Color.WHITE) {
                    Resources resources = getResources();
                    if (resources != null) {
                        strokeColor = ResourcesCompat.getColor(resources, ResourceHelper.getResId("color", "mumu_sdk_global_white"), null);
                    }
                }
                if (strokeColor != Color.WHITE) {
                    setTextColor(strokeColor);
                }
                paint.setStrokeWidth(1);
                // This is the stroke pass, outlining the glyphs in the stroke color.
                super.onDraw(canvas);
                // Restores fill style so the final draw paints solid text over the outline.
                paint.setStyle(Paint.Style.FILL);
            }
            setTextColor(textColor);
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
        // Runs even after an exception, so the text is always drawn at least once.
        super.onDraw(canvas);
    }
}
