/*
 * A ProgressBar made indeterminate in its XML constructor, so it spins without any progress value.
 */
package com.oblania.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** An indeterminate spinner. */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
