package com.bradavan.lamp.utils;

import android.util.Log;

public class Debugger {


    /**
     * The log will not print out any information
     */
    public final static int NO_LOG = 7;
    /**
     * in order to log usage of priorities, in ascending order
     */
    public static final int ERROR = 6;
    public static final int WARN = 5;
    /**
     * usually used to report life-cycle of the program
     */
    public static final int INFO = 4;
    /**
     * usually used to check where the program has been executed, for debugging
     */
    public static final int DEBUG = 3;
    /**
     * usually used to assign verbose messages, via out.print() for example
     */
    public static final int VERBOSE = 2;
    /**
     * Lower values log more: only VERBOSE and DEBUG satisfy mLevel < INFO, so INFO and above print
     * nothing through logD.
     */
    private static int mLevel = VERBOSE;
    private static boolean isWriteLogFile = false;

    public Debugger() {
    }

    public static void logD(String tag, String logAll) {
        if (mLevel < INFO) {
            Log.d(tag, logAll);
            System.out.println(tag + ": " + logAll);
        }
        // Empty body: isWriteLogFile has no effect.
        if (isWriteLogFile == true) {
        }
    }

}
