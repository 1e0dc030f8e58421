/*
 * Drives the lamp app's screens under Robolectric, one test for each job a person does, followed
 * by tests that pin down the numeric rules those jobs depend on. Each test logs in through BaseJob
 * and opens screens by clicking the views a person would. It then reads back what the Stubs
 * service holds for the lamp through device(LAMP), so a send is judged by the lamp state it
 * produced. Lamp pushes and going off line are injected with Stubs.report and Stubs.setOnline.
 * Replies and delayed sends run on the main looper, so waits go through until, which moves that
 * looper's clock on each poll, and settle, which leaves time for late sends.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavan.lamp.activity.A;
import com.bradavan.lamp.activity.AddTimeActivity;
import com.bradavan.lamp.activity.ChargingSchedulesActivity;
import com.bradavan.lamp.activity.DeviceInfoActivity;
import com.bradavan.lamp.activity.DeviceTimeZoneActivity;
import com.bradavan.lamp.activity.ElectricityPlanActivity;
import com.bradavan.lamp.activity.IcanLightMainActivity;
import com.bradavan.lamp.activity.IcanLightMainActivityCopy;
import com.bradavan.lamp.activity.IcanLightSettingActivity;
import com.bradavan.lamp.activity.LightSchedulesActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.SavingActivity;
import com.bradavan.lamp.activity.UserMannagementActivity;
import com.bradavan.lamp.activity.WeakupActivity;
import com.bradavan.lamp.activity.WiFiManagementActivity_1;
import com.bradavan.lamp.activity.WiFiManagementActivity_2;
import com.bradavan.lamp.activity.WiFiSettingActivity;
import com.bradavan.lamp.bean.DeviceBean;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.wheel.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.Stubs;

/**
 * The lamp's jobs through its screens, against the stand-ins; then the rules they rest on.
 */
public class LampJobsTest extends BaseJob {
    /**
     * Serial of the lamp every test works on: openLamp finds its tile on the home grid by this
     * value, and lamp() reads its state from device(LAMP).
     */
    private static final String LAMP = "PA2-AAS1-V1-0003";
    /**
     * Set by openLamp so that a test can later hand the home screen the Intent the lamp screen
     * starts, through newIntent; it stays null in tests that never call openLamp.
     */
    private ActivityController<MainActivity> home;

