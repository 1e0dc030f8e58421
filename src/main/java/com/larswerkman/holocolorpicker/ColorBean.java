/*
 * Serializable record of one colour-picker point: its canvas position cx and cy, its colour int
 * and the paint that draws it.
 */
package com.larswerkman.holocolorpicker;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * 此类用于封装取色器在画布上点的位置和颜色属性
 */
public class ColorBean implements Serializable {
    public float cx;
    public float cy;
    public int color;
    public SerializablePaint paint;

    public ColorBean(float cx, float cy, int color, SerializablePaint paint) {
        this.cx = cx;
        this.cy = cy;
        this.color = color;
        this.paint = paint;
    }

    /**
     * Adds only the Serializable marker to Paint, so the paint field has a Serializable type.
     */
    static class SerializablePaint extends Paint implements Serializable {

        public SerializablePaint(int flags) {
            super(flags);
        }
    }
}
