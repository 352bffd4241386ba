/*
 * Clears the general cache and the livestream cache of the ImageAccess singleton, then asks the
 * JVM to run garbage collection; any exception is logged by its message and swallowed.
 */
package com.zalralor.app_1261;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.Logger;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = LowStorageSpaceBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ImageAccess.getInstance().clearCache(context);
            ImageAccess.getInstance().clearLivestreamCache(context);
            System.gc();
        } catch(Exception e) {
            // The catch keeps a failure from escaping onReceive; if clearCache throws, the
            // livestream cache is left uncleared and gc is skipped.
            Logger.logd(TAG, e.getMessage());
        }
    }
}
