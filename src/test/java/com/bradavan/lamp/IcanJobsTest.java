/*
 * Drives the iCAN device's screens end to end under Robolectric: each test logs in as the owner
 * and opens the device from the home grid through openIcan, then clicks through the dashboard,
 * schedules, plugs, Wi-Fi and settings screens. Stubs.report changes the device's readings, and
 * device() reads back the JSON the device holds to check what the screens sent. open clicks a view
 * and next captures the intent it started to build that screen. fillTimer drives AddTimeActivity
 * and hands its result back to the list screen, and timers runs a whole add, edit, switch-off and
 * delete cycle against one Config section. Checks wait on conditions because screens change only
 * after replies arrive.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.lamp.activity.AddTimeActivity;
import com.bradavan.lamp.activity.DeviceInfoActivity;
import com.bradavan.lamp.activity.DeviceTimeZoneActivity;
import com.bradavan.lamp.activity.ElectricityPlanActivity;
import com.bradavan.lamp.activity.IcanMianActivity;
import com.bradavan.lamp.activity.IcanSettingsActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.NetworkSuccessActivity;
import com.bradavan.lamp.activity.PlugsActivity;
import com.bradavan.lamp.activity.SchedulesActivity;
import com.bradavan.lamp.activity.TipsActivity;
import com.bradavan.lamp.activity.UserMannagementActivity;
import com.bradavan.lamp.activity.WiFiActivity;
import com.bradavan.lamp.bean.DeviceBean;
import com.bradavan.lamp.udpbroadcast.MulticastConnect;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.wheel.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import stubs.Stubs;

/** The iCAN power station's jobs, through its screens against the stand-ins. */
public class IcanJobsTest extends BaseJob {
    /**
     * Serial of the device every test opens; position matches grid entries against it and device()
     * reads its JSON.
     */
    private static final String ICAN = "PO1-AAW1-0004";
    /**
     * Home screen built by openIcan and kept, so the offline test can hand it the intent the
     * dashboard starts and find the offline dialog there.
     */
    private ActivityController<MainActivity> main;

    /** Logs in as the owner and opens the iCAN from the home screen's grid; its status is shown. */
    private ActivityController<IcanMianActivity> openIcan() {
        // The login screen's next started intent is the home screen's, so building MainActivity
        // from it keeps whatever extras login put there.
        Intent toMain = shadowOf(logIn(OWNER, OWNER_PASSWORD)).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        GridView grid = main.get().findViewById(R.id.gv_cevice);
        // The grid fills only after the device list is answered, so the iCAN's entry is awaited
        // before its index is read; clicking the view built for that index opens the dashboard.
        waitUntil(() -> position(grid) >= 0);
        int i = position(grid);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        ActivityController<IcanMianActivity> ican = next(main.get(), IcanMianActivity.class);
        // Waiting for the battery text "58" means the dashboard has its status, so callers can
        // assert the other readings at once.
        waitUntil(() -> "58".equals(text(ican.get(), R.id.tv_battery)));
        return ican;
    }

