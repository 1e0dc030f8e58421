/*
 * Changes the signed-in user's password. Submit checks the three fields locally and, if all checks
 * pass, posts the new and old passwords through HttpsPost with request code 7. The reply comes
 * back to handlerMessage. On Error 0, reLogin clears the stored cookie, saves the user with type
 * 2, closes all stacked activities and opens LoginActivity; any other code shows its error toast.
 * Each Display/Hide label switches visibility for its own field only.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.tv_old)
    TextView oldTv;
    @BindView(R.id.tv_new)
    TextView newTv;
    @BindView(R.id.tv_confirm)
    TextView confirmTv;
    /**
     * All three flags start false, meaning masked; the first tap sets a flag to true and shows
     * that field's text.
     */
    private boolean isShownOld;
    private boolean isShownNew;
    private boolean isShownConfirm;
    private String passwordStr;
    private String newpasswordStr;
    private String confirmpasswordStr;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        init();
        // Called before any click can reach submit, so getmHandler never passes null to the
        // request.
        createHandler();
    }

    private void init() {
        tvTitle.setText("Change Password");
    }

    /**
     * ButterKnife routes only the listed ids here; this override replaces BaseActivity's empty
     * onClick.
     */
    @OnClick({R.id.iv_left, R.id.tv_old, R.id.tv_new, R.id.tv_confirm, R.id.btn_submit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_old:
                isShownOld = !isShownOld;
                displayOrHide(isShownOld, oldTv, etPassword);
                break;
            case R.id.tv_new:
                isShownNew = !isShownNew;
                displayOrHide(isShownNew, newTv, etNewPassword);
                break;
            case R.id.tv_confirm:
                isShownConfirm = !isShownConfirm;
                displayOrHide(isShownConfirm, confirmTv, etConfirmPassword);
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void submit() {
        passwordStr = etPassword.getText().toString();
        newpasswordStr = etNewPassword.getText().toString();
        confirmpasswordStr = etConfirmPassword.getText().toString();
        // Checks run in order and only the first failure is shown; for example old abc, new x,
        // confirm y passes the empty and length checks and ends with password_difference.
        if (TextUtils.isEmpty(passwordStr)) {
            ToastUtils.showToast(R.string.password_null);
        } else if (TextUtils.isEmpty(newpasswordStr)) {
            ToastUtils.showToast(R.string.new_password_null);
        } else if (TextUtils.isEmpty(confirmpasswordStr)) {
            ToastUtils.showToast(R.string.confirm_password_null);
        } else if (passwordStr.length() >= 64 || newpasswordStr.length() >= 64 || confirmpasswordStr.length() >= 64) {
            ToastUtils.showToast(R.string.password_less_than_64);
        } else if (!newpasswordStr.equals(confirmpasswordStr)) {
            ToastUtils.showToast(R.string.password_difference);
        } else {
            // buildUpdatePwd takes the new password first and the old one second; the reply
            // arrives as message 7.
            HttpsPost.getObj().sendPost("https://apiapp.vendor.example/app/user/updatepassword", Params.buildUpdatePwd(newpasswordStr, passwordStr), 7, getmHandler());
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        int what = msg.what;
        try {
            // 7: update password response
            if (7 == what) {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // A reply without Error throws here and is ignored by the catch, showing nothing.
                int errorcode = jsonObject.getInt("Error");
                if (errorcode == 0) {
                    reLogin();
                } else {
                    // Codes that showToastByErrorCode does not list produce no toast.
                    showToastByErrorCode(errorcode);
                }
            }
        } catch (Throwable t) {

        }
    }


    private void reLogin() {
        //清楚cookie
        Sp.getSpInstance().putString("cookie", "");
        //取消自动登录
        User currentUser = App.getInstance().getCurrentUser();
        currentUser.setType(2);
        // The user is saved before being cleared from App, so the stored record keeps the changed
        // type.
        currentUser.save();
        App.getInstance().setCurrentUser(null);
        // finishAll runs before the login screen starts, so the new LoginActivity is not yet
        // registered and is not among the activities it acts on.
        Activitystack.finishAll();
        Intent loginintent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
        startActivity(loginintent);

    }
    private void displayOrHide(boolean isShown, TextView tvDisplay, EditText etPassword) {
        // When isShown is true the field shows plain text and the label offers Hide; when false the
        // field is masked and the label offers Display.
        tvDisplay.setText(isShown ? "Hide" : "Display");
        if (isShown) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etPassword);
    }

}
