/*
 * Broadcast receiver that restarts WiFiOffService after boot or a package update, and turns Wi-Fi
 * back off whenever it reports enabled while the service's shared flag is set.
 */
package com.norledor.auto_wifi_off_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class StartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
 		   context.startService(new Intent(context, WiFiOffService.class));
		
		if("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()))
		   context.startService(new Intent(context, WiFiOffService.class));
		
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// flg_wifi_off is a static set by WiFiOffService, so it stays false until that
			// service's onCreate loads it from preferences.
			if ( WiFiOffService.flg_wifi_off ){
				int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				switch (wifiStatus) {
				
				// Only the enabled state triggers a switch-off; the enabling, disabling, disabled
				// and unknown states fall through.
				case WifiManager.WIFI_STATE_ENABLED:
					
					WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wm.setWifiEnabled(false);
				}
			}
        }

	}
}