    /**
     * Linear scan of the adapter, casting each non-null item to DeviceBean.DevListBean; -1 while
     * the iCAN is not listed is what openIcan's wait polls on.
     */
    private static int position(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object d = grid.getAdapter().getItem(i);
            if (d != null && ICAN.equals(((DeviceBean.DevListBean) d).getDevSn())) return i;
        }
        return -1;
    }

    /** The screen of this type that the given one started, set up (created, started, resumed). */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // One-element array so the lambda can keep the matching intent, since locals it captures
        // must be effectively final.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Each poll takes one started intent off the queue; intents for other screens are
            // dropped, and polling stops at the first one naming type.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /**
     * Fails through next's wait if the click never starts a screen of that type.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(from, type).get();
    }

    /**
     * The cast covers both the CheckBox and RadioButton views these tests read.
     */
    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static JsonObject device() {
        return device(ICAN);
    }

    /**
     * Socket entry 0 holds the Mode; entry 1 holds the switched outlet under key "2", so
     * status(1).get("2") is that outlet's "on"/"off".
     */
    private static JsonObject status(int socket) {
        return device().getAsJsonObject("Status").getAsJsonArray("Socket").get(socket).getAsJsonObject();
    }

    /** The one timer the device keeps in this config section, or null. */
    private static JsonObject timer(String section) {
        // Sections used here are "Reservation", "SocketConfig2" and "ShutOffWifi", each mapping
        // timer IDs to timer objects.
        JsonObject s = device().getAsJsonObject("Config").getAsJsonObject(section);
        // An absent or empty section counts as no timer, so a delete can be awaited with
        // timer(section) == null.
        if (s == null || s.size() == 0) return null;
        // A second timer fails the test, since each caller adds only one and expects it alone.
        assertEquals(1, s.size());
        // Returns the only value without relying on its key, which is the timer's ID.
        return s.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /**
     * Opens the time row's dialog, moves the hour wheel to that index and confirms; the schedules
     * test expects index i to show as "i:00", so the index is the hour.
     */
    private static void pick(Activity add, int row, int hour) {
        add.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Fills the timer screen the given screen started, as a person does (an hour below 0 keeps the
     * time shown, a power of 0 the power), saves it and hands its result back.
     */
    private static void fillTimer(Activity screen, int startH, int endH, int power) {
        // The caller's click started the add screen; next catches that intent so the add screen
        // gets the extras the list sent, such as the timer being edited.
        ActivityController<AddTimeActivity> c = next(screen, AddTimeActivity.class);
        AddTimeActivity add = c.get();
        if (startH >= 0) pick(add, R.id.rl_start_time, startH);
        if (endH >= 0) pick(add, R.id.rl_end_time, endH);
        // power is a radio button ID on the add screen; 0 leaves the power the screen preselects.
        if (power != 0) add.findViewById(power).performClick();
        add.findViewById(R.id.tv_right).performClick();
        // Saving must finish the add screen, so a refused save fails here rather than in a later
        // wait.
        assertTrue(add.isFinishing());
        // receiveResult matches the add screen's intent to the request it came from and calls the
        // list screen's onActivityResult with the result code and intent that saving set.
        shadowOf(screen).receiveResult(c.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> true);
    }

    /** The timer's length in whole hours (its start is kept 10 s past the minute). */
    private static long hours(JsonObject t) {
        // Example: a timer from 08:00:10 to 10:00:00 spans 7190 s; 7190 / 3600 is about 1.997,
        // which rounds to 2.
        return Math.round((t.get("EndTime").getAsLong() - t.get("StartTime").getAsLong()) / 3600.0);
    }

    /** Adds, edits, switches off and deletes a timer on a timer list screen; the device keeps it in this section. */
    private static void timers(Activity screen, String section) {
        // Lets the screen's earlier requests be answered before the list is changed.
        waitForReplies();
        ListView lv = screen.findViewById(R.id.lv);
        screen.findViewById(R.id.btn_add_timer).performClick();
        // A new timer from 08:00 to 10:00 at the preselected power.
        fillTimer(screen, 8, 10, 0);
        waitUntil(() -> lv.getAdapter().getCount() == 1 && timer(section) != null);
        JsonObject t = timer(section);
        assertEquals(2, hours(t));
        // A new timer is valid and lists all seven week days.
        assertEquals(1, t.get("Valid").getAsInt());
        assertEquals("1,2,3,4,5,6,0", t.get("Week").getAsString());
        assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.ck_switch)).isChecked());

        // Tapping the row reopens the add screen for that timer; -1 keeps the 08:00 start and the
        // end moves to 11:00, so the length becomes 3 hours.
        lv.performItemClick(row(lv, 0), 0, 0);
        fillTimer(screen, -1, 11, 0);
        waitUntil(() -> "11:00".equals(((TextView) row(lv, 0).findViewById(R.id.tv_end_time)).getText().toString()));
        assertEquals(3, hours(timer(section)));

        // Clicking the row's switch turns the timer off, which the device keeps as Valid 0.
        row(lv, 0).findViewById(R.id.ck_switch).performClick();
        waitUntil(() -> timer(section).get("Valid").getAsInt() == 0);
        waitForReplies(); // the screen keeps one pending change: its answer comes before the next

        // The long-click listener is called directly with the first row; confirming the dialog
        // must remove the timer both from the list and from the device.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> lv.getAdapter().getCount() == 0 && timer(section) == null);
    }

    @Test
    public void dashboardShowsTheStatusThenPushesAndGoesHomeWhenTheDeviceIsOffLine() {
        ActivityController<IcanMianActivity> c = openIcan();
        IcanMianActivity ican = c.get();
        // These texts come from the status the device holds when the dashboard opens.
        assertEquals("Charging", text(ican, R.id.tv_state));
        assertEquals(View.INVISIBLE, ican.findViewById(R.id.tv_disrupt).getVisibility());
        assertEquals("320", text(ican, R.id.tv_device_power));
        assertEquals("12.34", text(ican, R.id.tv_summation));
        assertEquals("350", text(ican, R.id.tv_home_load));
        assertEquals("1.50", text(ican, R.id.tv_electric_rate));

        // The device's readings change: the followed device's push updates the screen.
        waitUntil(() -> {
            // The report is sent again on each check, so a push made before the screen follows the
            // device is repeated until it shows.
            Stubs.report(ICAN, "{\"Usage\":57,\"WorkMode\":\"Discharging\",\"Power\":-300,"
                    + "\"Zigbee\":{\"Sum\":12500,\"Power\":410,\"Price\":120000}}");
            return "57".equals(text(ican, R.id.tv_battery));
        });
        assertEquals("Discharging", text(ican, R.id.tv_state));
        assertEquals("-300", text(ican, R.id.tv_device_power));
        // The asserted texts imply the scaling: Sum 12500 shows as "12.50" (divided by 1000) and
        // Price 120000 as "1.20" (divided by 100000).
        assertEquals("12.50", text(ican, R.id.tv_summation));
        assertEquals("410", text(ican, R.id.tv_home_load));
        assertEquals("1.20", text(ican, R.id.tv_electric_rate));
        // Mains interrupted shows from the status the screen fetches when it comes back.
        Stubs.report(ICAN, "{\"AC\":\"off\",\"WorkMode\":\"IDLE\"}");
        c.pause().resume();
        waitUntil(() -> ican.findViewById(R.id.tv_disrupt).getVisibility() == View.VISIBLE);
        assertEquals("Standby", text(ican, R.id.tv_state));

        // Going offline is reported on each check until the dashboard finishes itself.
        waitUntil(() -> {
            Stubs.setOnline(ICAN, false);
            return ican.isFinishing();
        });
        Intent home = shadowOf(ican).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent goes to the kept home screen, which then shows the offline dialog.
        main.newIntent(home);
        // The title's view ID comes from the appcompat alert layout.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(ican.getString(R.string.device_offline), title.getText().toString());
    }

    @Test
    public void chargeAndDischargeSchedules() {
        SchedulesActivity schedules = open(openIcan().get(), R.id.tv_schedules, SchedulesActivity.class);
        // Schedules keep their timers in the Reservation section.
        timers(schedules, "Reservation");
    }

    @Test
    public void plugsSocketModeTimersAndTips() {
        PlugsActivity plugs = open(openIcan().get(), R.id.tv_plugs, PlugsActivity.class);
        // The plugs screen opens with the outlet on and UPS mode; switching the outlet off sets
        // "2" of entry 1 to off, and choosing EPS sets entry 0's Mode to Emergency and stores
        // "EPS" under plugsMode in Sp.
        waitUntil(() -> checked(plugs, R.id.ck_switch) && checked(plugs, R.id.rb_ups));
        plugs.findViewById(R.id.ck_switch).performClick();
        waitUntil(() -> "off".equals(status(1).get("2").getAsString()));
        plugs.findViewById(R.id.rb_eps).performClick();
        waitUntil(() -> "Emergency".equals(status(0).get("Mode").getAsString()));
        waitUntil(() -> "EPS".equals(Sp.getSpInstance().getString("plugsMode")));

        // Plug timers are kept in SocketConfig2.
        timers(plugs, "SocketConfig2");

        open(plugs, R.id.iv_right, TipsActivity.class);
    }

    @Test
    public void settingsRowsAndDeleteDevice() {
        IcanSettingsActivity settings = open(openIcan().get(), R.id.iv_right, IcanSettingsActivity.class);
        // Each settings row must start its own screen.
        open(settings, R.id.rl_device_information, DeviceInfoActivity.class);
        open(settings, R.id.rl_device_time_zone, DeviceTimeZoneActivity.class);
        open(settings, R.id.rl_electricity_plan, ElectricityPlanActivity.class);
        open(settings, R.id.rl_user_management, UserMannagementActivity.class);
        settings.findViewById(R.id.rl_zigbee_information).performClick();
        Intent zigbee = shadowOf(settings).getNextStartedActivity();
        assertEquals(NetworkSuccessActivity.class.getName(), zigbee.getComponent().getClassName());
        // The default of true makes a missing extra fail the check as well as a true one.
        assertFalse(zigbee.getBooleanExtra("is_only_home", true));

        // No one shares the device: its owner is asked once and the device leaves the account.
        Dialog before = ShadowDialog.getLatestDialog();
        // The dialog shown before the click is kept so the new confirm dialog can be told apart
        // from it.
        settings.findViewById(R.id.btn_delete_device).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The owner may be removed or set to JSON null; either means the device left the account.
        waitUntil(() -> device().get("Owner") == null || device().get("Owner").isJsonNull());
        // Deleting sends the user back to the home screen.
        next(settings, MainActivity.class);
    }

    @Test
    public void settingsRestoreDevice() {
        IcanSettingsActivity settings = open(openIcan().get(), R.id.iv_right, IcanSettingsActivity.class);
        settings.findViewById(R.id.tv_restore_device).performClick();
        // Two dialogs follow: the first is confirmed and the second answered with its negative
        // button.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> settings.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a restore the device is offline and has no owner, and the settings screen goes
        // home.
        assertFalse(device().get("Online").getAsBoolean());
        assertTrue(device().get("Owner").isJsonNull());
        next(settings, MainActivity.class);
    }

    @Test
    public void dischargeTestReachesTheDeviceWhichAnswers() {
        IcanMianActivity ican = openIcan().get();
        // The discharge test is started only after App holds an RSA public key.
        waitUntil(() -> App.getInstance().getRsaPublicKey() != null);
        IcanSettingsActivity settings = open(ican, R.id.iv_right, IcanSettingsActivity.class);
        settings.findViewById(R.id.rl_discharging_test).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // DischargeTests records each test request the device got; Received holds the last message
        // as JSON text.
        waitUntil(() -> device().getAsJsonArray("DischargeTests").size() == 1);
        JsonObject received = JsonParser.parseString(device().get("Received").getAsString()).getAsJsonObject();
        assertEquals("BATTERY_TEST", received.get("MsgType").getAsString());
        assertEquals(ICAN, received.get("DeviceSn").getAsString());
        // The device's answer, decrypted with its other key, is what the screen logs.
        waitUntil(() -> ShadowLog.getLogsForTag("MyLog---" + settings.TAG).stream()
                .anyMatch(l -> l.msg.contains("\"Ret\":0")));
        // Once the answer is in, the settings screen finishes.
        waitUntil(settings::isFinishing);
    }

    @Test
    public void wifiSwitchAndShutOffTimers() {
        WiFiActivity wifi = open(openIcan().get(), R.id.et_wifi, WiFiActivity.class);
        waitUntil(() -> checked(wifi, R.id.ck_wifi_switch));
        wifi.findViewById(R.id.ck_wifi_switch).performClick();
        // Switching Wi-Fi off sets WIFI5G in the device's status to off.
        waitUntil(() -> "off".equals(device().getAsJsonObject("Status").get("WIFI5G").getAsString()));
        // Wi-Fi shut-off timers are kept in ShutOffWifi.
        timers(wifi, "ShutOffWifi");
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void powerLabelsGoToWattsAndBack() {
        IcanMianActivity ican = openIcan().get();
        SchedulesActivity schedules = open(ican, R.id.tv_schedules, SchedulesActivity.class);
        int[] buttons = {R.id.rb_Standby, R.id.rb_cha_2, R.id.rb_cha_3, R.id.rb_cha_4, R.id.rb_cha_5,
                R.id.rb_dis_2, R.id.rb_dis_3, R.id.rb_dis_4, R.id.rb_dis_5};
        // The three arrays run in step: index 5, for example, is rb_dis_2, -200 W and the
        // discharge_at_200w label.
        int[] watts = {0, 200, 300, 400, 500, -200, -300, -400, -500};
        int[] labels = {R.string.Standby, R.string.charge_at_200w, R.string.charge_at_300w, R.string.charge_at_400w,
                R.string.charge_at_500w, R.string.discharge_at_200w, R.string.discharge_at_300w,
                R.string.discharge_at_400w, R.string.discharge_at_500w};
        for (int i = 0; i < buttons.length; i++) {
            // A new timer's ID is the clock's second.
            long second = System.currentTimeMillis() / 1000;
            // Waiting for the next second gives each new timer its own ID, so it cannot replace
            // the previous one.
            waitUntil(() -> System.currentTimeMillis() / 1000 > second);
            schedules.findViewById(R.id.btn_add_timer).performClick();
            // Timer i runs from hour i to hour i + 1, so its start hour later tells which button
            // made it.
            fillTimer(schedules, i, i + 1, buttons[i]);
            int n = i + 1;
            // Each save must add exactly one entry to Reservation before the next timer is made.
            waitUntil(() -> device().getAsJsonObject("Config").has("Reservation")
                    && device().getAsJsonObject("Config").getAsJsonObject("Reservation").size() == n);
        }
        // Reopening the schedules screen makes it read the list afresh from the device.
        ListView lv = open(ican, R.id.tv_schedules, SchedulesActivity.class).findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter().getCount() == buttons.length);
        for (int i = 0; i < buttons.length; i++) {
            // Sorted by start hour, which was the label's index.
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(ican.getString(labels[i]), ((TextView) row.findViewById(R.id.tv_power)).getText().toString());
            assertEquals(String.format("%02d:00", i), ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());
            // The device must keep the watts for each label, with charging positive and
            // discharging negative.
            assertEquals(watts[i], power(i));
        }
    }

    /** The Power the device keeps for the timer starting at this hour. */
    private static int power(int hour) {
        for (Map.Entry<String, JsonElement> e : device().getAsJsonObject("Config").getAsJsonObject("Reservation").entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            Calendar c = Calendar.getInstance();
            // StartTime is in seconds, so it is scaled to milliseconds; the hour is read in the
            // default time zone.
            c.setTimeInMillis(t.get("StartTime").getAsLong() * 1000);
            if (c.get(Calendar.HOUR_OF_DAY) == hour) return t.get("Power").getAsInt();
        }
        // No timer starts at that hour, so the check fails.
        throw new AssertionError("no timer at " + hour);
    }

    @Test
    public void socketModeEmergencyIsEpsAndUpsIsUps() {
        ActivityController<IcanMianActivity> c = openIcan();
        // The mode the dashboard stores after opening is UPS.
        assertEquals("UPS", Sp.getSpInstance().getString("plugsMode"));
        // Entry 0 switches to Emergency and entry 1 turns outlet "2" off.
        Stubs.report(ICAN, "{\"Socket\":[{\"Mode\":\"Emergency\"},{\"2\":\"off\"}]}");
        c.pause().resume();
        waitUntil(() -> "EPS".equals(Sp.getSpInstance().getString("plugsMode")));
        PlugsActivity plugs = open(c.get(), R.id.tv_plugs, PlugsActivity.class);
        waitUntil(() -> checked(plugs, R.id.rb_eps));
        // The outlet switch follows entry 1's "2":"off".
        assertFalse(checked(plugs, R.id.ck_switch));
        plugs.findViewById(R.id.rb_ups).performClick();
        waitUntil(() -> "UPS".equals(status(0).get("Mode").getAsString()));
        waitUntil(() -> "UPS".equals(Sp.getSpInstance().getString("plugsMode")));
    }

    @Test
    public void dischargeTestIsRefusedWithTheMainsOffOrTheBatteryUnderFivePercent() {
        ActivityController<IcanMianActivity> c = openIcan();
        IcanSettingsActivity settings = open(c.get(), R.id.iv_right, IcanSettingsActivity.class);
        // Readings and refusals are paired: mains off at 50% gives power_disrupt, and mains on at
        // 4% gives low_battery.
        String[] readings = {"{\"AC\":\"off\",\"Usage\":50}", "{\"AC\":\"on\",\"Usage\":4}"};
        int[] refusals = {R.string.power_disrupt, R.string.low_battery};
        for (int i = 0; i < readings.length; i++) {
            Stubs.report(ICAN, readings[i]);
            int usage = i == 0 ? 50 : 4;
            String ac = i == 0 ? "off" : "on";
            c.pause().resume();
            // App's cached mains state and battery must match the report before the row is
            // clicked.
            waitUntil(() -> ac.equals(App.getInstance().getAc()) && App.getInstance().getBattery() == usage);
            Dialog before = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.rl_discharging_test).performClick();
            assertEquals(settings.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            // A refusal shows only the toast: no new dialog opens.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        // At 5% with mains on the confirm dialog opens, but nothing reaches the device until it is
        // confirmed.
        Stubs.report(ICAN, "{\"AC\":\"on\",\"Usage\":5}");
        c.pause().resume();
        waitUntil(() -> App.getInstance().getBattery() == 5);
        settings.findViewById(R.id.rl_discharging_test).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, device().getAsJsonArray("DischargeTests").size());
    }

    @Test
    public void aDischargeTestLeftBeforeItsFirstSendStopsCleanly() {
        // The settings screen stops it at destroy, maybe before the send thread joined the group.
        new MulticastConnect(new byte[32]).stopConnect();
    }

    @Test
    public void statusWithTheHexWifiTextOfTheDeviceStillShows() {
        ActivityController<IcanMianActivity> c = openIcan();
        // Mains interrupted shows only from the status the screen fetches when it comes back.
        Stubs.report(ICAN, "{\"WIFI2.4G\":\"5260206e65744d616e616765720001ff0053ff50ff06ff47\",\"AC\":\"off\"}");
        c.pause().resume();
        waitUntil(() -> c.get().findViewById(R.id.tv_disrupt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void plugsReadASocketListOfOneEntryOrWithoutMode() {
        IcanMianActivity ican = openIcan().get();
        // A Socket list with only entry 0 must still set the mode buttons.
        Stubs.report(ICAN, "{\"Socket\":[{\"Mode\":\"UPS\"}]}");
        PlugsActivity one = open(ican, R.id.tv_plugs, PlugsActivity.class);
        waitForReplies();
        assertTrue(checked(one, R.id.rb_ups));
        // Entry 0 without Mode must still let the outlet switch be read from entry 1.
        Stubs.report(ICAN, "{\"Socket\":[{},{\"2\":\"off\"}]}");
        PlugsActivity noMode = open(ican, R.id.tv_plugs, PlugsActivity.class);
        waitForReplies();
        assertFalse(checked(noMode, R.id.ck_switch));
    }

    @Test
    public void leavingTheTimerScreenUnsavedKeepsTheDeleteOnItsWay() {
        IcanMianActivity ican = openIcan().get();
        int[] rows = {R.id.tv_plugs, R.id.tv_schedules};
        // Sections and screens run in step: plugs keep timers in SocketConfig2, schedules in
        // Reservation.
        String[] sections = {"SocketConfig2", "Reservation"};
        Class<?>[] screens = {PlugsActivity.class, SchedulesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            String section = sections[i];
            // asSubclass gives open the Activity subtype its generic parameter needs.
            Activity screen = open(ican, rows[i], screens[i].asSubclass(Activity.class));
            waitForReplies();
            ListView lv = screen.findViewById(R.id.lv);
            screen.findViewById(R.id.btn_add_timer).performClick();
            fillTimer(screen, 8, 10, 0);
            waitUntil(() -> lv.getAdapter().getCount() == 1 && timer(section) != null);

            // The timer screen is left without saving: with back (1 and its intent), or ended with
            // no result at all (Android's RESULT_CANCELED, no intent) ...
            screen.findViewById(R.id.btn_add_timer).performClick();
            ActivityController<AddTimeActivity> c = next(screen, AddTimeActivity.class);
            c.get().onBackPressed();
            // The result is captured here but delivered only after the delete has been sent.
            int code = i == 0 ? shadowOf(c.get()).getResultCode() : Activity.RESULT_CANCELED;
            Intent data = i == 0 ? shadowOf(c.get()).getResultIntent() : null;
            // ... while the delete confirmed before it is on its way.
            waitForReplies();
            lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // The unsaved result arrives while the delete is pending; the delete must still empty
            // the list and the device's section.
            shadowOf(screen).receiveResult(c.getIntent(), code, data);
            waitUntil(() -> lv.getAdapter().getCount() == 0 && timer(section) == null);
        }
    }
}
