package com.velrero.salahnearby.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws its text, the R.string.fa_* glyphs, in the FontAwesome icon font.
 */
public class TextAwesome extends AppCompatTextView {
    private static Typeface typeface;

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(font(context));
    }

    static Typeface font(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        }
        return typeface;
    }
}
