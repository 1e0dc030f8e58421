package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The lamp's colour control, in one of four types set by setType:
 * 0 a hue wheel: a touch picks the hue at its angle round the centre, at full saturation and
 * brightness, and reports it to OnColorChangedListener;
 * 1 a white arc over the top half, 0 degrees (warm) at the left to 180 (cool) at the right: a
 * touch moves the marker to its angle and reports it to OnProgressListener (and the colour to
 * OnColorChangedListener);
 * 2 scene: nothing is drawn (the scene pager takes its place);
 * 3 a grey ring shown while the lamp is off.
 * Types 2 and 3, and a disabled picker, take no touches.
 */
public class ColorPicker extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};
    private static final int WARM = 0xFFFFB450;
    private static final int COOL = 0xFFAAC8FF;

    private int type;
    /**
     * The wheel's colour, an Android ARGB colour; the marker sits at its hue.
     */
    private int color = Color.RED;
    /**
     * The white arc's angle, 0 (warm) .. 180 (cool).
     */
    private int angle;
    private OnColorChangedListener onColorChangedListener;
    private OnProgressListener onProgressListener;
    private Paint ringPaint;
    private Paint markerPaint;
    private Paint markerStrokePaint;
    private RectF oval = new RectF();
    private float centerX;
    private float centerY;
    private float radius;
    private float ringWidth;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnProgressListener {
        void progress(int degrees, MotionEvent e);
    }

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.WHITE);
        markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    public void setOnProgresssListener(OnProgressListener listener) {
        this.onProgressListener = listener;
    }

    public void setType(int type) {
        this.type = type;
        updateRing();
        invalidate();
    }

    /**
     * In the white type, the white at the arc angle as the lamp takes it: red and green
     * (255 * (1 - angle / 180)) for the warm part, blue (255 * angle / 180) for the cool part, as
     * the activity's setWhiteColor packs them and colorToAngle reads them back. Otherwise the
     * wheel's colour.
     */
    public int getColor() {
        if (type == 1) {
            int warm = (int) ((1 - angle / 180f) * 255);
            return Color.rgb(warm, warm, (int) (angle / 180f * 255));
        }
        return color;
    }

    /**
     * Shows the wheel's marker at the colour's hue; getColor then returns this colour. No listener
     * is told.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Moves the white arc's marker to the angle (clamped to 0..180) and reports it to the progress
     * listener with a null event, which sends nothing.
     */
    public void setAngle(int angle) {
        this.angle = Math.max(0, Math.min(180, angle));
        invalidate();
        if (onProgressListener != null) {
            onProgressListener.progress(this.angle, null);
        }
    }

    /**
     * Puts the marker back at the saved canvas point (bean.cx, bean.cy), through its angle round
     * the centre, and fills the marker with color. No colour listener is told.
     */
    public void setCxCy(ColorBean bean, int color) {
        markerPaint.setColor(color);
        float degrees = touchDegrees(bean.cx, bean.cy);
        if (type == 1) {
            setAngle(arcAngle(degrees));
        } else {
            setColor(Color.HSVToColor(new float[]{degrees, 1f, 1f}));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        ringWidth = Math.min(w, h) / 10f;
        radius = Math.min(w, h) / 2f - ringWidth;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        ringPaint.setStrokeWidth(ringWidth);
        markerStrokePaint.setStrokeWidth(ringWidth / 10f);
        updateRing();
    }

    /**
     * The sweep runs clockwise from three o'clock, so a screen angle is also the hue drawn there;
     * for the arc, warm sits at nine o'clock (half way) and cool back at three.
     */
    private void updateRing() {
        if (type == 0) {
            ringPaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        } else if (type == 1) {
            ringPaint.setShader(new SweepGradient(centerX, centerY, new int[]{WARM, WARM, COOL},
                    new float[]{0f, 0.5f, 1f}));
        } else {
            ringPaint.setShader(null);
            ringPaint.setColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type == 0) {
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            drawMarker(canvas, hsv[0]);
        } else if (type == 1) {
            canvas.drawArc(oval, 180, 180, false, ringPaint);
            drawMarker(canvas, 180 + angle);
        } else if (type == 3) {
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        }
    }

    private void drawMarker(Canvas canvas, float degrees) {
        double radians = Math.toRadians(degrees);
        float x = centerX + (float) (radius * Math.cos(radians));
        float y = centerY + (float) (radius * Math.sin(radians));
        canvas.drawCircle(x, y, ringWidth * 0.6f, markerPaint);
        canvas.drawCircle(x, y, ringWidth * 0.6f, markerStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || (type != 0 && type != 1)) {
            return false;
        }
        float degrees = touchDegrees(event.getX(), event.getY());
        if (type == 0) {
            color = Color.HSVToColor(new float[]{degrees, 1f, 1f});
            invalidate();
        } else {
            angle = arcAngle(degrees);
            invalidate();
            if (onProgressListener != null) {
                onProgressListener.progress(angle, event);
            }
        }
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(getColor());
        }
        return true;
    }

    /**
     * Screen angle of a point round the centre, 0..360 clockwise from three o'clock.
     */
    private float touchDegrees(float x, float y) {
        float degrees = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /**
     * Arc angle of a screen angle: the top half maps to 0 (left) .. 180 (right); a point in the
     * bottom half goes to the nearer end.
     */
    private int arcAngle(float degrees) {
        if (degrees >= 180) {
            return Math.round(degrees - 180);
        }
        return degrees < 90 ? 180 : 0;
    }
}
