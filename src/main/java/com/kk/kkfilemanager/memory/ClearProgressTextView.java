package com.kk.kkfilemanager.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Percentage text of the booster gauge in clear_loading: setProgress(75) shows "75%".
 */
public class ClearProgressTextView extends TextView {

    public ClearProgressTextView(Context context) {
        super(context);
    }

    public ClearProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int percent) {
        setText(percent + "%");
    }

    /**
     * Sets the text size in pixels; the same size as now changes nothing.
     */
    public void setSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
