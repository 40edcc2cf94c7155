/*
 * Draws one icon-font glyph centred in its bounds. The constructor fixes the glyph, pixel size and
 * paint once, and draw, setAlpha and setColorFilter all act on that single Paint.
 */
package com.velrero.salahnearby.fontawesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A FontAwesome glyph (an R.string.fa_* resource) drawn as a square icon of sizeDp, for menu
 * items.
 */
public class DrawableAwesome extends Drawable {
    private final String glyph;
    private final int size;
    private final Paint paint = new Paint();

    public DrawableAwesome(int icon, int sizeDp, int color, boolean antiAliased, boolean fakeBold,
                           float shadowRadius, float shadowDx, float shadowDy, int shadowColor, Context context) {
        glyph = context.getString(icon);
        // Converts dp to whole pixels. For example, 24 dp at density 2.0 gives 48 px, used both as
        // the text size and as the intrinsic width and height.
        size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        paint.setTypeface(TextAwesome.font(context));
        paint.setColor(color);
        paint.setAntiAlias(antiAliased);
        paint.setFakeBoldText(fakeBold);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down to centre the glyph vertically. For example, ascent -40 and descent 10 put the
        // baseline 15 px below the centre.
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Antialiased edges and any shadow are partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
