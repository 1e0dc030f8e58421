/*
 * Drives the app's account screens end to end under Robolectric: each test builds or opens
 * activities, sets field text by view id, clicks views, then uses waitUntil for replies that come
 * back later before checking toasts, started intents, list rows and the stored user. Tests share
 * state through User, App, Sp and the Stubs helpers, so several begin by logging the owner in
 * through home or logIn. When one page returns a result to another, the test passes it across
 * itself with receiveResult. The post helper sends raw requests through the app's own HttpsPost,
 * so a test can act as a second account before the owner's screens load.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradavan.lamp.activity.AboutActivity;
import com.bradavan.lamp.activity.ChangePasswordActivity;
import com.bradavan.lamp.activity.CreateAccoutActivity;
import com.bradavan.lamp.activity.FeedBackActivity;
import com.bradavan.lamp.activity.HelpActivity;
import com.bradavan.lamp.activity.IconNetworkConnectionActivity;
import com.bradavan.lamp.activity.LoginActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.NotifyActivity;
import com.bradavan.lamp.activity.PlugsActivity;
import com.bradavan.lamp.activity.RecoverActivity;
import com.bradavan.lamp.activity.ServiceActivity;
import com.bradavan.lamp.activity.TipsActivity;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubs.Stubs;

/**
 * OWNER, OWNER_PASSWORD, logIn, opened, waitUntil and row are used here but not declared, so they
 * come from BaseJob.
 */
public class AccountJobsTest extends BaseJob {
    /**
     * Address for a fresh account; wrongInputShowsItsReason relies on a mismatched sign-up leaving
     * it unregistered, shown by the login reply carrying Error 1002.
     */
    private static final String NEW = "new@example.com";

