/*
 * Reserves room after each row in getItemOffsets and paints the divider into it in onDraw, using
 * the drawable's intrinsic height for vertical lists and its width for horizontal ones.
 */
package com.oblania.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the divider after each row: below it in a vertical list, right of it in a horizontal one. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean vertical;
    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        // Any orientation other than VERTICAL is treated as horizontal; the context is not kept.
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is added only at the bottom or the right, e.g. a 2px divider adds 2px after every
        // row, the last one included.
        outRect.set(0, 0, vertical ? 0 : divider.getIntrinsicWidth(), vertical ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                // The bounds start at the child's edge, matching the space reserved in
                // getItemOffsets.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
