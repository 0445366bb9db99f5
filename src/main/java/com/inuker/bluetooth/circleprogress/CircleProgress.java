/*
 * The constructor reads the styled attributes into two stroke paints. onSizeChanged fits a square
 * arc box inside the padding and, when several colours are given, gives the value paint a sweep
 * gradient; onDraw then paints the background sweep followed by the filled part. setValue only
 * stores the number and asks for a redraw, and the filled fraction is worked out at each draw.
 * Angles are degrees clockwise from three o'clock, as Canvas.drawArc takes them, so the default
 * start of 270 is the top.
 */
package com.inuker.bluetooth.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.inuker.bluetooth.bulltron.R;

/**
 * A ring that shows a value between 0 and a maximum (the SOC ring). A background arc is drawn
 * over the whole sweep, and a coloured arc over the part that the value fills.
 * Attributes (R.styleable.CircleProgressBar): maxValue, value, startAngle, sweepAngle, arcWidth,
 * bgArcWidth, bgArcColor, arcColors (a colour or an array of colours for a gradient), antiAlias.
 */
public class CircleProgress extends View {

    private static final float DEFAULT_MAX_VALUE = 100f;
    private static final float DEFAULT_START_ANGLE = 270f;
    private static final float DEFAULT_SWEEP_ANGLE = 360f;

    private final Paint bgArcPaint = new Paint();
    private final Paint arcPaint = new Paint();
    private final RectF arcRect = new RectF();

    private float maxValue = DEFAULT_MAX_VALUE;
    private float value;
    private float startAngle = DEFAULT_START_ANGLE;
    private float sweepAngle = DEFAULT_SWEEP_ANGLE;
    /**
     * The default is a single colour, so no gradient is built unless arcColors gives more than
     * one.
     */
    private int[] arcColors = {Color.parseColor("#2E9B3A")};

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float arcWidth = 10 * density;
        float bgArcWidth = 10 * density;
        int bgArcColor = Color.parseColor("#DDDDDD");
        boolean antiAlias = true;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyleAttr, 0);
        try {
            antiAlias = ta.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
            maxValue = ta.getFloat(R.styleable.CircleProgressBar_maxValue, DEFAULT_MAX_VALUE);
            value = ta.getFloat(R.styleable.CircleProgressBar_value, 0f);
            startAngle = ta.getFloat(R.styleable.CircleProgressBar_startAngle, DEFAULT_START_ANGLE);
            sweepAngle = ta.getFloat(R.styleable.CircleProgressBar_sweepAngle, DEFAULT_SWEEP_ANGLE);
            arcWidth = ta.getDimension(R.styleable.CircleProgressBar_arcWidth, arcWidth);
            bgArcWidth = ta.getDimension(R.styleable.CircleProgressBar_bgArcWidth, bgArcWidth);
            bgArcColor = ta.getColor(R.styleable.CircleProgressBar_bgArcColor, bgArcColor);
            readArcColors(ta);
        } finally {
            ta.recycle();
        }
        // A zero or negative maximum would divide by zero or flip the fraction in getPercent, so
        // it falls back to 100.
        if (maxValue <= 0) {
            maxValue = DEFAULT_MAX_VALUE;
        }

        bgArcPaint.setAntiAlias(antiAlias);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setColor(bgArcColor);

        arcPaint.setAntiAlias(antiAlias);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(arcWidth);
        // With one colour, this plain colour is what shows; with a gradient, the shader set in
        // onSizeChanged takes its place.
        arcPaint.setColor(arcColors[0]);
    }

    /** arcColors may name an array of colours (a gradient along the ring) or one colour. */
    private void readArcColors(TypedArray ta) {
        if (!ta.hasValue(R.styleable.CircleProgressBar_arcColors)) {
            return;
        }
        int resId = ta.getResourceId(R.styleable.CircleProgressBar_arcColors, 0);
        int[] colors = null;
        // A resource id of 0 means the attribute holds a literal colour rather than a reference,
        // so only a reference is tried as an integer array.
        if (resId != 0) {
            try {
                colors = getResources().getIntArray(resId);
            } catch (RuntimeException e) {
                colors = null;
            }
        }
        if (colors != null && colors.length > 0) {
            arcColors = colors;
        } else {
            arcColors = new int[]{ta.getColor(R.styleable.CircleProgressBar_arcColors, arcColors[0])};
        }
    }

    public float getValue() {
        return value;
    }

    /** Sets the shown value; values outside 0..max are drawn as 0 or a full ring. May be called from any thread. */
    public void setValue(float value) {
        this.value = value;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 150 dp square when the layout gives no exact size; resolveSize keeps an exact
        // size and caps the request at an AT_MOST limit.
        int defaultSize = (int) (150 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the wider stroke so that the half of it lying outside the arc's path stays
        // inside the content area. For example, content of 300×200 px with a 30 px stroke gives a
        // diameter of 170, leaving 15 px at the short sides.
        float stroke = Math.max(arcPaint.getStrokeWidth(), bgArcPaint.getStrokeWidth());
        int contentW = w - getPaddingLeft() - getPaddingRight();
        int contentH = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.max(0, Math.min(contentW, contentH) - stroke);
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        arcRect.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        if (arcColors.length > 1) {
            // With no positions given, a SweepGradient spreads its colours evenly around the full
            // circle from three o'clock, whatever sweepAngle is.
            SweepGradient gradient = new SweepGradient(cx, cy, arcColors, null);
            // The gradient starts where the ring starts.
            Matrix matrix = new Matrix();
            matrix.setRotate(startAngle - 1, cx, cy);
            gradient.setLocalMatrix(matrix);
            arcPaint.setShader(gradient);
        }
    }

    /** The part of the ring that the value fills, 0..1. */
    private float getPercent() {
        // NaN fails every comparison, so value <= 0 alone would not catch it and the sweep would
        // become NaN.
        if (Float.isNaN(value) || value <= 0) {
            return 0f;
        }
        // Values above the maximum are capped: with max 100, a value of 150 gives 1.0, a full
        // ring, and a value of 25 gives 0.25.
        return Math.min(value, maxValue) / maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, bgArcPaint);
        float percent = getPercent();
        if (percent > 0) {
            // The filled sweep scales with the fraction; with the default 360 degrees, a fraction
            // of 0.25 spans 90 degrees from the start.
            canvas.drawArc(arcRect, startAngle, sweepAngle * percent, false, arcPaint);
        }
    }
}
