/*
 * Robolectric tests that drive the device settings screens end to end: renaming a device, showing
 * and picking its time zone, choosing an electricity plan, saving the electricity account, and the
 * saving report with its charts and shared picture. Every test logs in first, then opens a screen,
 * mostly through open, which writes the serial to Sp under "serinalno" before the activity is set
 * up. Results are checked on the screen's views, on toasts and dialogs recorded by Robolectric's
 * shadows, and on the JSON record that device returns. The helpers drive the plan dialogs, read
 * list rows and WebView URLs, fake a rendered page and measure the shared picture.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.lamp.activity.DeviceInfoActivity;
import com.bradavan.lamp.activity.DeviceTimeZoneActivity;
import com.bradavan.lamp.activity.EditTimeZoneActivity;
import com.bradavan.lamp.activity.ElectricityAccountActivity;
import com.bradavan.lamp.activity.ElectricityPlanActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.SavingActivity;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class SettingsJobsTest extends BaseJob {
    /**
     * Serials of the two devices on the owner's account; the drawer report expects both, LAMP
     * first, joined by a comma.
     */
    private static final String LAMP = "PA2-AAS1-V1-0003";
    private static final String ICAN = "PO1-AAW1-0004";
    /**
     * Base of every report chart URL; the tests add getall or usage48 and the serial.
     */
    private static final String PAGES = "https://api.service.example/report/";

    // Jobs

    @Test
    public void deviceInfoShowsTheSerialAndRenamesTheDevice() {
        logIn(OWNER, OWNER_PASSWORD);
        DeviceInfoActivity info = open(DeviceInfoActivity.class, ICAN);
        EditText name = info.findViewById(R.id.et_device_name);
        assertEquals(ICAN, text(info, R.id.tv_device_sn));
        // The name field is filled only after the screen loads, so wait for it; the expected
        // "0004" is the part of ICAN after its last dash.
        waitUntil(() -> name.length() > 0);
        assertEquals("0004", name.getText().toString());

        // An empty name must be refused with the device_name_null toast.
        name.setText("");
        info.findViewById(R.id.tv_right).performClick();
        assertEquals(info.getString(R.string.device_name_null), ShadowToast.getTextOfLatestToast());

        // The keyboard is shown first so the last assert can check that a successful save hides it
        // again.
        InputMethodManager keyboard = info.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(name, 0);
        name.setText("Power station");
        info.findViewById(R.id.tv_right).performClick();
        // A save finishes the screen; after that the new name must be on the device record and the
        // keyboard hidden.
        waitUntil(info::isFinishing);
        assertEquals("Power station", device(ICAN).get("Name").getAsString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void timeZoneShowsTheDeviceZoneAndPicksAnotherZone() {
        logIn(OWNER, OWNER_PASSWORD);
        DeviceTimeZoneActivity zone = open(DeviceTimeZoneActivity.class, LAMP);
        // The clock text appears only once the device's info has arrived, so wait for it before
        // checking the zone label.
        waitUntil(() -> text(zone, R.id.tv_time).length() > 0);
        assertEquals("GMT+08:00", text(zone, R.id.tv_city));

        // Tapping the row must start EditTimeZoneActivity; Robolectric only records the intent, so
        // the test builds that screen from it.
        zone.findViewById(R.id.rl_item).performClick();
        Intent started = shadowOf(zone).getNextStartedActivity();
        assertEquals(EditTimeZoneActivity.class.getName(), started.getComponent().getClassName());
        EditTimeZoneActivity edit = Robolectric.buildActivity(EditTimeZoneActivity.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.et_search_time_zone)).setText("york");
        ListView zones = edit.findViewById(R.id.lv);
        // Idle the main looper so the search filter has run before the list is counted; "york"
        // must match exactly one zone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, zones.getCount());
        // Picking the row must store the zone ID in Sp under "timeZone" and close the search
        // screen.
        shadowOf(zones).performItemClick(0);
        assertEquals("America/New_York", Sp.getSpInstance().getString("timeZone"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void electricityPlanIsAPlanOfTheChosenCompany() {
        logIn(OWNER, OWNER_PASSWORD);
        ElectricityPlanActivity plan = open(ElectricityPlanActivity.class, LAMP);
        // A device without a plan shows the literal "no plan" once loaded.
        waitUntil(() -> text(plan, R.id.tv_plan).equals("no plan"));

        // choose picks Green Grid in the company dialog, then clickRow picks Solar Saver in the
        // plan dialog that follows; the label then reads "company - plan".
        clickRow(choose(plan, "Green Grid"), "Solar Saver");
        waitUntil(() -> text(plan, R.id.tv_plan).equals("Green Grid - Solar Saver"));
        // Only the plan name is stored on the record, as Info.EPName.
        assertEquals("Solar Saver", device(LAMP).getAsJsonObject("Info").get("EPName").getAsString());
        // A newly opened screen must show the same label, so the choice has to outlast the first
        // screen.
        ElectricityPlanActivity again = open(ElectricityPlanActivity.class, LAMP);
        waitUntil(() -> text(again, R.id.tv_plan).equals("Green Grid - Solar Saver"));
    }

    @Test
    public void electricityAccountIsShownAndSavedWithItsPassword() {
        logIn(OWNER, OWNER_PASSWORD);
        // Seeds the account and password through DeviceNetWork and waits until Info has ECAccount,
        // so the screen opens on known values.
        DeviceNetWork.updateDeviceConfig(LAMP, null, "acct-7781", "meter-pw", 0.0, 0.0, new Handler(Looper.getMainLooper()));
        waitUntil(() -> device(LAMP).getAsJsonObject("Info").has("ECAccount"));

        ElectricityAccountActivity account = open(ElectricityAccountActivity.class, LAMP);
        waitUntil(() -> text(account, R.id.et_user).equals("acct-7781"));
        assertEquals("meter-pw", text(account, R.id.et_password));

        ((EditText) account.findViewById(R.id.et_user)).setText("acct-9902");
        ((EditText) account.findViewById(R.id.et_password)).setText("");
        // A new user with an empty password must give the password_null toast.
        account.findViewById(R.id.tv_right).performClick();
        assertEquals(account.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) account.findViewById(R.id.et_password)).setText("new-pw");
        // A complete save finishes the screen and writes both fields into Info.
        account.findViewById(R.id.tv_right).performClick();
        waitUntil(account::isFinishing);
        JsonObject info = device(LAMP).getAsJsonObject("Info");
        assertEquals("acct-9902", info.get("ECAccount").getAsString());
        assertEquals("new-pw", info.get("ECPassword").getAsString());
    }

    @Test
    public void reportOfOneDeviceShowsItsFiguresAndBothCharts() {
        logIn(OWNER, OWNER_PASSWORD);
        SavingActivity report = open(SavingActivity.class, LAMP);
        // The figures and the second chart arrive separately, so the wait needs both before
        // anything is checked.
        waitUntil(() -> loaded(report, R.id.webview2) != null && text(report, R.id.tv_total_saving).length() > 0);
        assertEquals("4.43", text(report, R.id.tv_total_saving));
        assertEquals("3.84", text(report, R.id.tv_lastmonth));
        assertEquals("0.84", text(report, R.id.tv_lastweek));
        // A one-device report loads two pages: getall with Points=7, and usage48 for the same
        // serial.
        assertEquals(PAGES + "getall?DevSn=" + LAMP + "&Points=7", loaded(report, R.id.webview1));
        assertEquals(PAGES + "usage48?DevSn=" + LAMP, loaded(report, R.id.webview2));
    }

    @Test
    public void reportFromTheDrawerCoversAllTheAccountsDevices() {
        // From the drawer the report covers the account's devices: getall gets both serials, and
        // the per-device usage48 chart is hidden and never loaded.
        SavingActivity report = reportFromTheDrawer(OWNER, OWNER_PASSWORD);
        waitUntil(() -> loaded(report, R.id.webview1) != null);
        assertEquals("78.24", text(report, R.id.tv_total_saving));
        assertEquals("68.34", text(report, R.id.tv_lastmonth));
        assertEquals("17.37", text(report, R.id.tv_lastweek));
        assertEquals(PAGES + "getall?DevSn=" + LAMP + "," + ICAN + "&Points=7", loaded(report, R.id.webview1));
        assertEquals(View.GONE, report.findViewById(R.id.webview2).getVisibility());
        assertNull(loaded(report, R.id.webview2));
    }

    @Test
    public void shareStacksTheReportIntoOnePictureForTheChooser() {
        logIn(OWNER, OWNER_PASSWORD);
        SavingActivity report = open(SavingActivity.class, LAMP);
        waitUntil(() -> loaded(report, R.id.webview1) != null && loaded(report, R.id.webview2) != null);
        // Fakes rendered pages of 300 and 200 pixels, since Robolectric's WebView draws nothing to
        // measure.
        rendered(report.findViewById(R.id.webview1), 300);
        rendered(report.findViewById(R.id.webview2), 200);

        // The share button must first ask for WRITE_EXTERNAL_STORAGE; Robolectric shows no prompt,
        // so the grant is given and reported back by hand.
        report.findViewById(R.id.iv_right).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.onRequestPermissionsResult(shadowOf(report).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The picture stacks the summary and both charts with 20 pixels after each: for a summary
        // of 100 that is 100 + 20 + 300 + 20 + 200 + 20 = 660.
        int summary = report.findViewById(R.id.rl_total_saving).getHeight();
        assertEquals(summary + 20 + 300 + 20 + 200 + 20, sharedPictureHeight(report));
    }

    // Rules

    @Test
    public void timeZoneTextIsTheDevicesClockPaddedAndItsDate() {
        logIn(OWNER, OWNER_PASSWORD);
        // The UTC+8 time is taken before and after the screen loads, so a minute that turns over
        // during the wait still matches one of them.
        ZonedDateTime before = ZonedDateTime.now(ZoneOffset.ofHours(8));
        DeviceTimeZoneActivity zone = open(DeviceTimeZoneActivity.class, LAMP);
        waitUntil(() -> text(zone, R.id.tv_time).length() > 0);
        ZonedDateTime after = ZonedDateTime.now(ZoneOffset.ofHours(8));
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm");
        String shown = text(zone, R.id.tv_time);
        // The clock must be zero-padded HH:mm, for example 09:05.
        assertTrue(shown, shown.equals(before.format(clock)) || shown.equals(after.format(clock)));
        // The date line is MM-dd, a space, then one word without spaces; the word itself is not
        // checked.
        assertTrue(text(zone, R.id.tv_month_and_week).matches(
                "(" + before.format(DateTimeFormatter.ofPattern("MM-dd")) + "|"
                        + after.format(DateTimeFormatter.ofPattern("MM-dd")) + ") \\S+"));
    }

    @Test
    public void timeZoneIsThePhonesOwnWhenNoDeviceInfoArrives() {
        logIn(OWNER, OWNER_PASSWORD);
        // The requests never leave the phone.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(request -> { }));
        try {
            DeviceTimeZoneActivity zone = open(DeviceTimeZoneActivity.class, LAMP);
            // With no device info the clock is still empty after 4 seconds and is filled from the
            // phone's default zone by 5 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals("", text(zone, R.id.tv_time));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(TimeZone.getDefault().getID(), text(zone, R.id.tv_city));
            assertTrue(text(zone, R.id.tv_time).matches("\\d\\d:\\d\\d"));
            assertTrue(text(zone, R.id.tv_month_and_week).matches("\\d\\d-\\d\\d \\S+"));
        } finally {
            // The IO scheduler handler is global, so it must be put back or later tests would have
            // their requests dropped too.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void reportShowsDashesForAnAccountWithNoDevices() {
        // A newly registered account has no devices; its report must show "--" for all three
        // figures.
        register("new@example.com", "new12345");

        SavingActivity report = reportFromTheDrawer("new@example.com", "new12345");
        waitUntil(() -> text(report, R.id.tv_total_saving).length() > 0);
        assertEquals("--", text(report, R.id.tv_total_saving));
        assertEquals("--", text(report, R.id.tv_lastmonth));
        assertEquals("--", text(report, R.id.tv_lastweek));
    }

    @Test
    public void planListHoldsOnlyTheChosenCompanysPlans() {
        logIn(OWNER, OWNER_PASSWORD);
        ElectricityPlanActivity plan = open(ElectricityPlanActivity.class, LAMP);
        waitUntil(() -> text(plan, R.id.tv_plan).equals("no plan"));
        // City Power must list exactly its two plans, in this order.
        ListView plans = choose(plan, "City Power");
        assertEquals(2, plans.getCount());
        assertEquals("Flat Rate", rowText(plans, 0));
        assertEquals("Time of Use", rowText(plans, 1));
        // Closes the plan dialog with its back button so choose can open the company list again.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).performClick();

        // Switching to Green Grid must not leave City Power's plans in the list.
        plans = choose(plan, "Green Grid");
        assertEquals(1, plans.getCount());
        assertEquals("Solar Saver", rowText(plans, 0));
    }

    @Test
    public void shareFromTheAllDevicesReportLeavesOutTheHiddenChart() {
        SavingActivity report = reportFromTheDrawer(OWNER, OWNER_PASSWORD);
        waitUntil(() -> loaded(report, R.id.webview1) != null);
        rendered(report.findViewById(R.id.webview1), 300);
        // With the permission granted before the tap, the tap alone must produce the picture, with
        // no request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.iv_right).performClick();
        int summary = report.findViewById(R.id.rl_total_saving).getHeight();
        // Only the summary and the one shown chart: for a summary of 100 that is 100 + 20 + 300 +
        // 20 = 440.
        assertEquals(summary + 20 + 300 + 20, sharedPictureHeight(report));
    }

    @Test
    public void shareThatCannotWriteItsPictureSaysSo() throws IOException {
        SavingActivity report = reportFromTheDrawer(OWNER, OWNER_PASSWORD);
        waitUntil(() -> loaded(report, R.id.webview1) != null);
        rendered(report.findViewById(R.id.webview1), 300);
        // A file stands where the picture's folder would be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FYJG").createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a plain file in place of the folder, writing the picture fails and the screen must
        // say so with a toast.
        report.findViewById(R.id.iv_right).performClick();
        assertEquals("Saving the picture failed", ShadowToast.getTextOfLatestToast());
    }

    // Helpers

    /** Opens a settings screen as its callers do: the device's serial in Sp "serinalno". */
    private static <T extends Activity> T open(Class<T> screen, String devSn) {
        // The serial is written before setupActivity runs create, start and resume, so the screen
        // can find it from onCreate.
        Sp.getSpInstance().putString("serinalno", devSn);
        return Robolectric.setupActivity(screen);
    }

    /** Logs in, opens the home screen and its drawer's report row. */
    private static SavingActivity reportFromTheDrawer(String email, String password) {
        // The home screen is built from the intent the activity returned by logIn started;
        // Robolectric does not start it itself.
        Intent home = shadowOf(logIn(email, password)).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Row 1 of the drawer menu is the report row; the report is built from the intent
        // MainActivity then started.
        shadowOf((ListView) main.findViewById(R.id.lvMenu)).performItemClick(1);
        return Robolectric.buildActivity(SavingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the company list, waits for the companies and picks one; returns the plan list shown then. */
    private static ListView choose(ElectricityPlanActivity plan, String company) {
        plan.findViewById(R.id.rl_electricity_plan).performClick();
        Dialog companies = ShadowDialog.getLatestDialog();
        ListView list = companies.findViewById(R.id.lv_company);
        // The company list fills in later; the test data holds two companies, so a count of 2
        // means it is complete.
        waitUntil(() -> list.getCount() == 2);
        clickRow(list, company);
        // Picking a company must close its dialog; the plan dialog follows, so the looper runs 300
        // ms before the latest dialog is taken.
        assertFalse(companies.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        return plans.findViewById(R.id.lv_plan);
    }

    private static void clickRow(ListView list, String row) {
        // Idles first so pending adapter changes are in the list before rows are read; a missing
        // row fails the test with its name.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            if (rowText(list, i).equals(row)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view from the adapter, so rows that are not on screen can be read
        // too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv)).getText().toString();
    }

    private static String loaded(Activity a, int webView) {
        // The last URL the WebView was told to load, or null if none; the tests use null as "not
        // loaded yet".
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /** The height of the picture handed to the ACTION_SEND chooser. */
    private static int sharedPictureHeight(Activity report) {
        // Takes the chooser the share started, unwraps its ACTION_SEND intent and reads the
        // picture from the stream URI's path.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds only: decodeFile fills outWidth and outHeight without building the bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        // The picture must be exactly as wide as the summary row.
        assertEquals(report.findViewById(R.id.rl_total_saving).getWidth(), size.outWidth);
        return size.outHeight;
    }

    /**
     * A WebView engine's part once its page has rendered (Robolectric's WebView renders none): the
     * page's height at scale 1, measured and laid out as the view's own.
     */
    private static void rendered(WebView web, int contentHeight) {
        // Keeps the real provider and its view delegate so every call the proxies do not handle is
        // passed on to them.
        WebViewProvider engine = ReflectionHelpers.getField(web, "mProvider");
        WebViewProvider.ViewDelegate view = engine.getViewDelegate();
        // PrivateAccess is an inner class of WebView, so it is made on this instance; it reaches
        // the view's protected setMeasuredDimension and View's own setFrame.
        WebView.PrivateAccess access = web.new PrivateAccess();
        // onMeasure keeps the offered width but forces the height to contentHeight; setFrame goes
        // straight to View so layout keeps that size.
        WebViewProvider.ViewDelegate page = proxy(WebViewProvider.ViewDelegate.class, (p, m, a) -> {
            if (m.getName().equals("onMeasure")) {
                access.setMeasuredDimension(View.MeasureSpec.getSize((int) a[0]), contentHeight);
                return null;
            }
            return m.getName().equals("setFrame")
                    ? access.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]) : m.invoke(view, a);
        });
        // The provider now reports contentHeight, a scale of 1 and the measuring delegate above;
        // height times scale gives the page in pixels, for example 300 * 1 = 300.
        ReflectionHelpers.setField(web, "mProvider", proxy(WebViewProvider.class, (p, m, a) ->
                m.getName().equals("getContentHeight") ? contentHeight : m.getName().equals("getScale") ? 1f
                        : m.getName().equals("getViewDelegate") ? page : m.invoke(engine, a)));
        // Asks for a new layout and runs the looper 100 ms so the view is measured and laid out at
        // its new height before the test goes on.
        web.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // A JDK dynamic proxy implementing only the given interface, with every call sent to the
        // handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
