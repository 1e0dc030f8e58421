/*
 * Robolectric test that the application starts with its setup done and that the launcher opens the
 * login screen. It checks the App singleton and the uncaught-exception handler, shows PSL was
 * initialised by encrypting a small payload, then builds LoginActivity from the package's launch
 * intent and checks that its fields and buttons are visible.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradavan.lamp.activity.LoginActivity;
import com.dortevia.PSL.PSL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWholeAndTheLauncherShowsTheLoginScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getInstance must return the very object Robolectric created as the application.
        assertSame(app, App.getInstance());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppUncaughtExceptionHandler);
        // PSL was given the key: the library encrypts for the server only after init.
        PSL psl = PSL.GetObj();
        psl.register(7, new Handler(Looper.getMainLooper()));
        byte[] plain = "{}".getBytes();
        // A positive result from encrypt2server is taken as proof of a successful encryption.
        assertTrue(psl.encrypt2server(plain, plain.length, 7) > 0);

        // The launcher entry is found as a home screen would find it, from the package manager's
        // launch intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.et_user_name, R.id.et_password, R.id.btn_login,
                R.id.tv_forgot_password, R.id.btn_create_accout, R.id.tv_display}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
