/*
 * A plain page with a title and its text; the other information pages (terms, help, tips) are
 * this page with their own texts.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bradavan.lamp.R;

public class AboutActivity extends BaseActivity {
    private final int title;
    private final int text;

    public AboutActivity() {
        this(R.string.about_title, R.string.about_text);
    }

    AboutActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
    }
}
