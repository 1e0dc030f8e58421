/*
 * Plain screen that reports a network connection problem. It hides the back arrow, shows a close
 * icon in the toolbar and has a help button that opens SeeHelpActivity. The close icon and the
 * back key both call Activitystack.finishOther with MainActivity's simple name, not finish(), so
 * both ways out lead to the same place.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Activitystack;

public class NetworkErrorActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.btn_see_help)
    Button btnSeeHelp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);
        ButterKnife.bind(this);
        init();
        setListerner();
    }

    private void setListerner() {
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as onBackPressed, so the close icon and the back key behave the same
                // way.
                Activitystack.finishOther(MainActivity.class.getSimpleName());
            }
        });
        btnSeeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(SeeHelpActivity.class);
            }
        });
    }

    private void init() {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_x));
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText("Network Connection");
    }

    @Override
    public void onBackPressed() {
        Activitystack.finishOther(MainActivity.class.getSimpleName());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);

    }
}
