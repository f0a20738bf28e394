/*
 * A plain TextView under its own name, adding no behavior, so layouts can declare icon text views
 * by this type.
 */
package com.oblania.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows an icon string; with no icon font bundled, the strings are words. */
public class MaterialIconView extends TextView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
