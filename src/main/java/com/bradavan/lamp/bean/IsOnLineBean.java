package com.bradavan.lamp.bean;

/**
 * Only IsOnline is mapped and the other keys are skipped; a missing IsOnline reads as 0.
 */
public class IsOnLineBean {

    /**
     * DevDesc : xxx:xxx
     * DevId : 
     * DevName : 
     * DevSN : 
     * IsOnline : 0
     */
    public int IsOnline;
}
