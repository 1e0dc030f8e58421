package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.lamp.activity.CreateAccoutActivity;
import com.bradavan.lamp.activity.LoginActivity;
import com.dortevia.PSL.PSL;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.Stubs;

/**
 * Base of the job tests: the stand-ins of stubs/ run for the whole test JVM and go back to the
 * state of stubs/devices.json before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseJob {
    protected static final String OWNER = "owner@example.com";
    protected static final String OWNER_PASSWORD = "owner123";

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    private static Map<?, ?> pending;
    private static int leftBefore;

    @Before
    public void resetStubs() throws ReflectiveOperationException {
        Stubs.reset();
        Field field = PSL.class.getDeclaredField("handlers");
        field.setAccessible(true);
        pending = (Map<?, ?>) field.get(PSL.GetObj());
        leftBefore = pending.size();
    }

    /** Lets this test's replies still on their way arrive here: a late one would reach the next test. */
    @After
    public void awaitReplies() {
        waitForReplies();
    }

    /** Runs the main looper, for up to 3 s, until every request sent so far has its answer. */
    protected static void waitForReplies() {
        int[] rounds = {0};
        waitUntil(() -> pending.size() <= leftBefore || ++rounds[0] > 300);
    }

    /** Runs the main looper until the condition holds: replies arrive on background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The device as the stand-ins know it (Stubs.device), parsed. */
    protected static JsonObject device(String devSn) {
        return JsonParser.parseString(Stubs.device(devSn)).getAsJsonObject();
    }

    /** The screen of this type that the given one started, created and shown. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        return opened(shadowOf(from).getNextStartedActivity(), type);
    }

    protected static <T extends Activity> T opened(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row at position, as the list shows it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog that shows. */
    protected static void clickDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen, as a person does; the screen then starts MainActivity. */
    protected static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        return login;
    }

    /** Creates an account through the create-account screen, terms accepted, as a person does. */
    protected static void register(String email, String password) {
        CreateAccoutActivity create = Robolectric.setupActivity(CreateAccoutActivity.class);
        ((EditText) create.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) create.findViewById(R.id.et_password1)).setText(password);
        ((EditText) create.findViewById(R.id.et_password2)).setText(password);
        ((CheckBox) create.findViewById(R.id.ck_agreed)).setChecked(true);
        create.findViewById(R.id.btn_creat).performClick();
        waitUntil(create::isFinishing);
    }
}