    /** waitUntil with the main looper's clock running: delayed sends and animations come due. */
    private static void until(BooleanSupplier condition) {
        // Each poll first advances the main looper by 50 ms, so Handler postDelayed work and view
        // animations come due; without that the clock would stand still between polls.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Time for anything the screen might still send to go out and be answered. */
    private static void settle() {
        waitForReplies();
        // The counter passes 20 on the 21st call, so after the pending replies the looper moves on
        // about 21 × 50 ms, roughly a second, which lets sends that a screen schedules only after
        // a reply go out and be answered.
        int[] n = {0};
        until(() -> ++n[0] > 20);
    }

    private static JsonObject lamp(String part) {
        // Reads a top-level part, such as Status or Config, of the lamp's state as the service
        // holds it at the moment of the call.
        return device(LAMP).getAsJsonObject(part);
    }

    private static JsonObject dimming() {
        return lamp("Status").getAsJsonObject("Dimming");
    }

    /** The one schedule of a config list ("LightConfig", ...), or null. */
    private static JsonObject schedule(String list) {
        JsonObject l = lamp("Config").getAsJsonObject(list);
        // The list is a JSON object keyed per schedule, and this takes the first entry's value, so
        // it is meaningful only while a test keeps at most one schedule there; an absent or empty
        // list gives null, which tests use to confirm a delete.
        return l == null || l.size() == 0 ? null : l.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** Logs in and taps the lamp on the home screen, which opens the lamp's screen once it is online. */
    private IcanLightMainActivityCopy openLamp() {
        // Granted before login so the home screen does not stop on a camera or fine-location
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The login screen's next started activity is the Intent for the home screen, which is
        // then built and run through setup.
        Intent main = shadowOf(logIn(OWNER, OWNER_PASSWORD)).getNextStartedActivity();
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        GridView grid = home.get().findViewById(R.id.gv_cevice);
        // A count above one is taken as the device list having reached the grid.
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        int i = 0;
        while (!LAMP.equals(((DeviceBean.DevListBean) grid.getAdapter().getItem(i)).getDevSn())) i++;
        // performItemClick needs a row view for the position, so the adapter builds one against
        // the grid.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        // The home screen starts the lamp screen only after the tap has been answered, so this
        // waits for that start before taking it.
        waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        return lampScreen(shadowOf(home.get()).getNextStartedActivity());
    }

    /** The lamp's screen, once its status, config and scene list have arrived. */
    private static IcanLightMainActivityCopy lampScreen(Intent open) {
        IcanLightMainActivityCopy copy = opened(open, IcanLightMainActivityCopy.class);
        ViewGroup dots = copy.findViewById(R.id.rg_indicator);
        // The indicator group gets its dots only after the replies have been handled, so any
        // children there mark the screen as ready to use.
        waitUntil(() -> dots.getChildCount() > 0);
        return copy;
    }

    /** The other lamp screen (nothing in the app opens it), for the lamp last opened, once its replies are in. */
    private static IcanLightMainActivity otherScreen() {
        // Built with no Intent, so which lamp it shows rests on what the app kept from the last
        // openLamp; call it only after one.
        IcanLightMainActivity other = Robolectric.buildActivity(IcanLightMainActivity.class).setup().get();
        ViewGroup dots = other.findViewById(R.id.rg_indicator);
        // Uses until rather than waitUntil so delayed work on this screen can come due, and settle
        // lets its own requests finish before a test acts.
        until(() -> dots.getChildCount() > 0);
        settle();
        return other;
    }

    private static void turnOn(IcanLightMainActivityCopy copy) {
        View power = copy.findViewById(R.id.iv_on_off);
        // The power view is disabled while the switch is in flight and enabled again once the
        // reply is handled, so waiting for it means the lamp state has already changed.
        power.performClick();
        until(power::isEnabled);
    }

    /** The lamp's settings, through the gear of its screen. */
    private IcanLightSettingActivity settings() {
        IcanLightMainActivityCopy copy = openLamp();
        // On the lamp screen iv_right is the gear that opens the settings screen.
        copy.findViewById(R.id.iv_right).performClick();
        return opened(copy, IcanLightSettingActivity.class);
    }

    /** A finger put down at (x, y) of the view and lifted a moment later. */
    private static void tap(View v, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share the same times and position, only the action differs; each event
            // is recycled after dispatch because obtain takes it from a pool.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // Settling between down and up lets whatever the down starts (sends, animations)
            // finish before the finger lifts.
            settle();
        }
    }

    /** A tap on the picker's ring at the screen angle (degrees clockwise from three o'clock). */
    private static void tapRing(View picker, double degrees) {
        // The radius is 40% of the shorter side, to land on the ring rather than the centre.
        // Screen y grows downward, so the angle runs clockwise and 270 is straight up. For a 400 ×
        // 400 picker r is 160, and 120° lands at (120, 338.6).
        double r = Math.min(picker.getWidth(), picker.getHeight()) * 0.4;
        tap(picker, (float) (picker.getWidth() / 2.0 + r * Math.cos(Math.toRadians(degrees))),
                (float) (picker.getHeight() / 2.0 + r * Math.sin(Math.toRadians(degrees))));
    }

    /** A tap on the brightness bar where it reads percent. */
    private static void tapBar(Activity a, int percent) {
        SeekBar bar = a.findViewById(R.id.seek_bar);
        // The usable track excludes padding: a 500 px bar with 20 px each side gives w = 460, and
        // 50% taps at x = 20 + 230 = 250; the float division keeps fractions.
        int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + w * percent / 100f, bar.getHeight() / 2f);
    }

