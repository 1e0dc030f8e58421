/*
 * Holds only an integer Error field, which is 0 until assigned.
 */
package com.bradavan.lamp.bean;

public class BaseBean {

    /**
     * Error : 0
     */
    public int Error;
}
