/*
 * Builds and shows dialogs tied to an activity: a progress dialog, a quantity picker and an alert
 * that sends the user to system settings. Each helper shows its dialog immediately. Only the
 * progress dialog is returned, and the caller passes it back to removeProgressDialog to hide it.
 */
package com.jalleno.promoincloud.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.jalleno.R;

public class DialogUtil {
    /**
     * Back can cancel the dialog but a touch outside cannot. If show throws, the error is logged
     * and null is returned, which removeProgressDialog accepts.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            Log.e("ProgressDialog", e.getMessage());
            return null;
        }

        return progressDialog;
    }

    public static void removeProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null)
            progressDialog.hide();
    }

    public static void showNumberPicker(Activity activity, final NumberPicker.OnValueChangeListener changeListener) {
        final Dialog d = new Dialog(activity);
        d.setTitle(activity.getString(R.string.choose_quantity));
        d.setContentView(R.layout.number_picker);
        Button button = d.findViewById(R.id.btn_quantity_set);
        NumberPicker np = d.findViewById(R.id.np_quantity);

        // The quantity range is 1 to 10 without wrapping, so scrolling stops at either end. The
        // listener receives each change as it happens, and the button only closes the dialog.
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(changeListener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Shows an alert whose button opens the system settings and finishes the activity.
     *
     * @param activity
     * @param title
     * @param message
     */
    public static void showDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(R.string.ok_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is started before this activity is finished, so it opens on
                // top as the activity closes.
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.show();
    }
}
