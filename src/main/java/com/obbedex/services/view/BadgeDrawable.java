/*
 * Setters store padding, maximum, height, mode, count and alpha, which the intrinsic size and draw
 * read; count and alpha changes trigger a redraw. setBadgeHeight also sets the text size to 70% of
 * the height, used both to measure the width and to draw the count.
 */
package com.obbedex.services.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A red badge with a white count, as wide as the count needs; counts above the maximum read
 * "99+". In dot mode a count of 0 is a plain red dot, otherwise it draws nothing.
 */
public class BadgeDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int padding;
    private int maxCount = 99;
    private int height;
    private boolean dotMode;
    private int count;
    private int alpha = 255;

    public void setBadgePadding(int padding) {
        this.padding = padding;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setBadgeHeight(int height) {
        this.height = height;
        paint.setTextSize(height * 0.7f);
    }

    public void setDotMode(boolean dotMode) {
        this.dotMode = dotMode;
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    private String text() {
        // With maxCount 99, a count of 120 reads "99+", while exactly 99 reads "99".
        return count > maxCount ? maxCount + "+" : String.valueOf(count);
    }

    @Override
    public int getIntrinsicHeight() {
        // Zero height when there is nothing to draw: no positive count and not in dot mode.
        return count > 0 || dotMode ? height : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        if (count <= 0) {
            return getIntrinsicHeight();
        }
        // At least as wide as tall, so one digit gives a circle; for example height 20, padding 6
        // and text 16 pixels wide give 28.
        return Math.max(height, Math.round(paint.measureText(text())) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count <= 0 && !dotMode) {
            return;
        }
        RectF r = new RectF(getBounds());
        // Half the bounds' height, so the rectangle's ends are semicircles.
        float radius = r.height() / 2;
        paint.setColor(Color.parseColor("#FF4D4F"));
        paint.setAlpha(alpha);
        if (count <= 0) {
            // The dot: a circle at the badge's height, centred.
            canvas.drawCircle(r.centerX(), r.centerY(), radius, paint);
            return;
        }
        canvas.drawRoundRect(r, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent centres the glyphs vertically on the middle of
        // the bounds.
        canvas.drawText(text(), r.centerX(), r.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept and reapplied after each setColor, because setColor also replaces the paint's
        // alpha.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
