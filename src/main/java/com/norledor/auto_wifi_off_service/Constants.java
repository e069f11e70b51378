/*
 * Compile-time switches, and the two message codes that WiFiOffService's handler reads from
 * msg.what to change the Wi-Fi setting.
 */
package com.norledor.auto_wifi_off_service;

public interface Constants {
    public final static boolean FLG_DISP_AD_ON = true;
    public final static boolean FLG_LOG_ON = false; // logcat output:true , stop:false
    public final static boolean FLG_DEBUG_ON = false;

    public final static int  CMD_WIFI_ON = 0;
    public final static int  CMD_WIFI_OFF = 1;
}
