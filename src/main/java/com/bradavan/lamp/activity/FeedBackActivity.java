/*
 * Lets the user type feedback and post it to the server, closing the screen once the reply reports
 * success. Clicks arrive through the BaseActivity click dispatch; the request goes out through
 * HttpsPost, and its reply comes back to handlerMessage on this activity's handler under what code
 * 10.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.ToastUtils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_feedback)
    EditText etFeedback;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        init();
        setListener();
        // The handler must exist before submitfeedback runs, because getmHandler() is passed to
        // the post so the reply can be delivered back here.
        createHandler();
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }


    private void init() {
        tvTitle.setText("Feedback");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submitfeedback();

                break;
            case R.id.iv_left:
                finish();
                break;
            default:
        }
    }

    private void submitfeedback() {
        String content = etFeedback.getText().toString();
        // An empty or whitespace-free empty field shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.feedback_null);
            return;
        }
        // The 10 passed here is the message code the reply is delivered under, matched by case 10
        // in handlerMessage.
        HttpsPost.getObj().sendPost("https://api.example/app/user/feedback", Params.buildFeedback(content), 10, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 10:
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // Any Error value other than 0 leaves the screen open without a message; a
                    // malformed reply throws and is swallowed by the empty catch below.
                    int ErrorCode = json.getInt("Error");
                    if (ErrorCode == 0) {
                        Init.showToast("Thanks for your feedback");
                        finish();
                    }
                } catch (Throwable ex) {
                }
                break;
        }

    }
}