    @Test
    public void createAnAccountHandsItsEmailBackToLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btn_create_accout);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        CreateAccoutActivity create = Robolectric.buildActivity(CreateAccoutActivity.class, asked.intent).setup().get();
        click(create, R.id.tv_terms_of_service);
        assertPage(opened(create, ServiceActivity.class), R.string.service_title, R.string.service_text);
        type(create, R.id.et_user_name, NEW);
        type(create, R.id.et_password1, "new456");
        type(create, R.id.et_password2, "new456");
        // Clicking before ck_agreed is ticked must be refused with the register_service toast; the
        // same click succeeds only once the box is set.
        click(create, R.id.btn_creat);
        assertEquals(text(R.string.register_service), ShadowToast.getTextOfLatestToast());
        ((CheckBox) create.findViewById(R.id.ck_agreed)).setChecked(true);
        click(create, R.id.btn_creat);
        waitUntil(create::isFinishing);
        // Robolectric does not pass results between activities by itself, so the create page's
        // result code and intent are handed to the login page here; the next assertion shows the
        // new email landing in its user-name field.
        shadowOf(login).receiveResult(asked.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals(NEW, ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        type(login, R.id.et_password, "new456");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(NEW, User.getCurrentUser().getUseremail());
    }

    @Test
    public void logInSavesTheUserAndOpensTheHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_user_name, OWNER);
        type(login, R.id.et_password, OWNER_PASSWORD);
        EditText password = login.findViewById(R.id.et_password);
        // tv_display toggles the password field: the first click shows plain text, the second
        // masks it again.
        click(login, R.id.tv_display);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.tv_display);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(OWNER, User.getCurrentUser().getUseremail());
        // The password must be kept both on the stored user and on the App's current user.
        assertEquals(OWNER_PASSWORD, App.getInstance().getCurrentUser().getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedSessionLogsInAgainAtOnce() {
        logIn(OWNER, OWNER_PASSWORD);
        // Stubs.reset makes the next request find the session gone; the feedback page then
        // finishes and starts LoginActivity carrying the saved password with AUTO_LOGIN set.
        Stubs.reset();
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        type(feedback, R.id.et_feedback, "hello");
        click(feedback, R.id.btn_submit);
        waitUntil(feedback::isFinishing);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OWNER_PASSWORD, again.getStringExtra(LoginActivity.USER_PASSWORD));
        assertTrue(again.getBooleanExtra(LoginActivity.AUTO_LOGIN, false));
        // Built from that intent, the login page finishes and opens MainActivity with no typing or
        // clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recoverAPasswordWithTheMailedCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_forgot_password);
        RecoverActivity recover = opened(login, RecoverActivity.class);
        TextView obtain = recover.findViewById(R.id.tv_obtain);
        type(recover, R.id.et_e_mail, OWNER);
        click(recover, R.id.tv_obtain);
        // tv_obtain turning disabled shows the code request went through and the countdown began
        // at 60.
        waitUntil(() -> !obtain.isEnabled());
        assertEquals(text(R.string.get_again) + "(60)", obtain.getText().toString());
        // After 59 seconds the button is still disabled, and after 2 more (61 in all) it is
        // enabled, so the countdown lasts more than 59 and at most 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(obtain.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(obtain.isEnabled());
        // Stubs.authCode gives the code issued for this address.
        type(recover, R.id.et_code, Stubs.authCode(OWNER));
        type(recover, R.id.et_password_new, "found789");
        type(recover, R.id.et_password_confirm, "found789");
        click(recover, R.id.btn_submit);
        waitUntil(recover::isFinishing);
        // Logging in with the new password proves the reset took effect.
        logIn(OWNER, "found789");
    }

    @Test
    public void changeThePasswordFromTheDrawer() {
        MainActivity main = home();
        // Drawer positions used in these tests: 0 notifications, 2 change password, 3 feedback, 4
        // about.
        menu(main, 2);
        ChangePasswordActivity change = opened(main, ChangePasswordActivity.class);
        type(change, R.id.et_password, OWNER_PASSWORD);
        type(change, R.id.et_new_password, "changed1");
        type(change, R.id.et_confirm_password, "changed1");
        click(change, R.id.btn_submit);
        waitUntil(change::isFinishing);
        // A successful change finishes the home page too, opens LoginActivity from the change page
        // and clears the current user, so the owner must log in again with the new password.
        assertTrue(main.isFinishing());
        opened(change, LoginActivity.class);
        assertNull(User.getCurrentUser());
        logIn(OWNER, "changed1");
    }

    @Test
    public void logOutEndsTheSession() {
        MainActivity main = home();
        click(main, R.id.btn_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(main::isFinishing);
        opened(main, LoginActivity.class);
        assertNull(User.getCurrentUser());
        // Logging out clears the current user but keeps the stored user record and empties the
        // cookie entry in Sp.
        assertNotNull(User.getUserById(OWNER));
        assertEquals("", Sp.getSpInstance().getString("cookie"));
    }

    @Test
    public void sendFeedback() {
        MainActivity main = home();
        menu(main, 3);
        FeedBackActivity feedback = opened(main, FeedBackActivity.class);
        type(feedback, R.id.et_feedback, "The lamp is lovely");
        click(feedback, R.id.btn_submit);
        waitUntil(feedback::isFinishing);
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsAnswerRequestsToShareADevice() {
        String asker = "asker@example.com";
        // Before the owner's home opens, a second account is registered and logged in through
        // post, and then two addprepare requests name two devices; the last argument is the
        // request code passed to sendPost.
        post("https://api.vendor.example/app/user/register", Params.buildregister("ask123", asker), 1);
        post("https://apiapp.vendor.example/app/user/login", Params.buildLogin("ask123", asker), 2);
        post("https://api.lamp-vendor.example/app/device/addprepare", Params.buildAddPrePare("PA2-AAS1-V1-0003"), 102);
        post("https://api.lamp-vendor.example/app/device/addprepare", Params.buildAddPrePare("PO1-AAW1-0004"), 102);

        MainActivity main = home();
        ListView drawer = main.findViewById(R.id.lvMenu);
        // The drawer's first row shows iv_new_msg once the incoming requests have been loaded.
        waitUntil(() -> row(drawer, 0).findViewById(R.id.iv_new_msg).getVisibility() == View.VISIBLE);
        menu(main, 0);
        NotifyActivity notify = opened(main, NotifyActivity.class);
        ListView lv = notify.findViewById(R.id.lv);
        // Two messages are listed newest first, so the later PO1 request sits in row 0.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(message(lv, 0).contains("PO1-AAW1-0004"));
        assertTrue(message(lv, 1).contains("PA2-AAS1-V1-0003"));
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertTrue(((TextView) row(lv, 0).findViewById(R.id.tv_day_and_time)).getText().toString().startsWith(today));

        // Clicking a row marks only that row read: iv_is_read goes GONE on row 1 while row 0 still
        // shows it.
        lv.performItemClick(row(lv, 1), 1, 0);
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_is_read).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_is_read).getVisibility());

        // Row 0 (PO1) is accepted and row 1 (PA2) refused; the stubbed device records then list
        // the asker as Granted only on the accepted device.
        row(lv, 0).findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> row(lv, 0).findViewById(R.id.tv_accepted).getVisibility() == View.VISIBLE);
        row(lv, 1).findViewById(R.id.tv_reject).performClick();
        waitUntil(() -> row(lv, 1).findViewById(R.id.tv_accepted).getVisibility() == View.VISIBLE);
        assertEquals("Refused", ((TextView) row(lv, 1).findViewById(R.id.tv_accepted)).getText().toString());
        assertTrue(Stubs.device("PO1-AAW1-0004").contains("\"Granted\":[\"" + asker + "\"]"));
        assertTrue(Stubs.device("PA2-AAS1-V1-0003").contains("\"Granted\":[]"));

        // A long click followed by confirming the AlertDialog deletes row 0; idling the main
        // looper lets the list update, leaving only the PA2 message.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(message(lv, 0).contains("PA2-AAS1-V1-0003"));
    }

    @Test
    public void theInfoPagesOpenFromTheirCallers() {
        MainActivity main = home();
        menu(main, 4);
        assertPage(opened(main, AboutActivity.class), R.string.about_title, R.string.about_text);
        // The help page opens from the Wi-Fi connection screen's tv_help, and the tips page from
        // the plugs screen's iv_right.
        IconNetworkConnectionActivity wifi = Robolectric.setupActivity(IconNetworkConnectionActivity.class);
        click(wifi, R.id.tv_help);
        assertPage(opened(wifi, HelpActivity.class), R.string.help_title, R.string.help_text);
        PlugsActivity plugs = Robolectric.setupActivity(PlugsActivity.class);
        click(plugs, R.id.iv_right);
        assertPage(opened(plugs, TipsActivity.class), R.string.tips_title, R.string.tips_text);
    }

    @Test
    public void wrongInputShowsItsReason() {
        // a wrong password
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_user_name, OWNER);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password gets the code1003 toast, and the login page stays open with no current
        // user.
        waitUntil(() -> text(R.string.code1003).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(User.getCurrentUser());
        // an unknown email
        RecoverActivity recover = Robolectric.setupActivity(RecoverActivity.class);
        type(recover, R.id.et_e_mail, "nobody@example.com");
        click(recover, R.id.tv_obtain);
        // An unknown email gets code1002, and tv_obtain stays enabled with no countdown.
        waitUntil(() -> text(R.string.code1002).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recover.findViewById(R.id.tv_obtain).isEnabled());
        // a mismatched confirmation
        CreateAccoutActivity create = Robolectric.setupActivity(CreateAccoutActivity.class);
        type(create, R.id.et_user_name, NEW);
        type(create, R.id.et_password1, "new456");
        type(create, R.id.et_password2, "new457");
        click(create, R.id.btn_creat);
        // The mismatch is caught before any request: the toast is checked at once with no wait,
        // and the later login attempt fails with Error 1002 because no account was created.
        assertEquals(text(R.string.password_difference), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"Error\":1002}", post("https://apiapp.vendor.example/app/user/login", Params.buildLogin("new456", NEW), 2));
    }

    /**
     * Logs the owner in and returns the MainActivity that the login started.
     */
    private static MainActivity home() {
        return opened(logIn(OWNER, OWNER_PASSWORD), MainActivity.class);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once; anything answered over the network still needs
     * a waitUntil.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clicks through the drawer's own item-click path using the row view at that position, as a
     * tap would.
     */
    private static void menu(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.lvMenu);
        drawer.performItemClick(row(drawer, position), position, 0);
    }

    private static String message(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Compares a page's tv_title and tv_content with the given string resources.
     */
    private static void assertPage(Activity page, int title, int text) {
        assertEquals(text(title), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(text(text), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
    }

    /** Sends a request through the app's HttpsPost, as another phone would, and returns the reply. */
    private static String post(String url, String json, int code) {
        // A one-element array lets the anonymous Handler store the reply; it stays null until
        // handleMessage runs, and the wait below ends then.
        String[] reply = new String[1];
        HttpsPost.getObj().sendPost(url, json, code, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is turned to text with String.valueOf, so a null obj becomes the text
                // "null" and still ends the wait.
                reply[0] = String.valueOf(msg.obj);
            }
        });
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }
}