    /**
     * HSV hue in degrees from 0 to 360: 120 is green and 240 is blue, the values the ring taps aim
     * at.
     */
    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    /** A time picked in the TimeSelDialog that the row opens. */
    private static void pickTime(View row, int hour, int minute) {
        row.performClick();
        // Takes the dialog the row just opened. Wheel items are indexed from 0, so the hour and
        // minute are set as item positions.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((WheelView) d.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        d.findViewById(R.id.btn_ok).performClick();
        // Runs what the OK click posted, such as the row's text update, before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens AddTimeActivity from the list screen's view (add button or row), sets the times and the
     * days (null keeps them) and saves; the list screen gets the result.
     */
    private static void editTimer(Activity list, Runnable open, int sh, int sm, int eh, int em, String days) {
        // The screen starts AddTimeActivity, and the request is kept so the result can be returned
        // against that same Intent.
        open.run();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class, request).setup().get();
        pickTime(add.findViewById(R.id.rl_start_time), sh, sm);
        pickTime(add.findViewById(R.id.rl_end_time), eh, em);
        // A null days skips the loop and keeps the boxes as the screen set them. Otherwise box d
        // must be checked exactly when the string holds digit d: "135" leaves boxes 1, 3 and 5 on,
        // and "" turns all seven off. Clicking only on a mismatch works whatever the starting
        // state.
        for (int day = 0; days != null && day < 7; day++) {
            CheckBox box = add.findViewById(new int[]{R.id.ck_0, R.id.ck_1, R.id.ck_2, R.id.ck_3, R.id.ck_4,
                    R.id.ck_5, R.id.ck_6}[day]);
            if (box.isChecked() != days.contains("" + day)) box.performClick();
        }
        add.findViewById(R.id.tv_right).performClick();
        // Saving finishes the editor; its result code and Intent are then delivered to the list
        // screen by hand, since the two activities were built separately.
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** A long press on the row and "Yes" in the dialog it opens. */
    private static void deleteRow(ListView lv, int position) {
        waitForReplies(); // the screen keeps one pending change: its answer comes before the next
        // Calls the long-click listener directly with the row's view, as a long press on that row
        // would.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    // ---- one test a job ----

    @Test
    public void powerButtonTurnsTheLampOnAndOff() {
        IcanLightMainActivityCopy copy = openLamp();
        View power = copy.findViewById(R.id.iv_on_off);
        // While the lamp is off picker3 shows; after switching on, picker2 does.
        assertEquals(View.VISIBLE, copy.findViewById(R.id.picker3).getVisibility());
        power.performClick();
        // Disabled right after the click, so a second press cannot go out while the first is
        // unanswered.
        assertFalse(power.isEnabled());
        until(power::isEnabled);
        assertEquals("on", lamp("Status").get("Light").getAsString());
        assertEquals(View.VISIBLE, copy.findViewById(R.id.picker2).getVisibility());
        power.performClick();
        until(power::isEnabled);
        assertEquals("off", lamp("Status").get("Light").getAsString());
        assertEquals(View.VISIBLE, copy.findViewById(R.id.picker3).getVisibility());
    }

    /**
     * Checks that each control sends its value, then that leaving and reopening the screen
     * restores page, hue and arc from what the lamp holds.
     */
    @Test
    public void colourWhiteBrightnessAndSceneAreSentAndComeBackOnTheNextOpen() {
        IcanLightMainActivityCopy copy = openLamp();
        turnOn(copy);
        ColorPicker wheel = copy.findViewById(R.id.picker);
        copy.findViewById(R.id.rb_color).performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        tapBar(copy, 50);
        // Half way along the bar is sent as Alpha 50.
        until(() -> dimming().get("Alpha").getAsInt() == 50);
        tapRing(wheel, 120);
        // Waits both for the wheel to show hue 120 and for the lamp's RGBA, as JSON text, to equal
        // the string stored under rgbColor, so the stored colour matches what the lamp received.
        until(() -> hue(wheel.getColor()) == 120 && ("" + dimming().get("RGBA")).equals(Sp.getSpInstance().getString("rgbColor")));
        assertEquals("RGB", dimming().get("Mode").getAsString());

        copy.findViewById(R.id.rb_white).performClick();
        tapRing(copy.findViewById(R.id.picker2), 270);
        // Tapping the top of the white arc switches the mode to White; the value stored under
        // angle is then the string 90.
        until(() -> "White".equals(dimming().get("Mode").getAsString()) && dimming().get("RGBA").getAsInt() == 0x06060606);
        assertEquals("90", Sp.getSpInstance().getString("angle"));

        ViewPager pager = copy.findViewById(R.id.viewPager);
        // Choosing the scene tab sends page 0 as scene 2, and page 2 sends scene 4: the scene
        // number is the page index plus 2.
        copy.findViewById(R.id.rb_scene).performClick();
        assertEquals(View.VISIBLE, copy.findViewById(R.id.ll_vp).getVisibility());
        until(() -> dimming().get("Scene").getAsInt() == 2);
        pager.setCurrentItem(2);
        until(() -> dimming().get("Scene").getAsInt() == 4);

        // Back finishes the screen; a new one built from the same Intent must restore everything
        // from the lamp's replies.
        copy.findViewById(R.id.iv_left).performClick();
        assertTrue(copy.isFinishing());
        IcanLightMainActivityCopy again = lampScreen(copy.getIntent());
        ViewPager pager2 = again.findViewById(R.id.viewPager);
        until(() -> pager2.getCurrentItem() == 2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_vp).getVisibility());
        // The green hue must come back within 1 degree, and the white arc must sit at angle 84.
        assertEquals(120, hue(((ColorPicker) again.findViewById(R.id.picker)).getColor()), 1);
        assertEquals(84, ((ColorPicker) again.findViewById(R.id.picker2)).getAngle());
    }

    @Test
    public void pushesShowTheLampsStateAndItsGoingOffLine() {
        IcanLightMainActivityCopy copy = openLamp();
        TextView label = copy.findViewById(R.id.tv_status);
        assertEquals("Standby", label.getText().toString());
        ColorPicker wheel = copy.findViewById(R.id.picker);
        // RGBA 0x007F007F has red 0, green 0x7F, blue 0 and alpha 0x7F: pure green at half
        // brightness, so the wheel must read hue 120 and the bar 50. Discharging with Power -8
        // must label the lamp Battery Powered.
        Stubs.report(LAMP, "{\"Light\":\"on\",\"WorkMode\":\"Discharging\",\"Power\":-8,"
                + "\"Dimming\":{\"Mode\":\"RGB\",\"Scene\":0,\"RGBA\":" + 0x007F007F + ",\"Alpha\":50}}");
        until(() -> "Battery Powered".equals(label.getText().toString()) && wheel.getVisibility() == View.VISIBLE);
        assertTrue(((RadioButton) copy.findViewById(R.id.rb_color)).isChecked());
        assertEquals(120, hue(wheel.getColor()), 1);
        assertEquals(50, ((SeekBar) copy.findViewById(R.id.seek_bar)).getProgress());

        // Another phone picks scene 3 (the second page): the pager follows and sends nothing back.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"RGB\",\"Scene\":3,\"RGBA\":0,\"Alpha\":50}}");
        ViewPager pager = copy.findViewById(R.id.viewPager);
        // Scene 3 lands on page 1 by the same page-plus-2 rule, and the scene tab becomes the
        // checked one.
        until(() -> pager.getCurrentItem() == 1 && copy.findViewById(R.id.ll_vp).getVisibility() == View.VISIBLE);
        assertTrue(((RadioButton) copy.findViewById(R.id.rb_scene)).isChecked());
        // ... and back to a white: the arc follows, the lamp keeps what was pushed.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"White\",\"Scene\":0,\"RGBA\":" + 0x3F3F3F3F + ",\"Alpha\":50}}");
        until(() -> ((RadioButton) copy.findViewById(R.id.rb_white)).isChecked());
        settle();
        // Following a push must not resend: the lamp still holds exactly the pushed RGBA, and the
        // arc shows 88.
        assertEquals(0x3F3F3F3F, dimming().get("RGBA").getAsInt());
        assertEquals(88, ((ColorPicker) copy.findViewById(R.id.picker2)).getAngle());

        Stubs.setOnline(LAMP, false);
        // Off line, the lamp screen finishes and starts the home screen; handing that Intent to
        // the kept home controller must leave a dialog showing.
        until(copy::isFinishing);
        Intent back = shadowOf(copy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        home.newIntent(back);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theWakeUpScenePushOpensTheWakeUpScreenWhoseButtonTurnsTheLampOff() {
        IcanLightMainActivityCopy copy = openLamp();
        turnOn(copy);
        // A push with Scene 1 makes the app start a screen from the application, so the start is
        // looked for in the application's queue, not the lamp screen's.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"White\",\"Scene\":1,\"RGBA\":0,\"Alpha\":50}}");
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The lamp screen goes back to picker3, its off view, when that push arrives.
        until(() -> copy.findViewById(R.id.picker3).getVisibility() == View.VISIBLE);
        A wake = opened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), A.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's btn_turn_off finishes that screen and sends the lamp off.
        dialog.findViewById(R.id.btn_turn_off).performClick();
        assertTrue(wake.isFinishing());
        until(() -> "off".equals(lamp("Status").get("Light").getAsString()));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDeleteRemovesTheLamp() {
        IcanLightSettingActivity set = settings();
        // Map.of takes at most ten pairs and gives no iteration order, so each row is checked on
        // its own against the screen it must start.
        Map<Integer, Class<?>> rows = Map.of(R.id.rl_device_information, DeviceInfoActivity.class,
                R.id.rl_device_time_zone, DeviceTimeZoneActivity.class,
                R.id.rl_electricity_plan, ElectricityPlanActivity.class,
                R.id.rl_user_management, UserMannagementActivity.class,
                R.id.rl_light_schedules, LightSchedulesActivity.class,
                R.id.rl_charging_schedules, ChargingSchedulesActivity.class,
                R.id.rl_report, SavingActivity.class);
        rows.forEach((row, screen) -> {
            set.findViewById(row).performClick();
            assertEquals(screen.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        });
        set.findViewById(R.id.rl_wifi).performClick();
        // The Wi-Fi row starts its screen only after a reply, so this waits; with the cable
        // reported on, it is the second Wi-Fi screen.
        until(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(WiFiManagementActivity_2.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        set.findViewById(R.id.btn_delete_device).performClick();
        // Waits for the confirm dialog to be an AlertDialog that is showing before pressing Yes.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // Removal is judged on the service: the lamp's Owner becomes JSON null, and the app
        // returns to the home screen.
        assertTrue(JsonParser.parseString(Stubs.device(LAMP)).getAsJsonObject().get("Owner").isJsonNull());
    }

    @Test
    public void restoreFromTheSettingsClearsTheLamp() {
        IcanLightSettingActivity set = settings();
        set.findViewById(R.id.tv_restore_device).performClick();
        // Yes on the first dialog, then the negative button on the one that follows; the restore
        // still completes, with its toast and the owner cleared.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        until(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals(set.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertTrue(JsonParser.parseString(Stubs.device(LAMP)).getAsJsonObject().get("Owner").isJsonNull());
    }

    @Test
    public void lightSchedulesAreAddedEditedSwitchedAndDeleted() {
        IcanLightSettingActivity set = settings();
        set.findViewById(R.id.rl_light_schedules).performClick();
        LightSchedulesActivity list = opened(set, LightSchedulesActivity.class);
        settle();
        ListView lv = list.findViewById(R.id.lv);
        // A new timer from 7:30 to 8:15, with days left as the editor sets them.
        editTimer(list, () -> list.findViewById(R.id.btn_add_timer).performClick(), 7, 30, 8, 15, null);
        until(() -> lv.getAdapter().getCount() == 1 && schedule("LightConfig") != null);
        // A newly added light schedule is sent switched on, Valid 1, and the empty-list
        // placeholder is hidden.
        assertEquals(1, schedule("LightConfig").get("Valid").getAsInt());
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_timer).getVisibility());

        editTimer(list, () -> lv.performItemClick(row(lv, 0), 0, 0), 7, 30, 9, 0, null);
        until(() -> "09:00".equals(((TextView) row(lv, 0).findViewById(R.id.tv_end_time)).getText().toString()));
        // Times go out as epoch seconds with the start 10 s after the picked time (see the once
        // case below). So 7:30 to 9:00, 5400 s apart, gives EndTime = StartTime + 5400 − 10.
        assertEquals(schedule("LightConfig").get("StartTime").getAsLong() + 90 * 60 - 10,
                schedule("LightConfig").get("EndTime").getAsLong());

        // Clicking the row's switch sends Valid 0 for that schedule.
        row(lv, 0).findViewById(R.id.ck_switch).performClick();
        until(() -> schedule("LightConfig").get("Valid").getAsInt() == 0);

        deleteRow(lv, 0);
        until(() -> lv.getAdapter().getCount() == 0);
        assertEquals(null, schedule("LightConfig"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_timer).getVisibility());
    }

    @Test
    public void chargingSchedulesKeepTheReservationList() {
        IcanLightSettingActivity set = settings();
        set.findViewById(R.id.rl_charging_schedules).performClick();
        ChargingSchedulesActivity list = opened(set, ChargingSchedulesActivity.class);
        settle();
        ListView lv = list.findViewById(R.id.lv);
        // On the charging list the add button is iv_right.
        editTimer(list, () -> list.findViewById(R.id.iv_right).performClick(), 22, 0, 6, 0, null);
        until(() -> lv.getAdapter().getCount() == 1 && schedule("Reservation") != null);
        JsonObject s = schedule("Reservation");
        // A reservation added without touching the power choice is sent with Power 60.
        assertEquals(60, s.get("Power").getAsInt());
        // 22:00 to 06:00 ends the next morning.
        assertEquals(8 * 3600, s.get("EndTime").getAsLong() - s.get("StartTime").getAsLong() + 10);

        deleteRow(lv, 0);
        until(() -> lv.getAdapter().getCount() == 0);
        assertEquals(null, schedule("Reservation"));
    }

    @Test
    public void wakeUpIsSavedToTheServiceAndShownAgain() {
        IcanLightSettingActivity set = settings();
        // Overlay drawing starts refused, so the wake-up screen must ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        set.findViewById(R.id.rl_weakup).performClick();
        // Tapping the row shows a dialog first; Yes leads on to the wake-up screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        WeakupActivity wake = opened(set, WeakupActivity.class);
        // The screen asks for the overlay permission; the person grants it.
        Intent ask = shadowOf(wake).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(wake).receiveResult(ask, Activity.RESULT_OK, null);

        pickTime(wake.findViewById(R.id.rl_start_time), 6, 45);
        assertEquals("06:45", ((TextView) wake.findViewById(R.id.tv_start_time)).getText().toString());
        // Clicks every box but ck_1; with Week expected to be 1 after saving, these clicks leave
        // only day 1 on.
        for (int id : new int[]{R.id.ck_0, R.id.ck_2, R.id.ck_3, R.id.ck_4, R.id.ck_5, R.id.ck_6}) {
            wake.findViewById(id).performClick();
        }
        // iv_left saves the wake-up before the screen finishes.
        wake.findViewById(R.id.iv_left).performClick();
        until(wake::isFinishing);
        JsonObject saved = lamp("Config").getAsJsonObject("LightWakeup");
        assertEquals("1", saved.get("Week").getAsString());
        assertEquals(1, saved.get("Valid").getAsInt());

        // A fresh screen from the same Intent must read the saved wake-up back: 06:45 and only day
        // 1.
        WeakupActivity again = Robolectric.buildActivity(WeakupActivity.class, wake.getIntent()).setup().get();
        TextView time = again.findViewById(R.id.tv_start_time);
        until(() -> "06:45".equals(time.getText().toString()));
        assertTrue(((CheckBox) again.findViewById(R.id.ck_1)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.ck_0)).isChecked());
        // The picker opens at the time shown.
        again.findViewById(R.id.rl_start_time).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(6, ((WheelView) d.findViewById(R.id.wv_hour)).getCurrentItem());
        assertEquals(45, ((WheelView) d.findViewById(R.id.wv_minute)).getCurrentItem());
    }

    @Test
    public void wifiAsksForACableThenSetsTheNetworkSwitchesItAndKeepsItsTimers() {
        IcanLightSettingActivity set = settings();
        // With Eth0 off, the Wi-Fi row opens the first Wi-Fi screen, which toasts that no cable is
        // connected.
        Stubs.report(LAMP, "{\"Eth0\":\"off\"}");
        set.findViewById(R.id.rl_wifi).performClick();
        until(() -> shadowOf(set).peekNextStartedActivity() != null);
        WiFiManagementActivity_1 noCable = opened(set, WiFiManagementActivity_1.class);
        until(() -> "No connection cable".equals(ShadowToast.getTextOfLatestToast()));
        Stubs.report(LAMP, "{\"Eth0\":\"on\"}");
        // After the lamp reports the cable on, Refresh starts the second Wi-Fi screen.
        noCable.findViewById(R.id.btn_Refresh).performClick();
        until(() -> shadowOf(noCable).peekNextStartedActivity() != null);
        ActivityController<WiFiManagementActivity_2> wc = Robolectric.buildActivity(WiFiManagementActivity_2.class,
                shadowOf(noCable).getNextStartedActivity()).setup();
        WiFiManagementActivity_2 wifi = wc.get();
        CheckBox onOff = wifi.findViewById(R.id.ck_wifi_switch);
        // The switch follows the lamp's Wi-Fi state once its reply arrives.
        until(onOff::isChecked);

        wifi.findViewById(R.id.tv_wifi_name).performClick();
        WiFiSettingActivity name = opened(wifi, WiFiSettingActivity.class);
        ((EditText) name.findViewById(R.id.tv_wifi_name)).setText("home-net");
        ((EditText) name.findViewById(R.id.et_password)).setText("secret-123");
        name.findViewById(R.id.tv_right).performClick();
        until(name::isFinishing);
        assertEquals("home-net", lamp("Config").getAsJsonObject("WifiConfig").get("SSID").getAsString());
        // Pausing and resuming makes the screen show the new network name the lamp now holds.
        wc.pause().resume();
        assertEquals("home-net", ((TextView) wifi.findViewById(R.id.tv_wifi_name)).getText().toString());
        // A second change within 120 s is refused.
        WiFiSettingActivity again = Robolectric.buildActivity(WiFiSettingActivity.class).setup().get();
        // Saving again within 120 s of the last change is refused with a toast, before any field
        // is read.
        again.findViewById(R.id.tv_right).performClick();
        assertEquals("Operation too frequent, please try again later.", ShadowToast.getTextOfLatestToast());

        // Unchecking the switch sends Wifi off to the lamp's status.
        onOff.performClick();
        until(() -> "off".equals(lamp("Status").get("Wifi").getAsString()));

        ListView lv = wifi.findViewById(R.id.lv);
        // The Wi-Fi off timer goes through the same editor and is kept under ShutOffWifi.
        editTimer(wifi, () -> wifi.findViewById(R.id.btn_add_timer).performClick(), 1, 0, 5, 0, null);
        until(() -> lv.getAdapter().getCount() == 1 && schedule("ShutOffWifi") != null);
        editTimer(wifi, () -> lv.performItemClick(row(lv, 0), 0, 0), 1, 0, 6, 0, null);
        until(() -> "06:00".equals(((TextView) row(lv, 0).findViewById(R.id.tv_end_time)).getText().toString()));
        row(lv, 0).findViewById(R.id.ck_switch).performClick();
        until(() -> schedule("ShutOffWifi").get("Valid").getAsInt() == 0);
        deleteRow(lv, 0);
        until(() -> lv.getAdapter().getCount() == 0 && schedule("ShutOffWifi") == null);
    }

    @Test
    public void aSwipeAfterAPushedModeOrSceneIsSent() {
        IcanLightMainActivityCopy copy = openLamp();
        turnOn(copy);
        ViewPager pager = copy.findViewById(R.id.viewPager);
        // Another phone picks a colour; the person then picks scenes.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"RGB\",\"Scene\":0,\"RGBA\":" + 0x007F007F + ",\"Alpha\":50}}");
        until(((RadioButton) copy.findViewById(R.id.rb_color))::isChecked);
        copy.findViewById(R.id.rb_scene).performClick();
        until(() -> dimming().get("Scene").getAsInt() == 2);
        pager.setCurrentItem(2);
        until(() -> dimming().get("Scene").getAsInt() == 4);
        // Another phone picks the scene of the first page.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"RGB\",\"Scene\":2,\"RGBA\":0,\"Alpha\":50}}");
        // The pushed Scene 2 moves the pager to page 0 without sending anything.
        until(() -> pager.getCurrentItem() == 0);
        // A swipe to page 1 after that push must still send scene 3.
        pager.setCurrentItem(1);
        until(() -> dimming().get("Scene").getAsInt() == 3);
    }

    @Test
    public void aRefusedSwitchLeavesTheLampAsItWasAndTheSwitchUsable() {
        IcanLightMainActivityCopy copy = openLamp();
        IcanLightMainActivity other = otherScreen();
        // Taken off line after both screens are up, so both power presses are refused by the
        // service.
        Stubs.setOnline(LAMP, false);
        copy.findViewById(R.id.iv_on_off).performClick();
        other.findViewById(R.id.iv_on_off).performClick();
        settle();
        // Each refused switch re-enables its power view; on the other screen the brightness bar is
        // left disabled.
        assertTrue(copy.findViewById(R.id.iv_on_off).isEnabled());
        assertTrue(other.findViewById(R.id.iv_on_off).isEnabled());
        assertFalse(other.findViewById(R.id.seek_bar).isEnabled());
    }

    @Test
    public void statusRepliesWithoutAcOrThatDoNotParseLeaveBothLampScreensUp() {
        IcanLightMainActivityCopy copy = openLamp();
        // A lamp that reports no Ac, then a battery reading that is no number.
        Stubs.report(LAMP, "{\"Ac\":null}");
        // Each otherScreen and lampScreen call waits for the indicator dots, so both screens must
        // get through a status with a null Ac and one whose Usage is not a number.
        assertEquals("Standby", text(otherScreen(), R.id.tv_status));
        lampScreen(copy.getIntent());
        Stubs.report(LAMP, "{\"Usage\":\"n/a\"}");
        otherScreen();
        lampScreen(copy.getIntent());
    }

    @Test
    public void backLeavesTheWakeUpScreenWithNoTimeSet() {
        IcanLightSettingActivity set = settings();
        ShadowSettings.setCanDrawOverlays(true);
        set.findViewById(R.id.rl_weakup).performClick();
        Intent open = shadowOf(set).getNextStartedActivity();
        WeakupActivity wake = opened(open, WeakupActivity.class);
        settle();
        // With no wake-up saved, the start time shows --:--.
        assertEquals("--:--", text(wake, R.id.tv_start_time));
        wake.onBackPressed();
        assertTrue(wake.isFinishing());
        // Leaving through iv_left with no time set must also finish the screen.
        WeakupActivity again = opened(open, WeakupActivity.class);
        again.findViewById(R.id.iv_left).performClick();
        assertTrue(again.isFinishing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void whiteComesFromTheArcAngleAndColoursArePackedAndUnpackedAtTheBrightness() {
        IcanLightMainActivityCopy copy = openLamp();
        turnOn(copy);
        // White: red and green fall, blue rises with the angle (clamped to 5..175), all at the
        // brightness percentage; the low byte copies blue.
        View arc = copy.findViewById(R.id.picker2);
        tapBar(copy, 50);
        tapRing(arc, 0);
        // At angle 0, the right end of the arc at 50%, red and green are 0x03, blue 0x7B, and the
        // low byte copies blue. At 270, the top, all four bytes are 0x3F.
        until(() -> dimming().get("RGBA").getAsInt() == 0x03037B7B && dimming().get("Alpha").getAsInt() == 50);
        tapRing(arc, 270);
        until(() -> dimming().get("RGBA").getAsInt() == 0x3F3F3F3F);

        // Colour: red, green, blue and alpha of the wheel's colour at the brightness, red on top.
        copy.findViewById(R.id.rb_color).performClick();
        tapBar(copy, 50);
        tapRing(copy.findViewById(R.id.picker), 240);
        // Hue 240 is pure blue: red and green are 0, blue 255 at 50% gives 0x7F, and alpha is
        // 0x7F, so the packed value is 0x00007F7F.
        until(() -> dimming().get("RGBA").getAsInt() == 0x00007F7F && "RGB".equals(dimming().get("Mode").getAsString()));

        // Unpacked from a push at brightness 20 (Alpha 19 + 1): a full channel stays 255.
        ColorPicker wheel = copy.findViewById(R.id.picker);
        // RGBA 0x00330033 puts 0x33 (51) in green and alpha, and Alpha 19 means brightness 20, so
        // green unpacks as 51 / 0.20 = 255.
        Stubs.report(LAMP, "{\"Dimming\":{\"Mode\":\"RGB\",\"Scene\":0,\"RGBA\":" + 0x00330033 + ",\"Alpha\":19}}");
        until(() -> wheel.getColor() == 0xFF01FF01);
    }

    @Test
    public void daysAreSentAsAListOrEmptyForOnceAndPassedTimesMoveToTheNextDay() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Epoch seconds of the next local midnight: today at 00:00:00 plus 86400. The Calendar's
        // milliseconds are left as they were, and the division by 1000 drops them.
        long tomorrow = midnight.getTimeInMillis() / 1000 + 86400;
        IcanLightSettingActivity set = settings();
        set.findViewById(R.id.rl_light_schedules).performClick();
        LightSchedulesActivity list = opened(set, LightSchedulesActivity.class);
        settle();
        ListView lv = list.findViewById(R.id.lv);
        // Days "135" check boxes 1, 3 and 5, which go out as Week "1,3,5".
        editTimer(list, () -> list.findViewById(R.id.btn_add_timer).performClick(), 7, 30, 8, 0, "135");
        until(() -> lv.getAdapter().getCount() == 1 && schedule("LightConfig") != null);
        assertEquals("1,3,5", schedule("LightConfig").get("Week").getAsString());
        deleteRow(lv, 0);
        until(() -> lv.getAdapter().getCount() == 0);

        // Once: no day; 00:00 to 00:01 has passed today, so it is set for tomorrow.
        editTimer(list, () -> list.findViewById(R.id.btn_add_timer).performClick(), 0, 0, 0, 1, "");
        // With no day checked the timer runs once, Week "". 00:00 has already passed today, so the
        // start is tomorrow + 10 and the end tomorrow + 60.
        until(() -> schedule("LightConfig") != null);
        assertEquals("", schedule("LightConfig").get("Week").getAsString());
        assertEquals(tomorrow + 10, schedule("LightConfig").get("StartTime").getAsLong());
        assertEquals(tomorrow + 60, schedule("LightConfig").get("EndTime").getAsLong());

        // A one-off wake-up at a passed time: tomorrow too.
        ShadowSettings.setCanDrawOverlays(true);
        set.findViewById(R.id.rl_weakup).performClick();
        WeakupActivity wake = opened(set, WeakupActivity.class);
        pickTime(wake.findViewById(R.id.rl_start_time), 0, 0);
        // Clicking all seven boxes makes the wake-up a one-off; its passed 00:00 is saved as
        // exactly the next midnight, without the 10 s shift.
        for (int id : new int[]{R.id.ck_0, R.id.ck_1, R.id.ck_2, R.id.ck_3, R.id.ck_4, R.id.ck_5, R.id.ck_6}) {
            wake.findViewById(id).performClick();
        }
        wake.findViewById(R.id.iv_left).performClick();
        until(wake::isFinishing);
        JsonObject saved = lamp("Config").getAsJsonObject("LightWakeup");
        assertEquals("", saved.get("Week").getAsString());
        assertEquals(tomorrow, saved.get("StartTime").getAsLong());
    }

    @Test
    public void choosingStandbyShowsOnlyItsMarker() {
        // Opened directly with the who extra set to power, so no list screen has to start it.
        Intent power = new Intent(RuntimeEnvironment.getApplication(), AddTimeActivity.class).putExtra("who", "power");
        AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class, power).setup().get();
        add.findViewById(R.id.rb_cha_3).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_cha_3).getVisibility());
        add.findViewById(R.id.rb_Standby).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_Standby).getVisibility());
        // Choosing Standby hides the marker of the option picked before and puts Standby in the
        // power label.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.iv_cha_3).getVisibility());
        assertEquals("Standby", ((TextView) add.findViewById(R.id.tv_power)).getText().toString());
    }

    @Test
    public void aTimerSwitchTheLampRefusesStaysAsTheLampKeepsIt() {
        logIn(OWNER, OWNER_PASSWORD);
        // These screens are built with no Intent, so the lamp's serial is stored under serinalno
        // after login and before they start.
        Sp.getSpInstance().putString("serinalno", LAMP);
        Class<?>[] screens = {WiFiManagementActivity_2.class, LightSchedulesActivity.class};
        String[] sections = {"ShutOffWifi", "LightConfig"};
        for (int i = 0; i < screens.length; i++) {
            String section = sections[i];
            // Brought back online each round, since the round before leaves the lamp off line.
            Stubs.setOnline(LAMP, true);
            Activity screen = Robolectric.setupActivity(screens[i].asSubclass(Activity.class));
            settle();
            ListView lv = screen.findViewById(R.id.lv);
            editTimer(screen, () -> screen.findViewById(R.id.btn_add_timer).performClick(), 1, 0, 5, 0, null);
            until(() -> lv.getAdapter().getCount() == 1 && schedule(section) != null);
            // Off line, the lamp cannot take the switch: the service answers Error 1009.
            Stubs.setOnline(LAMP, false);
            row(lv, 0).findViewById(R.id.ck_switch).performClick();
            settle();
            // The refused switch leaves the schedule at Valid 1 and the row's switch checked.
            assertEquals(1, schedule(section).get("Valid").getAsInt());
            assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.ck_switch)).isChecked());
        }
    }
}
