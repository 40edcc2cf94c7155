package com.velrero.salahnearby.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button whose label, an R.string.fa_* glyph, is drawn in the FontAwesome icon font.
 */
public class ButtonAwesome extends AppCompatButton {

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextAwesome.font(context));
    }
}
