/*
 * Drives the add-device flow through real Robolectric screens: logging in, entering a serial,
 * choosing cable or Wi-Fi setup, waiting for the device to come online and landing on the result
 * screens, then checking the device as Stubs reports it. RxJava's computation scheduler is swapped
 * for rxClock, so the screens' timers move only when a test calls tick or advanceTimeBy, while
 * new-thread work runs inline. Screens are opened in order by next, which takes the next started
 * intent, skips permission requests, builds that activity and keeps its controller for
 * closeScreens. The phone's Wi-Fi and location shadows are set before any screen reads them.
 */
package com.bradavan.lamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.lamp.activity.AddDeviceActivity;
import com.bradavan.lamp.activity.EnterDeviceSNActivity;
import com.bradavan.lamp.activity.EthernetCableNetWorkActivity;
import com.bradavan.lamp.activity.IconNetworkConnectionActivity;
import com.bradavan.lamp.activity.MainActivity;
import com.bradavan.lamp.activity.NetworkErrorActivity;
import com.bradavan.lamp.activity.NetworkSuccessActivity;
import com.bradavan.lamp.activity.SeeHelpActivity;
import com.bradavan.lamp.activity.WaitDistributionActivity;
import com.bradavan.lamp.activity.WifiNetworkConnectionActivity;
import com.bradavan.lamp.db.Device;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import stubs.Stubs;

/** Adding a device and putting it on the network, through the screens, against the stand-ins. */
public class AddDeviceJobsTest extends BaseJob {
    /**
     * Its model part, PA2-AAS1-V1, sends the flow to EthernetCableNetWorkActivity, while ICAN's
     * serial leads to IconNetworkConnectionActivity.
     */
    private static final String LAMP = "PA2-AAS1-V1-0001";
    private static final String ICAN = "PO1-AAW1-0002";
    /**
     * onWifi reports this SSID, so the Wi-Fi screen prefills it and the device's WifiConfig is
     * expected to carry it.
     */
    private static final String HOME = "HomeNet";
    private static final String HOME_PASSWORD = "home-pass-1";

