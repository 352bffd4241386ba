/*
 * Reads the airplane-mode setting each time a broadcast arrives. It acts only when that value
 * differs from the last one seen, or on the first broadcast. The new state is sent to the media
 * streamer bound by the home screen if there is one, otherwise to the widget's streamer if that
 * exists.
 */
package com.zalralor.app_1261;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.helpers.Logger;
import com.zalralor.widget.MoroWidgetProvider;

public class ServiceStateBroadcastReceiver extends BroadcastReceiver {
    public final static String TAG = ServiceStateBroadcastReceiver.class.getName();

    /**
     * A static cache shared by all receiver instances. It stays null until the first broadcast, so
     * the first one always forwards.
     */
    public static Boolean airplaneMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An unset setting defaults to 0, which counts as airplane mode off.
            boolean isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            if (airplaneMode == null || isAirplaneMode != airplaneMode) {
                Logger.logi(TAG, "AirplaneMode = " + isAirplaneMode);
                airplaneMode = isAirplaneMode;
                if (AbstractHome.isMediaStreamerBound()) {
                    AbstractHome.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
                } else if (MoroWidgetProvider.getMediaStreamer() != null) {
                    MoroWidgetProvider.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
                }            
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a failure never escapes onReceive.
            Logger.loge(TAG, e.getMessage());
        }
    }
}
