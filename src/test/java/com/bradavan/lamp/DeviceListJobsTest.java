/*
 * Tests MainActivity's device grid and the screens it leads to against Stubs: listing from cache
 * and from the service, pull-to-refresh, opening by model, deleting, restoring, sharing with
 * sub-users, handing ownership over, the drawer, location and the push channel. home() logs in and
 * steps MainActivity's lifecycle by hand, so the cached list can be seen before the request sent
 * on resume answers; it then leaves home, main and grid for the other helpers. request() calls
 * DeviceNetWork directly and waits for its Handler message, and state() reads a device back from
 * Stubs as JSON text. shareLamp builds a shared lamp: Stubs.ask queues SUB's request, the owner's
 * home screen saves the message, and authorization accepts it.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradavan.lamp.activity.AboutActivity;
import com.bradavan.lamp.activity.ChangeOwnerActivity;
import com.bradavan.lamp.activity.ChangePasswordActivity;
import com.bradavan.lamp.activity.FeedBackActivity;
import com.bradavan.lamp.activity.IcanLightMainActivityCopy;
import com.bradavan.lamp.activity.IcanMianActivity;
import com.bradavan.lamp.activity.LoginActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.NotifyActivity;
import com.bradavan.lamp.activity.SavingActivity;
import com.bradavan.lamp.activity.SeeHelpActivity;
import com.bradavan.lamp.activity.UserMannagementActivity;
import com.bradavan.lamp.bean.DeviceBean;
import com.bradavan.lamp.bean.MsgBean;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.JsonUtils;
import com.bradavan.lamp.utils.ObjectSaveUtils;
import com.bradavan.lamp.utils.Sp;
import com.elvilio.WebsocketConn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Consumer;

import stubs.Stubs;

/** The home screen's jobs: the device list, opening, deleting, restoring and sharing devices. */
public class DeviceListJobsTest extends BaseJob {
    /**
     * In the state Stubs resets to, both serials are OWNER's, shown as "Desk lamp" and "0004".
     */
    private static final String LAMP = "PA2-AAS1-V1-0003";
    private static final String ICAN = "PO1-AAW1-0004";
    private static final String SUB = "sub@example.com";
    private static final String SUB_PASSWORD = "sub12345";

