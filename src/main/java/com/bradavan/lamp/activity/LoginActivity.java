/*
 * Email and password login screen. login checks the input, shows a modal dialog and posts the
 * credentials with request id 2; the reply comes to the handler field. On Error 0 the handler
 * creates or updates the local User with the email and password, makes it the app's current user,
 * clears the activity stack and opens MainActivity. The screen can be filled from intent extras
 * and can log in at once when AUTO_LOGIN is true, and a finished registration passes its email
 * back through onActivityResult.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.PatternUtils;
import com.bradavan.lamp.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_display)
    TextView tvDisplay;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forgot_password)
    TextView tvForgotPassword;
    @BindView(R.id.btn_create_accout)
    Button btnCreateAccout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    public static final int REQUEST_REGISTER = 1;
    /**
     * True while the password is shown as plain text.
     */
    private boolean isShown = false;
    /**
     * Set in login and read by the handler when the reply arrives, so the saved user matches the
     * values that were sent.
     */
    String userName;
    String password;
    /**
     * Intent extra keys read in init; the email key's text is also the key onActivityResult reads
     * from the registration result.
     */
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    public static final String AUTO_LOGIN = "auto_login";
    private AlertDialog logindialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message, before the request id is checked.
            dismissDialog();
            // 2 is the request id passed to sendPost in login.
            if (2 == msg.what) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int errorcode = jsonObject.getInt("Error");
                    if (errorcode == 0) {
                        // Looked up by email; a new User is made only when none exists, so
                        // repeated logins update the same record.
                        User currentUser = User.getUserById(userName);
                        if (currentUser==null){
                            currentUser = new User();
                        }
                        // The username is left blank, and the email goes into the useremail field.
                        currentUser.setUsername("");
                        currentUser.setUseremail(userName);
                        currentUser.setPassword(password);
                        currentUser.setType(1);
                        currentUser.save();
                        App.getInstance().setCurrentUser(currentUser);
                        // Every tracked activity, this one included, is finished before
                        // MainActivity starts, so back from the main screen does not lead to
                        // login.
                        Activitystack.finishAll();
                        start(MainActivity.class);
                    } else {
                        // A non-zero code only shows a message; nothing is saved.
                        showToastByErrorCode(errorcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    private void init() {
        tvTitle.setText("Login");
        ivLeft.setVisibility(View.GONE);
        // Both extras must be present for either field to be filled.
        if (getIntent().hasExtra(USER_PASSWORD) && getIntent().hasExtra(USER_EMAIL)) {
              etUserName.setText(getIntent().getStringExtra(USER_EMAIL));
              etPassword.setText( getIntent().getStringExtra(USER_PASSWORD));
              MyUtils.removeLast(etPassword);
              MyUtils.removeLast(etUserName);
        }
        // Auto-login runs from init, after the fields are filled, so it goes through the same
        // checks as a button press.
        boolean islogin = getIntent().getBooleanExtra(AUTO_LOGIN, false);
           if (islogin){
            login();
        }
    }

    private void setListener() {
        btnLogin.setOnClickListener(this);
        btnCreateAccout.setOnClickListener(this);
        tvDisplay.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_display:
                displayOrHide();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forgot_password:
                forgotPassword();
                break;
            case R.id.btn_create_accout:
                register();
                break;
        }
    }
            String getUserName() {
        return null;
    }
            String getPassword() {
        return null;
    }
    private void register() {
        Intent intent = new Intent(this, CreateAccoutActivity.class);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the email comes back from registration; the password field is left as it was.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            String email = data.getStringExtra("user_email");
            etUserName.setText(email);
        }
    }

    private void login() {
        userName = etUserName.getText().toString();
        password = etPassword.getText().toString();
        // Checks run in order: empty email, email format, empty password, then length. Each
        // failure shows a message and returns before any request is sent.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.email_null);
            return;
        }
        boolean isEmail = PatternUtils.isEmail(userName);
        if (!isEmail) {
            ToastUtils.showToast(R.string.email_incorrect);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.password_null);
            return;
        }
        // 64 characters or more is refused, so 63 is the longest accepted password.
        if (password.length() >= 64) {
            ToastUtils.showToast(R.string.password_less_than_64);
            return;
        }
        // The dialog is shown before the post and dismissed by the handler when the reply arrives.
        showLoginDialog();
        HttpsPost.getObj().sendPost("https://apiapp.vendor.example/app/user/login",
                Params.buildLogin(password, userName), 2, handler);
    }

    private void showLoginDialog() {
        // The dialog is built once and then reused for later attempts.
        if (logindialog == null && !isFinishing()) {
            logindialog = new android.support.v7.app.AlertDialog.Builder(this).setView(R.layout.dialog_login).create();
        }
        logindialog.show();
    }

    private void dismissDialog() {
        // Also called from onDestroy, so a dialog still open when the screen closes is cancelled.
        if (logindialog != null && logindialog.isShowing()) {
            logindialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    private void forgotPassword() {
        start(RecoverActivity.class);
    }

    private void displayOrHide() {
        isShown = !isShown;
        // When isShown is true the password shows as plain text and the label reads "Hide", so the
        // label names what the next tap will do.
        tvDisplay.setText(isShown ? "Hide" : "Display");

        if (isShown) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etPassword);

    }
}
