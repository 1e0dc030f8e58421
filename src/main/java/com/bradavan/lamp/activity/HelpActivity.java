/*
 * The shared info page, filled with the help title and text.
 */
package com.bradavan.lamp.activity;

import com.bradavan.lamp.R;

/**
 * The help page.
 */
public class HelpActivity extends AboutActivity {

    public HelpActivity() {
        super(R.string.help_title, R.string.help_text);
    }
}
