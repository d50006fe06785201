/*
 * ViewPager that can be held in place at run time by dropping scroll requests while scrolling is
 * disabled.
 */
package com.kk.kkfilemanager.ui;

import android.content.Context;
import android.support.annotation.Px;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean enable) {
        this.scrollEnabled = enable;
    }

    /**
     * Ignoring the call while disabled leaves the current scroll offset unchanged.
     */
    @Override
    public void scrollTo(@Px int x, @Px int y) {
        if (this.scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

}
