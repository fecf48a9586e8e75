/*
 * Draws a filled, rounded bar centred along the bottom edge of the button while it is checked, in
 * the brand color. init resolves the paint color and three pixel sizes (corner radius, bar width,
 * bar height) once through ResourceHelper. onDraw then reuses the same RectF on every frame, and
 * setChecked forces a redraw so the bar appears or disappears as soon as the checked state
 * changes.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obbedex.services.activity.ResourceHelper;

public class MuMuSubtitleRadioButton extends RadioButton {

    private Paint paint ;
    private RectF rect;
    private int radius = 0;
    private int width = 0;
    private int heightOffset = 0;

    public MuMuSubtitleRadioButton(Context context) {
        super(context);
        init(context);

    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this before the first draw, so paint, rect and the three sizes are
     * ready by the time onDraw runs.
     */
    private void init( Context context ){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle( Paint.Style.FILL );
        paint.setDither( true );
        int color = context.getResources().getColor( ResourceHelper.getResId("color","mumu_sdk_global_brand_1") );
        paint.setColor( color );
        rect = new RectF( );

        // getDimensionPixelOffset truncates each dimension to whole pixels, so radius, width and
        // heightOffset are integer pixel sizes.
        radius = context.getResources().getDimensionPixelOffset( ResourceHelper.getResId( "dimen", "mumu_sdk_spacing_tiny") );
        width = context.getResources().getDimensionPixelOffset( ResourceHelper.getResId( "dimen", "mumu_sdk_spacing_slightly_normal") );
        heightOffset = context.getResources().getDimensionPixelOffset( ResourceHelper.getResId( "dimen", "mumu_sdk_spacing_tinier") );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the normal button first, so the bar is painted on top of it.
        super.onDraw(canvas);
        if( isChecked() && paint != null ){
            int w = getWidth();
            int h = getHeight();
            // The bar is centred horizontally and clamped to the view. For example, w=100 and
            // width=40 give x1=30 and x2=70; if width exceeds w, x1 becomes 0 and x2 becomes w.
            float x1 = ( w - width ) / 2.0f;
            if( x1 < 0 ) {
                x1 = 0f;
            }
            float x2 = x1 + width;
            if( x2 > w ){
                x2 = w;
            }
            // The bar rises heightOffset pixels above the bottom edge, and y1 is kept at 0 or more
            // when the view is shorter than that.
            float y1 = h - heightOffset;
            if( y1 < 0 ){
                y1 = 0;
            }
            rect.set( x1, y1, x2, h );
            canvas.drawRoundRect( rect, radius, radius, paint );
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws after every state change, because onDraw only paints the bar while isChecked()
        // is true.
        invalidate();
    }
}
