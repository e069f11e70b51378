/*
 * Robolectric tests drive the Wi-Fi-off service the way Android would: a broadcast reaches the
 * receiver, the service start it requests is captured and built into a controller, and the shadow
 * WifiManager's state is checked afterwards. Every test begins through startBy, which stores the
 * "flg_wifi_off" preference and switches Wi-Fi on, so the tests share that preference file and
 * Wi-Fi state. Broadcasts and Messenger messages are only handled once the main looper is idled,
 * so each send is followed by idle() before asserting.
 */
package com.norledor.auto_wifi_off_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WiFiOffServiceTest {
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The service must read and write this same file and key, or the flag assertions would check a
     * different store.
     */
    private SharedPreferences pref() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** Saves the flag, sends the broadcast as Android does and starts the service that the receiver asked for. */
    private ServiceController<WiFiOffService> startBy(String action, boolean savedFlag) {
        // commit() writes synchronously, so the flag is stored before the service reads it during
        // the broadcast handling below.
        pref().edit().putBoolean("flg_wifi_off", savedFlag).commit();
        // Wi-Fi starts on, so a later off state can only come from the service.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WiFiOffService.class.getName(), started.getComponent().getClassName());
        // Clearing the recorded starts keeps later startBy calls and serviceStaysAlive's restart
        // check from seeing this start again.
        shadowOf(app).clearStartedServices();
        ServiceController<WiFiOffService> controller = Robolectric.buildService(WiFiOffService.class, started).create();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(started, 0, 1));
        return controller;
    }

    private void sendWifiState(int state) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAndUpdateStartTheServiceWhichAppliesTheSavedFlag() {
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            startBy(action, false);
            assertTrue(action, wifi.isWifiEnabled());
            // Repeating with the same action checks that a true flag is applied on each start, not
            // only the first.
            startBy(action, true);
            assertFalse(action, wifi.isWifiEnabled());
        }
    }

    @Test
    public void boundClientSwitchesTheWatchOffAndOn() throws Exception {
        ServiceController<WiFiOffService> controller = startBy(Intent.ACTION_BOOT_COMPLETED, false);
        Messenger client = new Messenger(controller.get().onBind(new Intent(app, WiFiOffService.class)));

        client.send(Message.obtain(null, Constants.CMD_WIFI_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());
        assertTrue(pref().getBoolean("flg_wifi_off", false));

        // An unrecognised code such as 99 must leave the saved flag as it was.
        client.send(Message.obtain(null, 99));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref().getBoolean("flg_wifi_off", false));

        client.send(Message.obtain(null, Constants.CMD_WIFI_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref().getBoolean("flg_wifi_off", true));
        // With the watch off, an ENABLED report must no longer switch Wi-Fi off.
        wifi.setWifiEnabled(true);
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void watchSwitchesWifiOffOnlyWhenEnabled() {
        startBy(Intent.ACTION_BOOT_COMPLETED, true);
        wifi.setWifiEnabled(true);
        // ENABLING is ignored; only the ENABLED state triggers the switch-off.
        sendWifiState(WifiManager.WIFI_STATE_ENABLING);
        assertTrue(wifi.isWifiEnabled());
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void serviceStaysAlive() {
        ServiceController<WiFiOffService> controller = startBy(Intent.ACTION_BOOT_COMPLETED, false);
        assertTrue(controller.get().onUnbind(new Intent()));
        controller.destroy();
        // The test expects destroying the service to request a new start of that same service.
        assertEquals(WiFiOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
