/*
 * Long-running service that keeps Wi-Fi switched off while a persisted flag is set. onCreate
 * registers a StartupReceiver for boot, package-replaced and Wi-Fi state broadcasts, loads the
 * flag from the "pref" preferences into the static flg_wifi_off, and creates a Messenger. Bound
 * clients send CMD_WIFI_ON or CMD_WIFI_OFF messages, which RequestHandler applies and saves.
 * onStartCommand enforces the flag on each start, and onDestroy starts the service again.
 */
package com.norledor.auto_wifi_off_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class WiFiOffService extends Service  {
	Context context;
	private Messenger messenger;
	private IntentFilter filter;
	private StartupReceiver startup_receiver;
	private static WifiManager wifi;
    private  static  SharedPreferences pref;
    /**
     * Static so StartupReceiver can read it without a service reference; a fresh process sees
     * false until onCreate restores it.
     */
    public static boolean flg_wifi_off = false;

	@Override
    public void onCreate() {
		Log_output("WiFiOffService", "onCreate()");
		context = getApplicationContext();
		filter = new IntentFilter();
		filter.addAction("android.intent.action.BOOT_COMPLETED"); 
		filter.addAction("android.intent.action.MY_PACKAGE_REPLACED"); 
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); 

		startup_receiver = new StartupReceiver();
		registerReceiver(startup_receiver,filter);

		messenger = new Messenger(new RequestHandler());
		
		pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        flg_wifi_off = pref.getBoolean("flg_wifi_off", false);
        wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

	}
	
	@Override
    public int onStartCommand(Intent in, int flags, int id) {
		Log_output("WiFiOffService", "onStartCommand()");

        if ( flg_wifi_off ){
            if ( wifi.isWifiEnabled() ){
              wifi.setWifiEnabled(false);
            }
        }
		
		// START_STICKY asks the system to recreate the service after it is killed, so the flag
		// keeps being enforced.
		return START_STICKY;
	}
	

	@Override
	public IBinder onBind(Intent in) {
		Log_output("WiFiOffService", "onBind()");
		return(messenger.getBinder());
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Log_output("WiFiOffService", "onUnbind()");
		// Returning true requests onRebind for later clients instead of onBind.
		return true;
	}
	
	
	@Override
	public void onDestroy() { 
		Log_output("WiFiOffService", "onDestroy()"); 
		unregisterReceiver(startup_receiver);
		super.onDestroy();
		// Runs after unregistering, so the new instance registers its own receiver in its
		// onCreate.
		startService(new Intent(this, WiFiOffService.class));
	}

	// Receives WiFi on/off commands from bound clients and persists the setting
	private class RequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case Constants.CMD_WIFI_ON:
                    Log_output("WiFiOffService", "receive WiFi_ON");
					flg_wifi_off = false;
                    // commit() writes synchronously, so the setting is on disk before the handler
                    // returns and is reloaded by a later onCreate.
                    pref.edit().putBoolean("flg_wifi_off", flg_wifi_off).commit();
				break;

                case Constants.CMD_WIFI_OFF:
                    Log_output("WiFiOffService", "receive WiFi_OFF");
                    flg_wifi_off = true;
                    pref.edit().putBoolean("flg_wifi_off", flg_wifi_off).commit();
                    if ( wifi.isWifiEnabled() ){
                        wifi.setWifiEnabled(false);
                    }
              break;
			}
		}
	}
	
	public void Log_output(String tag, String msg) {
		if ( Constants.FLG_LOG_ON ) Log.d(tag, msg);
	}

	
}
