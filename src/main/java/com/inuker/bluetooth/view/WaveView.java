package com.inuker.bluetooth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.inuker.bluetooth.bulltron.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that spread out from the centre and fade, shown while scanning.
 * Attributes (R.styleable.WaveView): wavecolor (ring colour), space (distance between two
 * rings), width (how far a ring spreads before it is gone; default half the view) and fillstyle
 * (true fills the rings, false draws their outline).
 */
public class WaveView extends View {

    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Radii of the rings now on screen, newest last. */
    private final List<Float> radii = new ArrayList<>();
    private final float space;
    private final float spreadWidth;
    private final float step;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            advance();
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int color = Color.parseColor("#2E9B3A");
        boolean fill = true;
        float sp = 30 * density;
        float w = 0;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyleAttr, 0);
        try {
            color = ta.getColor(R.styleable.WaveView_wavecolor, color);
            fill = ta.getBoolean(R.styleable.WaveView_fillstyle, fill);
            sp = ta.getDimension(R.styleable.WaveView_space, sp);
            w = ta.getDimension(R.styleable.WaveView_width, 0);
        } finally {
            ta.recycle();
        }
        space = Math.max(1, sp);
        spreadWidth = w;
        step = Math.max(1, density);
        paint.setColor(color);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    /** Starts spreading rings; calling it while running does nothing. */
    public void startAnim() {
        if (running) {
            return;
        }
        running = true;
        radii.clear();
        radii.add(0f);
        removeCallbacks(frame);
        post(frame);
    }

    /** Stops the rings and clears them. */
    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        radii.clear();
        invalidate();
    }

    private float maxRadius() {
        if (spreadWidth > 0) {
            return spreadWidth;
        }
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
    }

    /** Moves every ring outwards, drops the ones past the edge and starts a new one every space. */
    private void advance() {
        float max = maxRadius();
        for (int i = radii.size() - 1; i >= 0; i--) {
            float r = radii.get(i) + step;
            if (r >= max) {
                radii.remove(i);
            } else {
                radii.set(i, r);
            }
        }
        if (radii.isEmpty() || radii.get(radii.size() - 1) >= space) {
            radii.add(0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = maxRadius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int baseAlpha = Color.alpha(paint.getColor());
        for (float r : radii) {
            paint.setAlpha((int) (baseAlpha * (1 - r / max)));
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setAlpha(baseAlpha);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }
}
