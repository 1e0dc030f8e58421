/*
 * Shared base for the app's activities. In onCreate it registers each instance with Activitystack,
 * makes the status bar translucent unless a subclass opts out, and locks the screen to portrait;
 * onDestroy removes the instance from the stack again. Screens that make network requests call
 * createHandler, pass getmHandler to the request helpers, and override handlerMessage. They should
 * call super in that override so that codes 520 and 521 still show the generic network and server
 * toasts. It also provides helpers to launch an activity, spin or stop a view, and turn server
 * error codes into toasts.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.ToastUtils;

/**
 * The empty onClick lets a subclass register this activity as a click listener and override only
 * the cases it needs.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays null until createHandler runs, so getmHandler returns null if a subclass reads it
     * first.
     */
    private Handler mHandler;

    /**
     * Set from getLocalClassName in onCreate, so it is null in any code that runs before
     * super.onCreate.
     */
    public String TAG;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getLocalClassName();
        // Paired with removeActivity in onDestroy, so the stack holds exactly the activities that
        // are currently alive.
        Activitystack.addActivity(this);
        // 实现沉浸式状态栏
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // The flag exists only from KITKAT onward, hence the version test; a subclass returns
            // false from isTranslucentStatus to keep an opaque status bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Every subclass gets portrait orientation unless it sets another orientation after
        // calling super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
    }

    public boolean isTranslucentStatus() {
        return true;
    }

    /**
     * Starts the target activity with a bare Intent carrying no extras and does not finish the
     * current one.
     */
    public void start(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 动画实现方法
     *
     * @param view
     */
    void startAnim(View view) {
        // 创建旋转动画对象，指定起始角度和结束角度，
        // 指定围绕着旋转的x，y坐标，x,y设置为自身宽的一半
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 指定旋转一周的时间
        rotateAnimation.setDuration(800L);
        // 指定动画执行的次数，这里需要无限旋转所以执行次数为无限次
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // 使用线性插值器均匀的进行旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 开始动画
        view.startAnimation(rotateAnimation);
    }

    /**
     * 停止刷新
     *
     * @param view
     */
    void stopAnim(View view) {
        // 清空动画
        view.clearAnimation();
    }

    public void netFailure() {
        ToastUtils.showToast(R.string.net_error);
    }

    public void serverFailure() {
        ToastUtils.showToast(R.string.server_error);
    }

    public void createHandler() {
        // The no-argument Handler binds to the Looper of the calling thread, so createHandler must
        // run on the main thread for handlerMessage to run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message is forwarded unchanged, so the what code alone decides which
                // branch of handlerMessage, or of a subclass override, handles it.
                handlerMessage(msg);
            }
        };
    }

    public Handler getmHandler() {
        return mHandler;
    }

    protected void handlerMessage(Message msg) {
        // 520: network error, 521: server error
        if (msg.what == 520) {
            netFailure();
        } else if (msg.what == 521) {
            serverFailure();
        }
    }

    /**
     * Codes not listed below, including 0 and 1004, fall to the default case and show no toast.
     */
    public void showToastByErrorCode(int errcode) {
        switch (errcode) {
            case 1001:
                ToastUtils.showToast(R.string.code1001);
                break;
            case 1002:
                ToastUtils.showToast(R.string.code1002);
                break;
            case 1003:
                ToastUtils.showToast(R.string.code1003);
                break;
            case 1005:
                ToastUtils.showToast(R.string.code1005);
                break;
            case 1006:
                ToastUtils.showToast(R.string.code1006);
                break;
            case 1007:
                ToastUtils.showToast(R.string.code1007);
                break;
            case 1008:
                ToastUtils.showToast(R.string.code1008);
                break;
            case 1009:
                ToastUtils.showToast(R.string.code1009);
                break;
            case 1010:
                ToastUtils.showToast(R.string.code1010);
                break;
            case 1016:
                ToastUtils.showToast(R.string.code1016);
                break;
            case 1018:
                ToastUtils.showToast(R.string.code1018);
                break;
            case 1022:
                ToastUtils.showToast(R.string.code1022);
                break;
            case 1024:
                ToastUtils.showToast(R.string.code1024);
                break;
            case 1026:
                ToastUtils.showToast(R.string.code1026);
                break;
            case 1029:
                ToastUtils.showToast(R.string.code1029);
                break;
            case 1032:
                ToastUtils.showToast(R.string.code1032);
                break;
            case 1037:
                ToastUtils.showToast(R.string.code1037);
                break;
            case 1039:
                ToastUtils.showToast(R.string.code1039);
                break;
            case 1041:
                ToastUtils.showToast(R.string.code1041);
                break;
            case 1042:
                ToastUtils.showToast(R.string.code1042);
                break;
            case 2004:
                ToastUtils.showToast(R.string.code2004);
                break;


            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance leaves Activitystack only after the framework's own teardown has run.
        Activitystack.removeActivity(this);
    }
}