    /**
     * Set by home(); cell, tap and longPress work on this screen and grid.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    private GridView grid;

    /** Logs in and opens the home screen the login started, until it shows the service's devices. */
    private void home(String email, String password, int devices) {
        // The intent the login screen started is reused, so the home screen gets what login passed
        // it.
        Intent started = shadowOf(logIn(email, password)).getNextStartedActivity();
        // Only create runs first; the cached list or the empty view must show before resume sends
        // the service request.
        home = Robolectric.buildActivity(MainActivity.class, started).create();
        main = home.get();
        grid = main.findViewById(R.id.gv_cevice);
        // The cache shows first; the service's list is asked for on resume.
        waitUntil(() -> grid.getCount() > 1 || main.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        home.start().postCreate(null).resume().visible();
        // The grid always ends with a "MORE" cell, so 2 devices give 3 cells; the local Device
        // table must hold the same count.
        waitUntil(() -> grid.getCount() == devices + 1 && Device.getDeviceByEmail(email).size() == devices);
    }

    private String cell(int position) {
        // Child index equals adapter position while the first cell is visible.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_device_name)).getText().toString();
    }

    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** A long press on a cell: its dialog of delete and restore. */
    private View longPress(int position) {
        // The long-click listener is called directly, and the dialog's decor view is returned so
        // its delete and restore buttons can be found.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A button (android.R.id.button1 positive, button2 negative) of the alert that shows. */
    private static TextView button(int id) {
        // Dialogs may appear only after a reply, so this waits until a showing dialog has the
        // button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void press(int id) {
        button(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the replies of this test's requests arrive while its session lasts. */
    /** The next screen started, past the system's permission requests. */
    private static Intent started(Activity from) {
        // Intents without a component are permission requests and are skipped; the array lets the
        // lambda keep the found intent.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private static String state(String devSn, String key) {
        // JsonElement.toString keeps JSON form: strings come quoted, null as "null", arrays as
        // "[...]", as the assertions expect.
        return device(devSn).get(key).toString();
    }

    /** Sends a request of the app's network layer and waits for its reply. */
    private static void request(Consumer<Handler> send) {
        // Any message to the handler ends the wait, whatever the reply says; waitUntil idles the
        // main looper so the message is delivered.
        boolean[] done = {false};
        send.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
    }

    /** SUB asks for the lamp; the owner's home screen gets the DEV_AUTH message and grants it. */
    private void shareLamp() {
        // The ask comes before home, so the owner's home screen loads the message and saves it
        // under OWNER + "mainmsg".
        Stubs.ask(LAMP, SUB, SUB_PASSWORD);
        home(OWNER, OWNER_PASSWORD, 2);
        waitUntil(() -> ObjectSaveUtils.getObject(main, OWNER + "mainmsg") != null);
        @SuppressWarnings("unchecked")
        ArrayList<MsgBean.MessageBean> messages = (ArrayList<MsgBean.MessageBean>) ObjectSaveUtils.getObject(main, OWNER + "mainmsg");
        request(h -> DeviceNetWork.authorization(JsonUtils.getDataJson(messages, 0), "Accecpt", h));
        assertEquals("[\"" + SUB + "\"]", state(LAMP, "Granted"));
    }

    // ---- one test a job ----

    @Test
    public void seeMyDevices() {
        home(OWNER, OWNER_PASSWORD, 2);
        assertEquals("Desk lamp", cell(0));
        assertEquals("0004", cell(1));
        assertEquals("MORE", cell(2));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_device).getVisibility());

        // The next start shows the cache before the service answers (its request goes on resume).
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
        GridView cached = next.get().findViewById(R.id.gv_cevice);
        waitUntil(() -> cached.getCount() == 3);
        assertEquals(LAMP, ((DeviceBean.DevListBean) cached.getAdapter().getItem(0)).getDevSn());
        assertEquals(ICAN, ((DeviceBean.DevListBean) cached.getAdapter().getItem(1)).getDevSn());
    }

    @Test
    public void pullToRefreshShowsTheServiceList() throws Exception {
        home(OWNER, OWNER_PASSWORD, 2);
        // The iCAN is renamed on the service behind the grid's back, so only a refresh can show
        // "Garage".
        request(h -> DeviceNetWork.updateDeviceInfo(ICAN, h, "Garage"));
        SwipeRefreshLayout refresh = main.findViewById(R.id.SwipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Down at y 10, moves to 20 then 600, then up: a long downward drag that must leave the
        // layout refreshing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(refresh.isRefreshing());
        // The spinner's view animation calls the listener once drawn: Robolectric does not draw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refreshing stops after the reply; the grid then shows the new name.
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("Garage", cell(1));
    }

    @Test
    public void anAccountWithoutDevicesSeesTheEmptyView() {
        // SUB only asked for the lamp, so it owns nothing: the grid has just "MORE" and the empty
        // view shows.
        Stubs.ask(LAMP, SUB, SUB_PASSWORD);
        home(SUB, SUB_PASSWORD, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_device).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_have_device).getVisibility());
    }

    @Test
    public void openADevice() {
        home(OWNER, OWNER_PASSWORD, 2);
        // Tapping opens a screen by model, PA2-AAS1-V1 to IcanLightMainActivityCopy and PO1-AAW1
        // to IcanMianActivity, and stores serinalno, scan_mode, isowner and device_name in Sp
        // first.
        tap(0);
        assertEquals(IcanLightMainActivityCopy.class.getName(), started(main).getComponent().getClassName());
        Sp sp = Sp.getSpInstance();
        assertEquals(LAMP, sp.getString("serinalno"));
        assertEquals("PA2-AAS1-V1", sp.getString("scan_mode"));
        assertTrue(sp.getBoolean("isowner"));
        assertEquals("Desk lamp", sp.getString("device_name"));

        tap(1);
        assertEquals(IcanMianActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(ICAN, sp.getString("serinalno"));
        assertEquals("PO1-AAW1", sp.getString("scan_mode"));
    }

    @Test
    public void deleteADevice() {
        home(OWNER, OWNER_PASSWORD, 2);
        // With no sub-user on the iCAN, delete asks a plain "Delete"; after the reply the grid
        // drops to 2 cells and the service's Owner is null.
        View actions = longPress(1);
        actions.findViewById(R.id.btn_delete_device).performClick();
        // No sub-user shares the iCAN: a plain confirmation.
        assertEquals("Delete", button(android.R.id.button1).getText().toString());
        press(android.R.id.button1);
        waitUntil(() -> grid.getCount() == 2);
        assertEquals("MORE", cell(1));
        waitUntil(() -> Device.getDeviceByEmail(OWNER).size() == 1);
        assertEquals("null", state(ICAN, "Owner"));
    }

    @Test
    public void restoreADevice() {
        home(OWNER, OWNER_PASSWORD, 2);
        // Restore takes two confirmations; afterwards the lamp has no owner, leaves the list, and
        // the iCAN moves to cell 0.
        View actions = longPress(0);
        View restore = actions.findViewById(R.id.btn_restore_device);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        press(android.R.id.button1);
        // The second confirmation has "Restore" on its negative button.
        press(android.R.id.button2);
        waitUntil(() -> grid.getCount() == 2);
        assertEquals(main.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0004", cell(0));
        assertEquals("null", state(LAMP, "Owner"));
        assertEquals(ICAN, Device.getDeviceByEmail(OWNER).get(0).getDevSn());
    }

    @Test
    public void manageWhoSharesADevice() {
        // The tap's start is consumed; UserMannagementActivity is then set up on its own, after
        // the tap stored the lamp's keys in Sp.
        shareLamp();
        tap(0);
        started(main);
        UserMannagementActivity users = Robolectric.setupActivity(UserMannagementActivity.class);
        ListView list = users.findViewById(R.id.lv_user);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(SUB, ((TextView) row.findViewById(R.id.tv_user)).getText().toString());

        // A swipe to the left uncovers the delete button.
        ImageView delete = row.findViewById(R.id.iv_delete);
        // Delete stays disabled until the row is swiped: down at the centre, 30 moves of 10 px to
        // the left, then up 300 px left.
        assertFalse(delete.isEnabled());
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dx = 10; dx <= 300; dx += 10) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x - 300, y, 0));
        assertTrue(delete.isEnabled());
        delete.performClick();
        // Confirming removes the row and empties the lamp's Granted list on the service.
        press(android.R.id.button1);
        waitUntil(() -> list.getCount() == 0);
        assertEquals("[]", state(LAMP, "Granted"));
    }

