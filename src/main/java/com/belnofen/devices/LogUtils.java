/*
 * Writes debug messages to Android's log, always under the one tag "Belnofen".
 */
package com.belnofen.devices;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Belnofen";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
