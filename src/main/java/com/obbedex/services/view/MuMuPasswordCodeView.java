/*
 * Draws one cell of a code entry as a filled dot instead of text. The field hides its cursor, and
 * onDraw skips the normal text drawing and paints a centred circle only while the text is
 * non-empty. onMeasure forces the cell to be square. The radius and dot colour are read from
 * resources once, in the constructor.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;

public class MuMuPasswordCodeView extends EditText {

    private final int radius;
    private final Paint paint;
    private final int dotColor;

    public MuMuPasswordCodeView(Context context) {
        this(context, null);
    }

    public MuMuPasswordCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(false);
        radius = context.getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_spacing_smaller"));
        dotColor = context.getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_text_dim_2"));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // super.onDraw is never called, so typed characters are never rendered; any text at all
        // yields the same single dot.
        if (!text.isEmpty()) {
            paint.setColor(dotColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Width comes from the parent's spec (0 when unspecified), and the height spec copies it
        // exactly. For example, an exact 120 px width yields a 120 by 120 cell.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