    @Test
    public void theDrawer() {
        Stubs.ask(LAMP, SUB, SUB_PASSWORD);
        home(OWNER, OWNER_PASSWORD, 2);
        ListView menu = main.findViewById(R.id.lvMenu);
        // The badge on row 0 shows SUB's pending ask; the loop then checks each row's text, icon
        // and screen, and row 1 starts SavingActivity with report_mode_type true.
        waitUntil(() -> menu.getAdapter().getView(0, null, menu).findViewById(R.id.iv_new_msg).getVisibility() == View.VISIBLE);
        String[] rows = {"Notification", "Report(All Devices)", "Change Password", "Feedback", "About"};
        int[] icons = {R.mipmap.leftbar_ic_not, R.mipmap.leftbar_ic_rep, R.mipmap.leftbar_ic_cha,
                R.mipmap.leftbar_ic_feedback, R.mipmap.leftbar_ic_about};
        Class<?>[] screens = {NotifyActivity.class, SavingActivity.class, ChangePasswordActivity.class,
                FeedBackActivity.class, AboutActivity.class};
        assertEquals(rows.length, menu.getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.tv_item)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
            menu.performItemClick(row, i, i);
            // Consuming each start leaves the next iteration to see only its own.
            Intent intent = started(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 1) {
                assertTrue(intent.getBooleanExtra("report_mode_type", false));
            }
        }

