/*
 * Resets an account password by email and verification code. The user first asks for a code, which
 * sends a request with what 8. A successful reply disables the obtain button and starts a
 * one-second countdown made of self-posted handler messages. Submitting checks the fields and
 * sends the reset request with what 9. A successful reply closes the screen. Two toggles switch
 * each password field between plain and masked text.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.PatternUtils;
import com.bradavan.lamp.utils.ToastUtils;

import org.json.JSONObject;

public class RecoverActivity extends BaseActivity {

    public static final String USEREMAIL = "useremail";
    public static final String AUTHCODE = "authcode";

    /**
     * The what value for countdown ticks, which works out to 1536. It must differ from the request
     * codes 8 and 9 that share this handler.
     */
    private static final int WHAT_CAPTCHA_TIME = 2000 - 464;
    private static final int DELAY_CAPTCHA_TIME = 1000;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.et_e_mail)
    EditText etEMail;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_obtain)
    TextView obtainTv;
    @BindView(R.id.et_password_new)
    EditText etPasswordNew;
    @BindView(R.id.et_password_confirm)
    EditText etPasswordConfirm;
    @BindView(R.id.tv_display_new)
    TextView tvDisplayNew;
    @BindView(R.id.tv_display_confirm)
    TextView tvDisplayConfirm;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    private boolean isShownNew;
    private boolean isShownConfirm;
    /**
     * Seconds left before a new code can be requested. It is reset to 60 on each successful
     * request.
     */
    private int captchaTime = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        ButterKnife.bind(this);
        init();
        createHandler();
    }

    //初始化
    private void init() {
        tvTitle.setText("Recover Password");
    }

    //点击事件
    @OnClick({R.id.iv_left, R.id.btn_submit, R.id.tv_obtain, R.id.tv_display_new, R.id.tv_display_confirm})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                // Checks run in this order, and the first failure shows its message and sends
                // nothing: email present, email format, code present, both passwords present, both
                // under 64 characters, both equal.
                if(TextUtils.isEmpty(getAccount())){
                    ToastUtils.showToast(R.string.email_null);
                    break;
                }
                boolean isEmail = PatternUtils.isEmail(getAccount());
                if (!isEmail){
                    ToastUtils.showToast(R.string.email_incorrect);
                    break;
                }
                if(TextUtils.isEmpty(getCode())){
                    ToastUtils.showToast(R.string.code_null);
                    break;
                }
                if(TextUtils.isEmpty(getPasswordNew())||TextUtils.isEmpty(getPasswordConfirm())){
                    ToastUtils.showToast(R.string.password_null);
                    break;
                }
                if(getPasswordNew().length() >= 64|| getPasswordConfirm().length() >= 64){
                    ToastUtils.showToast(R.string.password_less_than_64);
                    break;
                }
                if(!getPasswordNew().equals(getPasswordConfirm())){
                    ToastUtils.showToast(R.string.password_difference);
                    break;
                }

                // The reply comes back to handlerMessage with what 9.
                HttpsPost.getObj().sendPost("https://api.example/app/user/resetpassword",Params.buildRestPwd(getAccount(),getCode(),getPasswordNew()),9,getmHandler());
                break;
            case R.id.tv_obtain:
                obtainCode();
                break;
            case R.id.tv_display_new:
                displayOrHideNew(etPasswordNew);
                break;
            case R.id.tv_display_confirm:
                displayOrHideConfirm(etPasswordConfirm);
                break;
        }
    }

    //获取验证码
    private void obtainCode() {
        if(TextUtils.isEmpty(getAccount())){
            ToastUtils.showToast(R.string.email_null);
            return;
        }
        boolean isEmail = PatternUtils.isEmail(getAccount());
        if (!isEmail){
            ToastUtils.showToast(R.string.email_incorrect);
            return;
        }
        // The reply comes back with what 8, which starts the countdown.
        HttpsPost.getObj().sendPost("https://api.example/app/user/forgetpassword",Params.buildForgetPwd(getAccount()),8,getmHandler());
    }

    /**
     * Email and code are trimmed. The password getters are not, so spaces count as part of the
     * password.
     */
    private String getAccount() {
        return etEMail.getText().toString().trim();
    }

    private String getCode() {
        return etCode.getText().toString().trim();
    }

    private String getPasswordNew() {
        return etPasswordNew.getText().toString();
    }

    private String getPasswordConfirm() {
        return etPasswordConfirm.getText().toString();
    }

    private void displayOrHideNew(EditText mEt) {
        // When isShownNew is true the field shows plain text and the label offers "Hide". The first
        // tap therefore reveals the password.
        isShownNew = !isShownNew;

        tvDisplayNew.setText(isShownNew ? "Hide" : "Display");
        if (isShownNew) {
            mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
        } else {
            mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
        }

        MyUtils.removeLast(mEt);
    }

    private void displayOrHideConfirm(EditText mEt) {
        isShownConfirm = !isShownConfirm;
        tvDisplayConfirm.setText(isShownConfirm ? "Hide" : "Display");
        if (isShownConfirm) {
            mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
        } else {
            mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
        }
        MyUtils.removeLast(mEt);
    }


    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // A reply that fails to parse, or has no Error field, is ignored with no message.
        if(msg.what == 9){
            try {
                int errorcode = new JSONObject(msg.obj.toString()).getInt("Error");
                if(errorcode == 0){
                    finish();
                    ToastUtils.showToast(R.string.change_pwd_success);
                }else {
                    showToastByErrorCode(errorcode);
                }
            } catch (Throwable throwable) {

            }
        }

        else if(msg.what == 8){
            try {
                int errorcode = new JSONObject(msg.obj.toString()).getInt("Error");
                if(errorcode == 0){
                    // Starts the 60 s lockout: the button is disabled, shows (60), and the first
                    // tick is posted one second later.
                    obtainTv.setEnabled(false);
                    captchaTime = 60;
                    obtainTv.setText(getCaptchaTimeText(captchaTime));
                    getmHandler().sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME, DELAY_CAPTCHA_TIME);
                    ToastUtils.showToast(R.string.code_success);
                }else {
                    showToastByErrorCode(errorcode);
                }
            } catch (Throwable throwable) {

            }
        }

        // Each tick lowers the count and posts the next one. When it reaches 0 the button is
        // enabled again, so 60 ticks give about 60 seconds.
        if(msg.what == WHAT_CAPTCHA_TIME){
            captchaTime--;
            if (captchaTime > 0) {
                obtainTv.setText(getCaptchaTimeText(captchaTime));
                getmHandler().sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME, DELAY_CAPTCHA_TIME);
            } else {
                obtainTv.setEnabled(true);
                obtainTv.setText("Obtain");
            }
        }
    }


    /**
     * Builds the countdown label, e.g. the get_again text followed by "(59)".
     */
    private String getCaptchaTimeText(int captchaTime) {
        return getString(R.string.get_again) + "(" + captchaTime + ")";
    }

}
