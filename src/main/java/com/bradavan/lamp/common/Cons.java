package com.bradavan.lamp.common;

import java.util.Random;

public class Cons {
    /**
     * This run's sender id: commands carry it and pushes echo it, so the app skips its own echoes.
     */
    public static final int SID = new Random().nextInt(Integer.MAX_VALUE);
}
