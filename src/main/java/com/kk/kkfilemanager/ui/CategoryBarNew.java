package com.kk.kkfilemanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.kk.kkfilemanager.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A horizontal storage bar. Each category is a segment, drawn left to right in the order the
 * categories were added and as wide as its share of the full value; the rest shows the empty
 * track. addCategory and the setters only record values, so they may run off the UI thread;
 * refreshBars redraws.
 */
public class CategoryBarNew extends View {
    private static class Category {
        public int drawableRes;
        public Drawable drawable;
        public long value;
    }

    private final List<Category> categories = new CopyOnWriteArrayList<Category>();
    private long fullValue;

    public CategoryBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCategory(int drawableRes) {
        Category category = new Category();
        category.drawableRes = drawableRes;
        categories.add(category);
    }

    public void setFullValue(long fullValue) {
        this.fullValue = fullValue;
    }

    /** index is the position of the segment in the order of addCategory. */
    public void setCategoryValue(int index, long value) {
        categories.get(index).value = value;
    }

    public void refreshBars() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.ringbar_color));
        if (fullValue <= 0) {
            return;
        }
        int width = getWidth();
        int left = 0;
        for (Category category : categories) {
            int right = left + (int) (width * category.value / fullValue);
            if (right > left) {
                if (category.drawable == null) {
                    category.drawable = getResources().getDrawable(category.drawableRes);
                }
                category.drawable.setBounds(left, 0, Math.min(right, width), getHeight());
                category.drawable.draw(canvas);
            }
            left = right;
        }
    }
}