    /** RxJava's clock for the screens' timers (the 6 s polls, the 120 s limit, the Wi-Fi tries). */
    private final TestScheduler rxClock = new TestScheduler();
    /**
     * Every controller next builds, so closeScreens can take each one through pause, stop and
     * destroy after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Timers scheduled on computation fire only when rxClock is advanced, and trampoline runs
        // new-thread work synchronously on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Each test starts on HOME with a network location at here(); putsALampOnTheNetworkByCable
        // clears that location to test one that arrives late.
        onWifi(HOME);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here());
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Screens are destroyed while rxClock is still installed, then reset puts RxJava's
            // default schedulers back for the next test.
            c.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
    }

    @Test
    public void addsADeviceByItsSerial() {
        enterSerial(OWNER, OWNER_PASSWORD, LAMP);
        EthernetCableNetWorkActivity cable = next(EthernetCableNetWorkActivity.class);
        // The reply to the submitted serial shows as the code1024 toast, and the cable option
        // starts checked.
        assertEquals(app.getString(R.string.code1024), ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) cable.findViewById(R.id.ck_ethernet_cable)).isChecked());
        // The name becomes "0001", the last segment of "PA2-AAS1-V1-0001", once the add has been
        // handled; Info then holds here()'s 48.85 / 2.35.
        waitUntil(() -> "0001".equals(device(LAMP).get("Name").getAsString()));
        JsonObject lamp = device(LAMP);
        assertEquals(OWNER, lamp.get("Owner").getAsString());
        assertEquals(2.35, lamp.getAsJsonObject("Info").get("Longitude").getAsDouble(), 1e-9);
        assertEquals(48.85, lamp.getAsJsonObject("Info").get("Latitude").getAsDouble(), 1e-9);
        // The local Device table for the owner keeps the serial, with the model being the serial
        // minus its last segment.
        assertTrue(Device.getDeviceByEmail(OWNER).stream()
                .anyMatch(d -> LAMP.equals(d.getDevSn()) && "PA2-AAS1-V1".equals(d.getModel())));
    }

    @Test
    public void putsAnIcanOnWifiBySmartConfigAndShowsItsZigbeeDetails() {
        enterSerial(OWNER, OWNER_PASSWORD, ICAN);
        IconNetworkConnectionActivity wifi = next(IconNetworkConnectionActivity.class);
        homeWifiPassword(wifi);
        next(WaitDistributionActivity.class);
        // Online means the device took the SSID and password typed by homeWifiPassword, which the
        // next two assertions read back.
        waitUntil(() -> device(ICAN).get("Online").getAsBoolean());
        JsonObject config = device(ICAN).getAsJsonObject("Config").getAsJsonObject("WifiConfig");
        assertEquals(HOME, config.get("SSID").getAsString());
        assertEquals(HOME_PASSWORD, config.get("Password").getAsString());
        // One poll of the wait screen sees the device online and starts NetworkSuccessActivity.
        tick();
        NetworkSuccessActivity success = next(NetworkSuccessActivity.class);
        TextView code = success.findViewById(R.id.tv_code);
        // The code is filled in after a reply, so the test waits for non-empty text before
        // comparing.
        waitUntil(() -> code.getText().length() > 0);
        assertEquals("8E2C-41A7-0B3D-92F6", code.getText().toString());
        assertEquals("00:12:4B:00:10:DD:91:F8", ((TextView) success.findViewById(R.id.tv_mac)).getText().toString());
        success.findViewById(R.id.btn_ok).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void putsALampOnTheNetworkByCable() {
        // With no last known location, the cable screen starts without one; simulateLocation later
        // delivers it to listeners, and the wait screen still passes it on.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        enterSerial(OWNER, OWNER_PASSWORD, LAMP);
        EthernetCableNetWorkActivity choice = next(EthernetCableNetWorkActivity.class);
        shadowOf(locationManager()).simulateLocation(here()); // the phone's fix comes late
        choice.findViewById(R.id.btn_next).performClick();
        next(WaitDistributionActivity.class);
        // The wait screen hands the device the phone's location.
        waitUntil(() -> device(LAMP).getAsJsonObject("Info").get("Longitude").getAsDouble() == 2.35
                && device(LAMP).getAsJsonObject("Info").get("Latitude").getAsDouble() == 48.85);
        // A poll while the lamp is offline starts no other screen, because next(MainActivity)
        // would otherwise fail; after setOnline the following poll starts MainActivity.
        tick();
        Stubs.setOnline(LAMP, true); // the person plugs the cable in
        tick();
        next(MainActivity.class);
    }

    @Test
    public void putsALampOnWifiThroughItsAccessPoint() {
        enterSerial(OWNER, OWNER_PASSWORD, LAMP);
        EthernetCableNetWorkActivity choice = next(EthernetCableNetWorkActivity.class);
        // Checking ck_wifi takes the flow from cable to the Wi-Fi path: the password screen, then
        // WifiNetworkConnectionActivity.
        choice.findViewById(R.id.ck_wifi).performClick();
        choice.findViewById(R.id.btn_next).performClick();
        homeWifiPassword(next(IconNetworkConnectionActivity.class));
        next(WifiNetworkConnectionActivity.class);
        // The joining screen learns the lamp's access point name and stores it in App before it
        // starts its timed tries.
        waitUntil(() -> "iCAN-light-0001".equals(App.getInstance().getLightSSID()));
        rxClock.advanceTimeBy(4, TimeUnit.SECONDS); // the phone joins iCAN-light-0001, then sees it joined
        next(WaitDistributionActivity.class);
        waitUntil(() -> device(LAMP).get("Online").getAsBoolean());
        JsonObject config = device(LAMP).getAsJsonObject("Config").getAsJsonObject("WifiConfig");
        assertEquals(HOME, config.get("SSID").getAsString());
        assertEquals(HOME_PASSWORD, config.get("Password").getAsString());
        // Rejoining HOME lets the wait screen's next poll reach the service and finish on
        // MainActivity.
        onWifi(HOME); // the lamp leaves its access point and the phone falls back to home Wi-Fi
        tick();
        next(MainActivity.class);
    }

    @Test
    public void whenTheDeviceStaysAwayTheHelpPageReconnectsAndReconfigures() {
        enterSerial(OWNER, OWNER_PASSWORD, LAMP);
        next(EthernetCableNetWorkActivity.class).findViewById(R.id.btn_next).performClick(); // no cable in
        WaitDistributionActivity waiting = next(WaitDistributionActivity.class);
        // QUERY_COUNT polls with the lamp offline use up the wait screen's tries: it finishes and
        // starts NetworkErrorActivity.
        for (int i = 0; i < WaitDistributionActivity.QUERY_COUNT; i++) {
            tick();
        }
        assertTrue(waiting.isFinishing());
        NetworkErrorActivity error = next(NetworkErrorActivity.class);

        error.findViewById(R.id.btn_see_help).performClick();
        // The reconnect link restarts the wait screen with connect_mode 1, which succeeds once the
        // lamp is online.
        link(next(SeeHelpActivity.class), R.id.tv_tips4, R.string.re_connect_network);
        assertEquals(1, next(WaitDistributionActivity.class).getIntent().getIntExtra("connect_mode", 0));
        Stubs.setOnline(LAMP, true); // now the cable is in
        tick();
        next(MainActivity.class);

        // The error screen is still alive, so its help button is tapped again for the second path:
        // reconfiguring returns to the Wi-Fi screen prefilled with HOME.
        error.findViewById(R.id.btn_see_help).performClick();
        link(next(SeeHelpActivity.class), R.id.tv_tips5, R.string.re_configure_network);
        IconNetworkConnectionActivity wifi = next(IconNetworkConnectionActivity.class);
        assertEquals(HOME, ((TextView) wifi.findViewById(R.id.et_wifi)).getText().toString());
    }

    // ---- the answers the flow branches on ----

    @Test
    public void anUnknownSerialIsRefusedAndAnOwnedOneWaitsForTheOwnersApproval() {
        // An unknown serial gives the device_not_exist toast; the loop drains the started intents,
        // and each must lack a component, so no next screen was started.
        enterSerial(OWNER, OWNER_PASSWORD, "PA2-AAS1-V1-9999");
        waitUntil(() -> app.getString(R.string.device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only permission requests, no next screen
        }

        // A fresh account submitting serial 0003, which OWNER owns, goes back to MainActivity with
        // wait_for_approval, while Granted stays empty.
        register("guest@example.com", "guest123");
        enterSerial("guest@example.com", "guest123", "PA2-AAS1-V1-0003");
        next(MainActivity.class);
        assertEquals(app.getString(R.string.wait_for_approval), ShadowToast.getTextOfLatestToast());
        JsonObject lamp = device("PA2-AAS1-V1-0003");
        assertEquals(OWNER, lamp.get("Owner").getAsString());
        assertEquals(0, lamp.getAsJsonArray("Granted").size());
    }

    @Test
    public void withoutTheLampsAccessPointNameThePhoneJoinsNothing() {
        // Started directly with no light SSID set in App, the joining screen shows its error
        // layout after 2 s of rxClock and adds no configured network.
        WifiNetworkConnectionActivity joining = Robolectric.setupActivity(WifiNetworkConnectionActivity.class);
        rxClock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, joining.findViewById(R.id.sll_connect_error).getVisibility());
        assertEquals(0, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().size());
    }

    // ---- helpers ----

    /** Logs in, opens the add-device screens from MainActivity's add button and submits the serial. */
    private void enterSerial(String email, String password, String serial) {
        // logIn finishes the login screen, which has started MainActivity; next builds it from
        // that intent.
        logIn(email, password);
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.btn_add_device).performClick();
        // The add button may ask for permissions first; allow answers the request so the screen
        // goes on to AddDeviceActivity.
        allow(main);
        AddDeviceActivity add = next(AddDeviceActivity.class);
        add.findViewById(R.id.btn_enter_sn).performClick();
        EnterDeviceSNActivity enter = next(EnterDeviceSNActivity.class);
        allow(enter);
        ((EditText) enter.findViewById(R.id.et_device_sn)).setText(serial);
        enter.findViewById(R.id.btn_submit).performClick();
    }

    private void homeWifiPassword(IconNetworkConnectionActivity wifi) {
        // The prefilled SSID comes from onWifi; the password and the agreement box are set before
        // next is tapped.
        assertEquals(HOME, ((TextView) wifi.findViewById(R.id.et_wifi)).getText().toString());
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText(HOME_PASSWORD);
        ((CheckBox) wifi.findViewById(R.id.ck_agreed)).setChecked(true);
        wifi.findViewById(R.id.btn_next).performClick();
    }

    /** The person allows what the screen last asked for, if it asked. */
    private void allow(Activity screen) {
        // Only the last request is answered; the all-zero grant array means PERMISSION_GRANTED (0)
        // for each permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked == null) {
            return;
        }
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** Taps the underlined words on a line of the help page. */
    private void link(Activity screen, int line, int words) {
        TextView view = screen.findViewById(line);
        Spanned text = (Spanned) view.getText();
        // The span that starts where the words start is clicked; if the words are absent, at is
        // -1, no span matches and nothing is clicked.
        int at = text.toString().indexOf(app.getString(words));
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == at) {
                span.onClick(view);
            }
        }
    }

    /** The phone is on this Wi-Fi network. */
    private void onWifi(String ssid) {
        // WifiManager and ConnectivityManager are both set, so code asking either one sees a
        // connected Wi-Fi network named ssid.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Six seconds pass: WaitDistributionActivity's next poll. */
    private void tick() {
        // DELAY_TIME_WIFI is in milliseconds; idle then runs the main-thread work the fired timers
        // posted.
        rxClock.advanceTimeBy(WaitDistributionActivity.DELAY_TIME_WIFI, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that was started next, as Android would. */
    private <T extends Activity> T next(Class<T> screen) {
        // Component-less intents at the head are permission requests, dropped until a real screen
        // start is queued.
        waitUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                shadowOf(app).getNextStartedActivity(); // a permission request, answered by allow
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, as Android does for a started screen.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location here() {
        // These coordinates are the latitude and longitude the tests expect in the device's Info.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        return here;
    }

    @Test
    public void leavingTheJoiningScreenStopsItsTries() {
        // With the light SSID set, the joining screen begins its tries; after going back and being
        // destroyed, 60 s of rxClock must add no network and start no screen.
        App.getInstance().setLightSSID("iCAN-light-0001");
        ActivityController<WifiNetworkConnectionActivity> joining = Robolectric.buildActivity(WifiNetworkConnectionActivity.class).setup();
        joining.get().findViewById(R.id.tv_left).performClick(); // the person goes back home
        joining.pause().stop().destroy();
        rxClock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
