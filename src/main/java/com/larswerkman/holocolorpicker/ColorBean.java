package com.larswerkman.holocolorpicker;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * 此类用于封装取色器在画布上点的位置和颜色属性
 */
public class ColorBean implements Serializable {
    /**
     * Point position on the canvas, with its paint attributes, as the class comment describes.
     */
    public float cx;
    public float cy;
    public int i;
    public J j;

    public ColorBean(float cx, float cy, int i, J j) {
        this.cx = cx;
        this.cy = cy;
        this.i = i;
        this.j = j;
    }

    /**
     * Paint is not Serializable itself; this subclass only adds the marker interface.
     */
    static class J extends Paint implements Serializable {

        public J(int i) {
            super(i);
        }
    }
}
