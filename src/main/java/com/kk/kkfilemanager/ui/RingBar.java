/*
 * Custom view that draws a ring chart of storage use with centred text. In style 0 it draws a full
 * background ring, then one coloured arc per segment, each segment's value scaled against
 * fullValue to degrees and laid end to end clockwise from the top; the centre shows a percentage
 * from progress/max and a used/total size string. In style 1 it draws a filled pie wedge for
 * progress instead. start() animates the segments from zero to their targets on a Timer thread,
 * where tick() advances them and requests redraws through postInvalidate.
 */
package com.kk.kkfilemanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RingBar extends View {
    /**
     * One arc of the ring: target is in the same units as fullValue, while current and step only
     * matter while the animation timer runs.
     */
    private class Segment {
        public int color;
        public long target;
        public long current;
        public long step;
    };

    private String text;

    private Paint paint ;

    private int circleColor, centerColor;
    private int ringColor;
    private int analyzeColor;
    private int circleProgressColor;
    private int textColor;
    private int progress;

    private float textSize;

    private boolean showText;
    private int max;
    private int style;

    private float roundWidth;

    private Timer timer;

    private ArrayList<Segment> segments = new ArrayList<RingBar.Segment>();
    /**
     * Denominator for segment angles; zero suppresses all segment arcs.
     */
    private long fullValue;

    /**
     * Only shown in the size text, never used for angles.
     */
    private long useValue;

    public void setFullValue(long fullValue) {
        this.fullValue = fullValue;
    }

    public void setUseValue(long useValue) {
        this.useValue = useValue;
    }

    /**
     * Attributes come from the RingBar styleable, with a fallback for each; ringColor is taken
     * from resources, not from an attribute.
     */
    public RingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingBar);
        centerColor = typedArray.getColor(R.styleable.RingBar_centerColor, 0xFFFFFFFF);
        circleColor = typedArray.getColor(R.styleable.RingBar_circleColor, 0xFFFF0000);
        circleProgressColor = typedArray.getColor(R.styleable.RingBar_circleProgressColor, 0xFF00FF00);
        ringColor = getResources().getColor(R.color.ringbar_color);
        textColor = typedArray.getColor(R.styleable.RingBar_textColor, 0xFF00FF00);
        analyzeColor = typedArray.getColor(R.styleable.RingBar_analyzeColor,
                getResources().getColor(R.color.analyze_size_color));
        textSize = typedArray.getDimension(R.styleable.RingBar_textSize, 15);
        roundWidth = typedArray.getDimension(R.styleable.RingBar_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RingBar_max, 100);
        showText = typedArray.getBoolean(R.styleable.RingBar_textIsDisplayable, true);
        style = typedArray.getInt(R.styleable.RingBar_style, 0);
        typedArray.recycle();
    }

    public RingBar(Context context) {
        this(context, null);
    }

    public RingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2;
        int centreY = getHeight() / 2;
        // The radius is inset by half the stroke width so the stroked ring fits the view's width.
        int radius = (int) (centre - roundWidth / 2);

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        // A zero stroke width is used while drawing text; the ring's stroke width is set again
        // before the arcs.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        // The percentage is truncated to an integer: progress 37 of max 200 gives 18.5, shown as
        // 18.
        int percent = (int) ((float) progress / (float) max * 100);
        float textWidth = paint.measureText(percent + "");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float cal = (float) Math.ceil((fontMetrics.descent - fontMetrics.ascent));

        // The number is hidden at 0% and in style 1, but the labels below are drawn in every case,
        // placed by the number's measured width.
        if (showText && percent != 0 && style == 0) {
            canvas.drawText(percent + "", centre - textWidth / 2 - textWidth / 8, centreY + cal / 8, paint);
        }

        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setTextSize(textSize / 4);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Free" , centre + textWidth / 2 - textWidth / 8, centreY + cal / 8 - textSize / 2, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize / 2);
        paint.setTypeface(Typeface.DEFAULT);

        canvas.drawText("%", centre + textWidth / 2 - textWidth / 8, centreY + cal / 8, paint);

        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setTextSize(textSize / 4);
        paint.setTypeface(Typeface.DEFAULT);
        // Used and total sizes, each formatted by formatFileSize and joined with a slash.
        text = FileAssistantUtil.formatFileSize(useValue) + "/" + FileAssistantUtil.formatFileSize(fullValue);

        float textLength = paint.measureText(text);
        canvas.drawText(text, centre - textLength / 2, centreY + cal / 4 + textSize / 4, paint);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);

        // Bounding square centred on the view, shared by both styles.
        RectF oval = new RectF(centre - radius, centreY - radius, centre + radius, centreY + radius);
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(ringColor);
                // A full 360-degree sweep starting at the top (270 degrees) forms the background
                // track.
                canvas.drawArc(oval, 270, 360, false, paint);

                if (fullValue != 0) {
                    int lastAngle = 0;
                    for (Segment s : segments) {
                        // Whole degrees, from the animated current value while the timer runs and
                        // from target otherwise: fullValue 1000 and target 250 give 90. Truncation
                        // can leave the arcs a few degrees short of a full ring, and a segment
                        // that rounds to 0 is skipped without moving lastAngle.
                        int v = (int) ((float) (timer == null ? s.target : s.current) * 360 / (float) fullValue);
                        if (v == 0) {
                            continue;
                        }
                        paint.setColor(s.color);
                        canvas.drawArc(oval, 270 + lastAngle, v, false, paint);
                        lastAngle += v;
                    }
                }
                break;

            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // Integer arithmetic: progress 30 of max 100 sweeps 108 degrees, as a wedge
                    // from twelve o'clock that includes the centre.
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
                }
                break;
        }
    }

    /**
     * Segments are drawn in the order added; a new segment's target starts at 0, so it draws
     * nothing until setSegmentTarget gives it a value.
     */
    public void addSegment(int color) {
        Segment s = new Segment();
        s.color = color;
        segments.add(s);
    }

    /**
     * Out-of-range indexes are ignored. The view redraws at once, so while no animation runs the
     * arc jumps straight to the new target.
     */
    public void setSegmentTarget(int segmentIndex, long target) {
        if (segmentIndex < 0 || segmentIndex >= segments.size()) {
            return;
        }
        segments.get(segmentIndex).target = target;
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * The current progress is not clamped to the new max.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values above max are clamped to max; postInvalidate lets this be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Runs on the Timer thread. Each segment moves forward by its step and is clamped at its
     * target; once every segment sits at its target in the same tick, the timer is cancelled and
     * cleared, which also switches onDraw back to target values.
     */
    private void tick() {
        if (timer == null) {
            return;
        }

        int finished = 0;
        for (Segment s : segments) {
            s.current += s.step;
            if (s.current < s.target) {
                continue;
            }
            s.current = s.target;
            finished++;
            if (finished >= segments.size()) {
                timer.cancel();
                timer = null;
                break;
            }
        }

        postInvalidate();
    }

    /**
     * Does nothing while an animation is running. Otherwise each segment restarts from 0 in steps
     * of target/10 (at least 1), ticking every 100 ms. With target 105 the step is 10: current reaches 100,
     * then 110 is clamped to 105.
     */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        for (Segment s : segments) {
            s.current = 0;
            s.step = Math.max(1, s.target / 10);
        }
        // The first tick runs at once, since the delay is 0.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 100);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    /**
     * Colour and size setters only store the value; the change shows at the next redraw.
     */
    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    private void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
