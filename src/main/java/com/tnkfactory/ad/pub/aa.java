package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class aa extends View {

    // outline paint and its stroke width
    private Paint outlinePaint;
    private float lineWidth;

    // fill paints for the selected and the other dots
    private Paint onFillPaint;
    private Paint offFillPaint;

    // radius of the other dots and of the selected dot
    private float offRadius;
    private float radius;

    // 1 lays the dots out vertically, anything else horizontally
    private int orientation = 0;
    // number of dots
    private int count;

    // index of the selected dot
    private int selectedIndex;

    /**
     * An orientation of 1 stacks the dots vertically.
     */
    public aa(Context context, int orientation) {
        super(context);
        this.orientation = orientation;

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        onFillPaint.setStyle(Paint.Style.FILL);
        offFillPaint.setStyle(Paint.Style.FILL);

        outlinePaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        // The outline is drawn centered on offRadius. Its outer edge is then at radius, the same as
        // the selected dot. At 1dp line and 4dp radius, offRadius is 3.5dp.
        offRadius = radius - (lineWidth * 0.5f);

        outlinePaint.setStrokeWidth(lineWidth);

        onFillPaint.setColor(0xffffffff);
        offFillPaint.setColor(0x00ffffff);

        outlinePaint.setColor(0xffbbbbbb);
    }

    // size along the row of dots
    private int measureLength(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Each dot gets a pitch of 3 radii, plus 10px of padding. With 5 dots and a 12px radius:
        // 5*3*12 - 12 + 10 = 178px.
        return (int) ((count * 3) * radius - radius + 10f);
    }

    // size across the row of dots
    private int measureThickness(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // One dot diameter plus 10px.
        return (int) (radius * 2.0f + 10f);
    }

    /**
     * An index outside 0..count-1 leaves no dot highlighted.
     */
    public final void a(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width;
        int height;

        // In vertical mode the sides are swapped so that "width" always runs along the row.
        if (orientation == 1) {
            width = getHeight();
            height = getWidth();
        } else {
            width = getWidth();
            height = getHeight();
        }

        float x = height / 2.0f;
        // First center sits at radius plus half the spare length, which centers the whole row.
        float maxY = radius + (width - ((count * radius * 3.0f) - radius)) / 2.0f;
        float offBgRadius = offRadius - outlinePaint.getStrokeWidth() * 0.5f;

        for (int i = 0; i < count; ++i) {
            float y = maxY + (i * radius * 3.0f);

            float outRadius, nx, ny;
            Paint paint;

            if (orientation == 1) {
                nx = x;
                ny = y;
            } else {
                nx = y;
                ny = x;
            }

            if (i == selectedIndex) {
                outRadius = radius;
                paint = onFillPaint;
            } else {
                // The default off fill has alpha 0, so it is skipped unless setOffFillColor gives
                // it opacity.
                if (offFillPaint.getAlpha() > 0) {
                    canvas.drawCircle(nx, ny, offBgRadius, offFillPaint);
                }
                outRadius = offRadius;
                paint = outlinePaint;
            }
            canvas.drawCircle(nx, ny, outRadius, paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;

        if (orientation == 1) {
            width = measureThickness(widthMeasureSpec);
            height = measureLength(heightMeasureSpec);
        } else {
            width = measureLength(widthMeasureSpec);
            height = measureThickness(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Neither relayouts nor redraws; the new count shows on the next measure and draw.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final void setLineColor(int color) {
        outlinePaint.setColor(color);
    }

    /**
     * Also recomputes the off radius, overriding an earlier setOffRadius.
     */
    public final void setLineWidth(float width) {
        lineWidth = width;
        outlinePaint.setStrokeWidth(lineWidth);
        offRadius = radius - (lineWidth * 0.5f);
    }

    public final void setOffFillColor(int color) {
        offFillPaint.setColor(color);
    }

    /**
     * Call this after setRadius and setLineWidth, which both reset it.
     */
    public final void setOffRadius(float radius) {
        offRadius = radius;
    }

    public final void setOnFillColor(int color) {
        onFillPaint.setColor(color);
    }

    public final void setRadius(float radius) {
        this.radius = radius;
        offRadius = radius - (lineWidth * 0.5f);
    }
}
