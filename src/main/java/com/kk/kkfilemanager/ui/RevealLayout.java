/*
 * LinearLayout that draws a translucent expanding circle over the clickable child lifted by a
 * touch, then delivers that child's click after a short delay. On ACTION_UP, dispatchTouchEvent
 * finds the touchable child under the raw screen point, stores it as target and starts the reveal;
 * dispatchDraw then grows the radius on each frame, clips the circle to the target's bounds and
 * posts further repaints until the radius passes maxRadius. A TouchClickTask posted 100 ms later
 * checks the point against the target again and performs the click. Screen coordinates are turned
 * into layout-relative ones through screenLocation.
 */
package com.kk.kkfilemanager.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.kk.kkfilemanager.R;

import java.util.List;

public class RevealLayout extends LinearLayout implements Runnable {
    /**
     * Performs the click only if the lifted point still lies inside the enabled target; only a
     * delivered click ends the reveal.
     */
    private class TouchClickTask implements Runnable {
        public MotionEvent event;

        @Override
        public void run() {
            if (target == null || !target.isEnabled()) {
                return;
            }

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (isPointInView(target, x, y)) {
                target.performClick();
                revealing = false;
            }
        }
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minSize, maxSize, maxRadius;
    private int viewWidth, viewHeight;
    private float touchX, touchY;
    private int radius = 0;
    private View target;
    /**
     * Radius growth per frame: one eighth of the target's shorter side.
     */
    private int step;
    /**
     * This layout's screen position, refreshed on layout and on each frame.
     */
    private int[] screenLocation = new int[2];
    private boolean revealing = false;
    /**
     * Cleared on up or cancel; once it is cleared, passing maxRadius ends the reveal.
     */
    private boolean keepRevealing = false;
    private int invalidateDelay = 10;
    private TouchClickTask clickTask = new TouchClickTask();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RevealLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        paint.setColor(getResources().getColor(R.color.categorybar_bottom));
        // Alpha 80 of 255 keeps the circle translucent over the child.
        paint.setAlpha(80);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        this.getLocationOnScreen(screenLocation);
    }

    /**
     * maxRadius is the horizontal distance from the touch to the farther side of the view.
     * Example: view at x 100 inside the layout, 300 wide, touch at x 150: x2 = 50, maxRadius =
     * max(50, 250) = 250; with height 80, step = 80 / 8 = 10.
     */
    private void startReveal(MotionEvent event, View view) {
        touchX = event.getX();
        touchY = event.getY();

        viewWidth = view.getMeasuredWidth();
        viewHeight = view.getMeasuredHeight();
        minSize = Math.min(viewWidth, viewHeight);
        maxSize = Math.max(viewWidth, viewHeight);
        radius = 0;
        revealing = true;
        keepRevealing = true;

        step = minSize / 8;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] - screenLocation[0];
        int x2 = (int) touchX - x;
        maxRadius = Math.max(x2, viewWidth - x2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!revealing || viewWidth <= 0 || target == null) {
            return;
        }

        // Growth becomes four times faster once the radius passes half the shorter side; with
        // minSize 80 and step 10 the radii run 10, 20, 30, 40, 50, 90, 130.
        if (radius > minSize / 2) {
            radius += step * 4;
        } else {
            radius += step;
        }

        getLocationOnScreen(screenLocation);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        final int x = location[0] - screenLocation[0];
        final int y = location[1] - screenLocation[1];

        // Draws the reveal effect on the target area.
        final int x1 = x;
        final int y1 = y;
        final int x2 = x + target.getMeasuredWidth();
        final int y2 = y + target.getMeasuredHeight();
        canvas.save();
        canvas.clipRect(x1, y1, x2, y2);
        canvas.drawCircle(touchX, touchY, radius, paint);
        canvas.restore();

        // Decides to continue or end the reveal effect.
        if (radius <= maxRadius) {
            postInvalidateDelayed(invalidateDelay, x1, y1, x2, y2);
        } else if (!keepRevealing) {
            // The final repaint runs with revealing false, draws no circle and so erases it.
            revealing = false;
            postInvalidateDelayed(invalidateDelay, x1, y1, x2, y2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX(), y = (int) event.getRawY();

        switch (event.getAction()) {
            // The up event is consumed without reaching the children, so the child's click comes
            // from clickTask instead.
            case MotionEvent.ACTION_UP:
                View touchedView = findTouchedView(this, x, y);
                if (touchedView != null) {
                    if (touchedView.isClickable() && touchedView.isEnabled()) {
                        target = touchedView;
                        startReveal(event, touchedView);
                        postInvalidateDelayed(invalidateDelay);
                    }
                }

                keepRevealing = false;

                // A copy is kept because the dispatched event object can be recycled once dispatch
                // returns.
                clickTask.event = MotionEvent.obtain(event);
                postDelayed(clickTask, 100);

                return true;

            case MotionEvent.ACTION_CANCEL:
                keepRevealing = false;
                postInvalidateDelayed(invalidateDelay);

                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the first touchable, in getTouchables order, whose screen bounds contain the point,
     * or null.
     */
    private View findTouchedView(View parent, int x, int y) {
        View foundView = null;
        List<View> children = parent.getTouchables();
        for (View view : children) {
            if (isPointInView(view, x, y)) {
                foundView = view;
                break;
            }
        }

        return foundView;
    }

    /**
     * Bounds are inclusive on every edge and in screen coordinates; a view that is not clickable
     * never matches.
     */
    private boolean isPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int x1 = location[0];
        final int y1 = location[1];
        final int x2 = x1 + view.getMeasuredWidth();
        final int y2 = y1 + view.getMeasuredHeight();
        return view.isClickable() && (y >= y1 && y <= y2) && (x >= x1 && x <= x2);
    }

    /**
     * The layout's own click is run 50 ms later through run().
     */
    @Override
    public boolean performClick() {
        postDelayed(this, 50);
        return true;
    }

    @Override
    public void run() {
        super.performClick();
    }

}
