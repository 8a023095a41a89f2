package io.norveno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;

/** The SDK's popups (messages and surveys), dismissed when the activity that shows them is destroyed. */
final class PW_AlertMessage {

    private static final ArrayList<Dialog> shown = new ArrayList<>();

    private PW_AlertMessage() {
    }

    static void show(Activity activity, IE_Message message) {
        keep(activity, new AlertDialog.Builder(activity).setTitle(message.title).setMessage(message.text)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    /** The answer picked goes back to the server as the event "survey:<id>:<answer>". */
    static void show(Activity activity, final IE_Survey survey, final Norveno norveno) {
        keep(activity, new AlertDialog.Builder(activity).setTitle(survey.question)
                .setItems(survey.answers, (d, i) -> norveno.trackEvent("survey:" + survey.id + ":" + survey.answers[i]))
                .show());
    }

    private static void keep(Activity activity, final Dialog dialog) {
        dialog.setOwnerActivity(activity);
        shown.add(dialog);
        dialog.setOnDismissListener(d -> shown.remove(dialog));
    }

    static void onActivityDestroyed(Activity activity) {
        for (Dialog d : new ArrayList<>(shown)) {
            if (d.getOwnerActivity() == activity) d.dismiss();
        }
    }
}
