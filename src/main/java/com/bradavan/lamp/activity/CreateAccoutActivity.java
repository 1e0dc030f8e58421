/*
 * Registration screen: validates an email and a password entered twice, then posts them to the
 * register endpoint with HttpsPost. The reply reaches registerHandler as message 1; on Error 0 the
 * entered email goes back to the calling activity with RESULT_OK and the screen closes, otherwise
 * showToastByErrorCode reports the code. The loading dialog shown before the post is closed by
 * that handler or by the serverFailure and netFailure callbacks. Two separate toggles switch each
 * password field between masked and plain text.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.PatternUtils;
import com.bradavan.lamp.utils.ToastUtils;
import com.bradavan.lamp.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccoutActivity extends BaseActivity {


    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.tv_display1)
    TextView tvDisplay1;
    @BindView(R.id.et_password1)
    EditText etPassword1;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.btn_creat)
    Button btnCreat;
    @BindView(R.id.ck_agreed)
    CheckBox ckAgreed;
    @BindView(R.id.tv_terms_of_service)
    TextView tvTermsOfService;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_display2)
    TextView tvDisplay2;

    private LoadingDialog loadingDialog;
    /**
     * True while the first password is shown as plain text; flipped on each tap of tvDisplay1.
     */
    boolean isShown1 = false;
    boolean isShown2 = false;
    /**
     * Kept as a field because registerHandler runs later and returns it as user_email.
     */
    private String userName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_accout);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    private void setListener() {
        tvDisplay1.setOnClickListener(this);
        tvDisplay2.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        btnCreat.setOnClickListener(this);
        tvTermsOfService.setOnClickListener(this);
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        tvTitle.setText("Create Account");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_display1:
                displayOrHide1();
                break;
            case R.id.tv_display2:
                displayOrHide2();
                break;
            case R.id.tv_terms_of_service:
                showService();
                break;
            case R.id.btn_creat:
                creat();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void showService() {
        start(ServiceActivity.class);
    }

    private void displayOrHide2() {
        // When the flag is true, HideReturnsTransformationMethod shows the characters and the
        // label offers Hide; otherwise PasswordTransformationMethod masks them again.
        isShown2 = !isShown2;
        tvDisplay2.setText(isShown2 ? "Hide" : "Display");
        if (isShown2) {
            etPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etPassword2);
    }

    private void displayOrHide1() {
        isShown1 = !isShown1;
        tvDisplay1.setText(isShown1 ? "Hide" : "Display");
        if (isShown1) {
            etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etPassword1);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so one message shows
     * per tap and nothing is sent until all pass.
     */
    private void creat() {

        userName = getUserName();
        String password1 = getPassword1();
        String password2 = getPassword2();

        // The getters return null for empty text, and TextUtils.isEmpty treats null and empty
        // alike.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.email_null);
            return;
        }

        boolean isEmail = PatternUtils.isEmail(userName);

        if (!isEmail) {
            ToastUtils.showToast(R.string.email_incorrect);
            return;
        }

        if (TextUtils.isEmpty(password1)) {
            ToastUtils.showToast(R.string.password_null);
            return;
        }

        // Reached only after the empty check, so password1 is non-null here; 63 characters pass,
        // 64 or more are rejected.
        if (password1.length() >= 64) {
            ToastUtils.showToast(R.string.password_less_than_64);
            return;
        }

        if (TextUtils.isEmpty(password2)) {
            ToastUtils.showToast(R.string.password_null);
            return;
        }

        // password2 was already checked for null; equals compares the exact text, case included.
        if (!password1.equals(password2)) {
            ToastUtils.showToast(R.string.password_difference);
            return;
        }

        if (!ckAgreed.isChecked()) {
            ToastUtils.showToast(R.string.register_service);
            return;
        }

        // Stays up until registerHandler receives message 1 or a failure callback runs.
        loadingDialog.show();

        // The 1 becomes the reply's message code, which is the only code registerHandler acts on.
        HttpsPost.getObj().sendPost("https://api.vendor.example/app/user/register", Params.buildregister(password1, userName), 1, registerHandler);

    }


    /**
     * Returns null instead of an empty string so one isEmpty check in creat covers missing input.
     */
    String getUserName() {
        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            userName = null;
        }
        return userName;
    }

    String getPassword1() {
        String password1 = etPassword1.getText().toString();
        if (TextUtils.isEmpty(password1)) {
            password1 = null;
        }
        return password1;
    }

    String getPassword2() {
        String password2 = etPassword2.getText().toString();
        if (TextUtils.isEmpty(password2)) {
            password2 = null;
        }
        return password2;
    }

    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON.
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // A reply without an Error field throws JSONException, which is only printed,
                    // so the screen stays open without a toast.
                    int errorcode = json.getInt("Error");
                    if (errorcode == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("user_email", userName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToastByErrorCode(errorcode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void serverFailure() {
        // Closes the loading dialog so the user can tap Create again after a failed request.
        super.serverFailure();
        dissmissDialog();
    }

    @Override
    public void netFailure() {
        super.netFailure();
        dissmissDialog();
    }



    /**
     * Cancels only when the dialog exists and is showing, so repeated failure callbacks do
     * nothing.
     */
    private void dissmissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}
