/*
 * The shared info page, filled with the service title and text.
 */
package com.bradavan.lamp.activity;

import com.bradavan.lamp.R;

/**
 * The service page.
 */
public class ServiceActivity extends AboutActivity {

    public ServiceActivity() {
        super(R.string.service_title, R.string.service_text);
    }
}
