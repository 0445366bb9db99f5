/*
 * Draws a two-handle range bar and turns touches into step indices. Values map to steps as min +
 * index * perValue, and pixels map to steps by spreading the indices evenly between lineStart and
 * lineEnd. Indicators only ever hold a Point built by pointAt, so index and mark always agree. A
 * touch picks one indicator on down and moves it on each move; the listener hears only when the
 * gesture ends, while setPos reports at once.
 */
package com.inuker.bluetooth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.inuker.bluetooth.bulltron.R;

/**
 * A seek bar with two round indicators on a line of point_count steps; each step has the mark
 * min + index * per_value (by default 0..100). The user drags either indicator; the left one
 * cannot pass the right one. When a drag ends, or when setPos moves them, the listener gets both
 * indicators.
 * Attributes (R.styleable.MySeekBar): back_line_color, indicator_color, indicator_line_color
 * (the line between the two indicators), min, per_value, point_count.
 */
public class MySeekBar extends View {

    /** One step of the bar. */
    public static class Point {
        private final int index;
        private final int mark;

        Point(int index, int mark) {
            this.index = index;
            this.mark = mark;
        }

        /** The value of this step. */
        public int getMark() {
            return mark;
        }
    }

    /** A round indicator standing on one step. */
    public static class CircleIndicator {
        private Point point;

        CircleIndicator(Point point) {
            this.point = point;
        }

        public Point getPoint() {
            return point;
        }
    }

    public interface OnSeekFinishListener {
        void seekPos(CircleIndicator leftPoint, CircleIndicator rightPoint);
    }

    private final Paint backLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int min;
    private final int perValue;
    /**
     * At least 2, so the divisor pointCount - 1 in xOf and indexAtX is never zero.
     */
    private final int pointCount;
    private final float radius;

    private final CircleIndicator leftIndicator;
    private final CircleIndicator rightIndicator;
    private CircleIndicator dragging;
    private OnSeekFinishListener listener;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int backLineColor = Color.parseColor("#DDDDDD");
        int indicatorColor = Color.parseColor("#2E9B3A");
        int indicatorLineColor = indicatorColor;
        int minValue = 0;
        int per = 1;
        int count = 101;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MySeekBar, defStyleAttr, 0);
        try {
            backLineColor = ta.getColor(R.styleable.MySeekBar_back_line_color, backLineColor);
            indicatorColor = ta.getColor(R.styleable.MySeekBar_indicator_color, indicatorColor);
            indicatorLineColor = ta.getColor(R.styleable.MySeekBar_indicator_line_color, indicatorLineColor);
            minValue = ta.getInt(R.styleable.MySeekBar_min, minValue);
            per = ta.getInt(R.styleable.MySeekBar_per_value, per);
            count = ta.getInt(R.styleable.MySeekBar_point_count, count);
        } finally {
            ta.recycle();
        }
        min = minValue;
        // A zero per_value would divide by zero in indexOf, so it becomes 1; negative values are
        // kept and make the marks fall as the index rises.
        perValue = per == 0 ? 1 : per;
        pointCount = Math.max(2, count);
        // The radius also insets both ends of the line, so a circle on the first or last step
        // stays inside the padding.
        radius = 10 * density;

        backLinePaint.setColor(backLineColor);
        backLinePaint.setStrokeWidth(4 * density);
        backLinePaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorLinePaint.setColor(indicatorLineColor);
        indicatorLinePaint.setStrokeWidth(4 * density);
        indicatorLinePaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorPaint.setColor(indicatorColor);

        leftIndicator = new CircleIndicator(pointAt(0));
        // Starts as the full range; with the defaults the indicators sit on marks 0 and 100.
        rightIndicator = new CircleIndicator(pointAt(pointCount - 1));
    }

    public void setListener(OnSeekFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the indicators on the steps nearest to the two values (clamped to the bar, the left
     * one not past the right one) and tells the listener.
     */
    public void setPos(int leftValue, int rightValue) {
        // The right index is found first so the left one can be clamped to it: setPos(80, 20) puts
        // both indicators on the step of 20.
        int right = indexOf(rightValue);
        int left = Math.min(indexOf(leftValue), right);
        leftIndicator.point = pointAt(left);
        rightIndicator.point = pointAt(right);
        invalidate();
        notifyListener();
    }

    private Point pointAt(int index) {
        // Each move builds a new Point, so the CircleIndicator objects given to the listener show
        // later moves, while a Point taken from them earlier keeps its old mark.
        return new Point(index, min + index * perValue);
    }

    private int indexOf(int value) {
        // Rounds to the nearest step and clamps to the bar: with min 0 and per_value 5, a value of
        // 12 gives 2.4, which rounds to index 2 (mark 10); 999 is clamped to pointCount - 1.
        int index = Math.round((value - min) / (float) perValue);
        return Math.max(0, Math.min(pointCount - 1, index));
    }

    private float lineStart() {
        return getPaddingLeft() + radius;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float xOf(Point point) {
        // Steps are spread evenly: with lineStart 20, lineEnd 220 and 101 points, index 50 lies at
        // 20 + 200 * 50 / 100 = 120.
        return lineStart() + (lineEnd() - lineStart()) * point.index / (pointCount - 1);
    }

    private int indexAtX(float x) {
        float length = lineEnd() - lineStart();
        // Before layout the width is 0 and the length is not positive, so any touch maps to the
        // first step.
        if (length <= 0) {
            return 0;
        }
        // The inverse of xOf: on the bar above, x = 121 gives 101 / 200 * 100 = 50.5, rounded to
        // 51, then clamped to the bar.
        int index = Math.round((x - lineStart()) / length * (pointCount - 1));
        return Math.max(0, Math.min(pointCount - 1, index));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.seekPos(leftIndicator, rightIndicator);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height that fits one circle plus vertical padding; the width comes from the
        // parent's measure spec.
        int wanted = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = xOf(leftIndicator.point);
        float rightX = xOf(rightIndicator.point);
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, backLinePaint);
        // Drawn after the back line so the selected range covers it; the circles come last so they
        // sit on top.
        canvas.drawLine(leftX, cy, rightX, cy, indicatorLinePaint);
        canvas.drawCircle(leftX, cy, radius, indicatorPaint);
        canvas.drawCircle(rightX, cy, radius, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the touches of a disabled bar to its parent.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Take the nearer indicator; on a tie, the one on the side of the touch.
                float dl = Math.abs(x - xOf(leftIndicator.point));
                float dr = Math.abs(x - xOf(rightIndicator.point));
                if (dl < dr || (dl == dr && x < xOf(leftIndicator.point))) {
                    dragging = leftIndicator;
                } else {
                    dragging = rightIndicator;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a handle is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen handle jumps to the touched step at once, so a single tap also moves
                // it.
                moveDragging(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    moveDragging(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    moveDragging(x);
                    dragging = null;
                    // The listener hears about a drag only here, once per gesture, even if the
                    // handle ends where it started.
                    notifyListener();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragging(float x) {
        int index = indexAtX(x);
        if (dragging == leftIndicator) {
            // Clamping against the other handle lets the two share a step but never cross.
            index = Math.min(index, rightIndicator.point.index);
        } else {
            index = Math.max(index, leftIndicator.point.index);
        }
        // Redraws only when the step changes, so finger moves within one step don't trigger a
        // redraw.
        if (index != dragging.point.index) {
            dragging.point = pointAt(index);
            invalidate();
        }
    }
}
