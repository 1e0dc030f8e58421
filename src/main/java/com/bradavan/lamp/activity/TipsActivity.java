/*
 * The shared info page, filled with the tips title and text.
 */
package com.bradavan.lamp.activity;

import com.bradavan.lamp.R;

/**
 * The tips page.
 */
public class TipsActivity extends AboutActivity {

    public TipsActivity() {
        super(R.string.tips_title, R.string.tips_text);
    }
}
