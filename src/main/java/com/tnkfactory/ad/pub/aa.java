package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class aa extends View {

    // outline paint and its stroke width
    private Paint d;
    private float c;

    // fill paints for the selected and the other dots
    private Paint e;
    private Paint f;

    // radius of the other dots and of the selected dot
    private float b;
    private float a;

    // 1 lays the dots out vertically, anything else horizontally
    private int i = 0;
    // number of dots
    private int h;

    // index of the selected dot
    private int g;

    /**
     * An orientation of 1 stacks the dots vertically.
     */
    public aa(Context context, int orientation) {
        super(context);
        this.i = orientation;

        d = new Paint(Paint.ANTI_ALIAS_FLAG);
        e = new Paint(Paint.ANTI_ALIAS_FLAG);
        f = new Paint(Paint.ANTI_ALIAS_FLAG);

        e.setStyle(Paint.Style.FILL);
        f.setStyle(Paint.Style.FILL);

        d.setStyle(Paint.Style.STROKE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        c = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        a = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        // The outline is drawn centered on radius b. Its outer edge is then at a, the same as the
        // selected dot. At 1dp line and 4dp radius, b is 3.5dp.
        b = a - (c * 0.5f);

        d.setStrokeWidth(c);

        e.setColor(0xffffffff);
        f.setColor(0x00ffffff);

        d.setColor(0xffbbbbbb);
    }

    // size along the row of dots
    private int b(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Each dot gets a 3a pitch, plus 10px of padding. With 5 dots and a = 12px: 5*3*12 - 12 +
        // 10 = 178px.
        int minLength = (int) ((h * 3) * a - a + 10f);
        return minLength;
    }

    // size across the row of dots
    private int c(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // One dot diameter plus 10px.
        return (int) (a * 2.0f + 10f);
    }

    /**
     * An index outside 0..count-1 leaves no dot highlighted.
     */
    public final void a(int index) {
        g = index;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width;
        int height;

        // In vertical mode the sides are swapped so that "width" always runs along the row.
        if (this.i == 1) {
            width = getHeight();
            height = getWidth();
        } else {
            width = getWidth();
            height = getHeight();
        }

        float x = height / 2.0f;
        // First center sits at a plus half the spare length, which centers the whole row.
        float maxY = a + (width - ((h * a * 3.0f) - a)) / 2.0f;;
        float offBgRadius = b - d.getStrokeWidth() * 0.5f;

        for (int i = 0; i < h; ++i) {
            float y = maxY + (i * a * 3.0f);

            float outRadius, nx, ny;
            Paint paint;

            if (this.i == 1) {
                nx = x;
                ny = y;
            } else {
                nx = y;
                ny = x;
            }

            if (i == g) {
                outRadius = a;
                paint = e;
            } else {
                // The default off fill has alpha 0, so it is skipped unless setOffFillColor gives
                // it opacity.
                if (f.getAlpha() > 0) {
                    canvas.drawCircle(nx, ny, offBgRadius, f);
                }
                outRadius = b;
                paint = d;
            }
            canvas.drawCircle(nx, ny, outRadius, paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;

        if (this.i == 1) {
            width = c(widthMeasureSpec);
            height = b(heightMeasureSpec);
        } else {
            width = b(widthMeasureSpec);
            height = c(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Neither relayouts nor redraws; the new count shows on the next measure and draw.
     */
    public final void setCount(int count) {
        this.h = count;
    }

    public final void setLineColor(int color) {
        d.setColor(color);
    }

    /**
     * Also recomputes the off radius, overriding an earlier setOffRadius.
     */
    public final void setLineWidth(float width) {
        c = width;
        d.setStrokeWidth(c);
        b = a - (c * 0.5f);
    }

    public final void setOffFillColor(int color) {
        f.setColor(color);
    }

    /**
     * Call this after setRadius and setLineWidth, which both reset it.
     */
    public final void setOffRadius(float radius) {
        b = radius;
    }

    public final void setOnFillColor(int color) {
        e.setColor(color);
    }

    public final void setRadius(float radius) {
        this.a = radius;
        b = radius - (c * 0.5f);
    }
}
