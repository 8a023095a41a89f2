/*
 * Shows the given text as a toast for Android's short or long display time.
 */
package com.jalleno.promoincloud.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
