/*
 * Handles the validation step of password recovery: the user enters an email, asks for a code,
 * then moves on with email and code. Tapping obtain checks that the email is non-empty and passes
 * PatternUtils.isEmail, then posts a forget-password request tagged 8 with validHandler as the
 * reply target. The handler shows a success toast, a message for the error code, or calls
 * netFailure on 520. Next repeats the email checks, requires a code, and forwards both to
 * RecoverActivity without checking the code here.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.PatternUtils;
import com.bradavan.lamp.utils.ToastUtils;

import org.json.JSONObject;

public class ValidateActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;

    @BindView(R.id.et_e_mail)
    EditText etEMail;
    @BindView(R.id.tv_obtain)
    TextView tvObtain;

    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_next)
    Button btnNext;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        ButterKnife.bind(this);
        init();
    }

    void init() {
        tvTitle.setText("Validate");


    }

    /**
     * ButterKnife routes all three ids to this one method; the checks run in order and only the
     * first failure shows its toast, so a blank email shows email_null without a format check.
     */
    @Override
    @OnClick({R.id.btn_next, R.id.iv_left, R.id.tv_obtain})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                if (TextUtils.isEmpty(getAccount())) {
                    ToastUtils.showToast(R.string.email_null);
                } else {

                    boolean isEmail = PatternUtils.isEmail(getAccount());
                    if (!isEmail) {
                        ToastUtils.showToast(R.string.email_incorrect);
                    } else if (TextUtils.isEmpty(getCode())) {
                        ToastUtils.showToast(R.string.code_null);
                    } else {
                        // The code is passed on unverified, under the keys useremail and authcode.
                        Intent intent = new Intent(this, RecoverActivity.class);
                        intent.putExtra("useremail",getAccount());
                        intent.putExtra("authcode",getCode());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_obtain:
                obtainCode();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Runs the same two email checks as btn_next but needs no code.
     */
    private void obtainCode() {
        if (TextUtils.isEmpty(getAccount())) {
            ToastUtils.showToast(R.string.email_null);
        } else {

            boolean isEmail = PatternUtils.isEmail(getAccount());
            if (!isEmail) {
                ToastUtils.showToast(R.string.email_incorrect);
            } else {
                String url = "https://api.vendor.example/app/user/forgetpassword";
                // 8 is the what value validHandler matches to recognise this reply.
                HttpsPost.getObj().sendPost(url, Params.buildForgetPwd(getAccount()), 8, validHandler);
            }
        }

    }

    private String getAccount() {
        // Trimmed, so an email field holding only spaces counts as empty.
        return etEMail.getText().toString().trim();
    }

    private String getCode() {
        return etCode.getText().toString().trim();
    }


    /**
     * Created without a Looper argument, this Handler binds to the thread that builds the
     * activity, so replies are handled on the UI thread.
     */
    private Handler validHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 8)) {
                try {
                    // The reply body is parsed as JSON and its Error field is read; any parse
                    // failure or missing key is caught and ignored, so no toast appears.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int errorcode = jsonObject.getInt("Error");
                    if (errorcode == 0) {

                        ToastUtils.showToast(R.string.code_success);
                    } else {
                        showToastByErrorCode(errorcode);
                    }
                } catch (Throwable t) {

                }

            } else if (msg.what == 520) {
                // 520 is handled by BaseActivity's netFailure.
                netFailure();

            }


        }
    };

}
