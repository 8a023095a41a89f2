package io.norveno;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a register-user response through its task. Unlike the shared
 * NorvenoResponseConverter, each instance carries its own task and preferences.
 */
final class RegisterUserResponseConverter implements IApi_Request.ResponseConverter {

    private final Norveno.RegisterUserTask task;
    private final SharedPreferences preferences;

    private RegisterUserResponseConverter(Norveno.RegisterUserTask task, SharedPreferences preferences) {
        this.task = task;
        this.preferences = preferences;
    }

    public static IApi_Request.ResponseConverter create(Norveno.RegisterUserTask task, SharedPreferences preferences){
        return new RegisterUserResponseConverter(task,preferences);
    }

    @Override
    public Object convert(JSONObject json) throws JSONException {
        return Norveno.RegisterUserTask.convertRegisterResponse(this.task, this.preferences, json);
    }
}
