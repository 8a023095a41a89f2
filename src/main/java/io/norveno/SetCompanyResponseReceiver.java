/*
 * Forwards each set-company response code to SetCompanyTask.receiveSetCompanyResponse along with
 * the task and the preferences bound at creation, so the handler can write the outcome there.
 */
package io.norveno;

import android.content.SharedPreferences;

final class SetCompanyResponseReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno.SetCompanyTask task;
    private final SharedPreferences preferences;

    private SetCompanyResponseReceiver(Norveno.SetCompanyTask task,SharedPreferences preferences) {
        this.task = task;
        this.preferences = preferences;
    }

    public static IApi_Request.ResponseReceiver create(Norveno.SetCompanyTask task, SharedPreferences preferences){
        return new SetCompanyResponseReceiver(task,preferences);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        // The cast to Void lets only a null result through; any other object throws
        // ClassCastException.
        Norveno.SetCompanyTask.receiveSetCompanyResponse(this.task, this.preferences, responseCode, (Void) result);
    }
}
