/*
 * A ViewPager with a switch that, when off, makes it neither handle nor intercept touches, so
 * swipes reach its children and pages change only from code.
 */
package com.oblania.musicplayer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off. */
public class DBViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public DBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, super is not called at all, so the pager keeps no drag state from ignored
        // events.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