        // Logging out through the MaterialDialog starts LoginActivity and leaves the saved cookie
        // empty.
        main.findViewById(R.id.btn_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("", Sp.getSpInstance().getString("cookie"));
    }

    @Test
    public void theHomeScreenFindsTheLocationOnce() {
        // Permission and provider are set before home, so MainActivity can ask for updates; App
        // keeps the first location, 22.54 / 114.06, and ignores the later one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home(OWNER, OWNER_PASSWORD, 2);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.54, App.getInstance().getLatitude(), 1e-9);
        assertEquals(114.06, App.getInstance().getLongitude(), 1e-9);
        Location later = new Location(LocationManager.NETWORK_PROVIDER);
        later.setLatitude(1);
        later.setLongitude(2);
        shadowOf(lm).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.54, App.getInstance().getLatitude(), 1e-9);
    }

    @Test
    public void theHomeScreenOpensThePushChannel() {
        home(OWNER, OWNER_PASSWORD, 2);
        WebsocketConn push = WebsocketConn.getInstance();
        // The WebsocketConn singleton's connection must be opened by the home screen.
        waitUntil(() -> push.mWebSocketConn != null && push.mWebSocketConn.isOpen());
    }

    // ---- the branches: owner with and without sub-users, a sub-user's delete, off line ----

    @Test
    public void anOwnerWithSubUsersHandsTheDeviceOverBeforeDeleting() {
        // With a sub-user, delete offers "Assign", which starts ChangeOwnerActivity with
        // will_delete true.
        shareLamp();
        View actions = longPress(0);
        actions.findViewById(R.id.btn_delete_device).performClick();
        assertEquals("Assign", button(android.R.id.button1).getText().toString());
        press(android.R.id.button1);
        Intent assign = started(main);
        assertEquals(ChangeOwnerActivity.class.getName(), assign.getComponent().getClassName());
        assertTrue(assign.getBooleanExtra("will_delete", false));

        // The home screen is paused and stopped, as when another screen covers it; picking SUB
        // then makes SUB the owner, leaves Granted empty and clears isowner.
        home.pause().stop();
        ChangeOwnerActivity change = Robolectric.buildActivity(ChangeOwnerActivity.class, assign).setup().get();
        ListView users = change.findViewById(R.id.lv);
        waitUntil(() -> users.getChildCount() == 1);
        users.performItemClick(users.getChildAt(0), 0, 0);
        press(android.R.id.button1);
        Intent back = started(change);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(change.isFinishing());
        assertEquals("\"" + SUB + "\"", state(LAMP, "Owner"));
        assertEquals("[]", state(LAMP, "Granted"));
        assertFalse(Sp.getSpInstance().getBoolean("isowner"));

        // The intent back to MainActivity reloads the list, now only the iCAN plus "MORE".
        home.newIntent(back).restart().resume();
        waitUntil(() -> grid.getCount() == 2 && Device.getDeviceByEmail(OWNER).size() == 1);
        assertEquals("0004", cell(0));
    }

    @Test
    public void anOwnerHandsADeviceOverFromUserManagement() {
        shareLamp();
        tap(0);
        started(main);
        UserMannagementActivity manage = Robolectric.setupActivity(UserMannagementActivity.class);
        // From user management, will_delete is false: after the handover both screens finish and
        // OWNER joins Granted instead of leaving.
        manage.findViewById(R.id.rl_owner).performClick();
        Intent intent = started(manage);
        assertFalse(intent.getBooleanExtra("will_delete", true));
        ChangeOwnerActivity change = Robolectric.buildActivity(ChangeOwnerActivity.class, intent).setup().get();
        ListView users = change.findViewById(R.id.lv);
        waitUntil(() -> users.getChildCount() == 1);
        users.performItemClick(users.getChildAt(0), 0, 0);
        press(android.R.id.button1);
        waitUntil(change::isFinishing);
        assertTrue(manage.isFinishing());
        assertFalse(Sp.getSpInstance().getBoolean("isowner"));
        assertEquals("\"" + SUB + "\"", state(LAMP, "Owner"));
        assertEquals("[\"" + OWNER + "\"]", state(LAMP, "Granted"));
    }

    @Test
    public void aSubUserDeletesAtOnceAndCannotRestore() {
        shareLamp();
        // SUB sees the shared lamp without a restore button and deletes it at once; the lamp stays
        // OWNER's with Granted empty.
        home(SUB, SUB_PASSWORD, 1);
        View actions = longPress(0);
        assertEquals(View.GONE, actions.findViewById(R.id.btn_restore_device).getVisibility());
        actions.findViewById(R.id.btn_delete_device).performClick();
        assertEquals("Delete", button(android.R.id.button1).getText().toString());
        press(android.R.id.button1);
        waitUntil(() -> grid.getCount() == 1 && Device.getDeviceByEmail(SUB).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_device).getVisibility());
        assertEquals("\"" + OWNER + "\"", state(LAMP, "Owner"));
        assertEquals("[]", state(LAMP, "Granted"));
    }

    @Test
    public void anOffLineDeviceOffersHelp() {
        home(OWNER, OWNER_PASSWORD, 2);
        // The iCAN goes offline after the list loaded, so its tap shows a dialog whose positive
        // button opens SeeHelpActivity.
        Stubs.setOnline(ICAN, false);
        tap(1);
        press(android.R.id.button1);
        assertEquals(SeeHelpActivity.class.getName(), started(main).getComponent().getClassName());

        // A device screen that saw its device go off line comes back with device_offline.
        ShadowDialog.reset();
        home.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.DEVICE_OFFLINE, true));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.device_offline),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aDeviceWhoseNameHasQuotesIsSharedToo() {
        logIn(OWNER, OWNER_PASSWORD);
        // A name with an apostrophe and double quotes is set first; shareLamp must still end with
        // SUB in Granted.
        request(h -> DeviceNetWork.updateDeviceInfo(LAMP, h, "Anna's \"reading\" lamp"));
        shareLamp();
    }

    @Test
    public void removingTwoSubUsersAtOnceRemovesTheirRows() {
        String[] subs = {SUB, "sub2@example.com", "sub3@example.com"};
        for (String sub : subs) {
            // Three asks give three saved messages, accepted in order 0 to 2, so the list shows
            // three rows.
            Stubs.ask(LAMP, sub, SUB_PASSWORD);
        }
        home(OWNER, OWNER_PASSWORD, 2);
        waitUntil(() -> ObjectSaveUtils.getObject(main, OWNER + "mainmsg") != null);
        @SuppressWarnings("unchecked")
        ArrayList<MsgBean.MessageBean> messages = (ArrayList<MsgBean.MessageBean>) ObjectSaveUtils.getObject(main, OWNER + "mainmsg");
        for (int i = 0; i < subs.length; i++) {
            int message = i;
            request(h -> DeviceNetWork.authorization(JsonUtils.getDataJson(messages, message), "Accecpt", h));
        }
        tap(0);
        started(main);
        UserMannagementActivity users = Robolectric.setupActivity(UserMannagementActivity.class);
        ListView list = users.findViewById(R.id.lv_user);
        waitUntil(() -> list.getChildCount() == 3);
        String kept = ((TextView) list.getChildAt(2).findViewById(R.id.tv_user)).getText().toString();

        // Both confirmed before either reply comes.
        android.app.AlertDialog[] asks = new android.app.AlertDialog[2];
        // Both dialogs are opened before either is confirmed, so the two removals are under way
        // together.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.iv_delete).performClick();
            asks[i] = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        }
        for (android.app.AlertDialog ask : asks) {
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitUntil(() -> list.getCount() == 1);
        // waitForReplies lets both replies arrive; Granted must then hold only the third user, and
        // row() reads the adapter's row rather than a stale child view.
        waitForReplies();
        assertEquals("[\"" + kept + "\"]", state(LAMP, "Granted"));
        assertEquals(kept, ((TextView) row(list, 0).findViewById(R.id.tv_user)).getText().toString());
    }
}
