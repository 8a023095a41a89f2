package io.norveno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The Norveno support SDK: registers the app's user, opens the support screen with the user's
 * messages, shows the messages and surveys a ping brings, and keeps a socket.io connection open while
 * the app is in the foreground.
 */
public class Norveno {

    static final String HOST = "https://support.norveno.example/";
    private static final String TAG = "Norveno";
    private static Norveno instance;

    private final Application _Application;
    final SharedPreferences _Preferences;
    final Handler __Handler = new Handler(Looper.getMainLooper());
    String _AppId;
    WeakReference<Activity> _CurrentActivity;
    Runnable _PendingRunnableForNotDisabledActivity;
    ArrayList _DisabledActivities = new ArrayList();
    ArrayList _Messages = new ArrayList();
    private Socket _Socket;
    private boolean _SocketWanted;
    private Callback _SocketCallback;

    public interface Callback {
        void callback();
    }

    private Norveno(Application application, String appId) {
        _Application = application;
        _AppId = appId;
        _Preferences = application.getSharedPreferences("norveno", Context.MODE_PRIVATE);
        // The support screen lists the messages itself: nothing pending opens on top of it.
        _DisabledActivities.add(NorvenoSupportActivity.class);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        new Thread(NorvenoInitRunnable.create(this)).start();
    }

    /** Once per Application; a later call only changes the app id. */
    public static void configure(Application application, String appId) {
        if (instance != null && instance._Application == application) {
            instance._AppId = appId;
            return;
        }
        if (instance != null) instance.__SOCKET__disconnect();
        instance = new Norveno(application, appId);
    }

    public static Norveno get() {
        return instance;
    }

    public RegisterUserTask registerUser(String email) {
        return new RegisterUserTask(this, email);
    }

    /** Asks the server for the user's messages; the support screen opens with them. */
    public void openSupport(Activity activity) {
        _CurrentActivity = new WeakReference<>(activity);
        _DisabledActivities.removeIf(EnableOnPredicate.create(activity.getClass()));
        IApi_Request.send(this, userPath("messages"), null, NorvenoResponseConverter.create(), ListResponseReceiver.create(this));
    }

    public void setAttributes(JSONObject attributes) {
        new SetAttributesTask(this, attributes).start();
    }

    public void setCompany(String company) {
        new SetCompanyTask(this, company).start();
    }

    public void trackEvent(String eventName) {
        IApi_Request.send(this, userPath("events"), json("event", eventName), NorvenoResponseConverter.create(), TrackEventReceiver.create(this, eventName));
    }

    String userPath(String tail) {
        return "v1/users/" + _Preferences.getString("user_id", "") + "/" + tail;
    }

    /** The current activity when it may show the SDK's screens and popups, else null. */
    Activity shownActivity() {
        Activity a = _CurrentActivity == null ? null : _CurrentActivity.get();
        return a == null || a.isFinishing() || _DisabledActivities.contains(a.getClass()) ? null : a;
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    // --- socket.io: open while the app is in the foreground

    /** onConnected, if any, runs on the main thread once the socket has connected. */
    synchronized void __SOCKET__connect(Callback onConnected) {
        _SocketWanted = true;
        _SocketCallback = onConnected;
        if (_Socket != null) _Socket.connect();
    }

    synchronized void __SOCKET__disconnect() {
        _SocketWanted = false;
        if (_Socket != null) _Socket.disconnect();
    }

    static void initInBackground(Norveno n) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket;
        try {
            socket = IO.socket(HOST, options);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        socket.on(Socket.EVENT_CONNECT, SocketConnectListener.create(n))
                .on(Socket.EVENT_RECONNECT, SocketReconnectListener.create(n))
                .on(Socket.EVENT_RECONNECT_ATTEMPT, SocketConnectRetryListener.create(n));
        synchronized (n) {
            n._Socket = socket;
            if (n._SocketWanted) socket.connect();
        }
    }

    /** Tells the server which app and user this connection belongs to. */
    static void onSocketConnect(Norveno n, Object[] args) {
        Callback c;
        synchronized (n) {
            n._Socket.emit("join", json("app", n._AppId, "user", n._Preferences.getString("user_id", null)));
            c = n._SocketCallback;
            n._SocketCallback = null;
        }
        if (c != null) n.__Handler.post(c::callback);
    }

    /** After a reconnection: a ping fetches what came while the connection was down. */
    static void onSocketReconnect(Norveno n, Object[] args) {
        n.__PING__Start(null, null);
    }

    static void onSocketConnectRetry(Norveno n, Object[] args) {
        Log.d(TAG, "socket reconnection attempt " + (args.length > 0 ? args[0] : ""));
    }

    // --- ping: a message or survey waiting for the user

    void __PING__Start(Callback callback, Callback fallbackCallback) {
        IApi_Request.send(this, userPath("ping"), new JSONObject(), new PingResponseConverter(this),
                PingStartReceiver.create(this, callback, fallbackCallback));
    }

    static void onPingStartResponse(Norveno n, Callback callback, Callback fallbackCallback, int code, Void result) {
        Callback c = code == 200 ? callback : fallbackCallback;
        if (c != null) c.callback();
    }

    // --- list and track-event answers

    /** {"messages": [..]} gives an ArrayList of IE_Message, {"message": {..}} one IE_Message, else null. */
    static Object convertResponse(JSONObject json) throws JSONException {
        if (json.has("messages")) return IU_Utils.toList(json.getJSONArray("messages"), NorvenoMessageFactory.create());
        JSONObject m = json.optJSONObject("message");
        return m == null ? null : new IE_Message(m);
    }

    static void handleListResponse(Norveno n, int code, ArrayList list) {
        if (code != 200) {
            Log.w(TAG, "message list failed: " + code);
        } else if (n.shownActivity() != null) {
            n.__Handler.post(ApplyListRunnable.create(n, list));
        } else {
            n._PendingRunnableForNotDisabledActivity = ApplyPendingListRunnable.create(n, list);
        }
    }

    static void applyList(Norveno n, ArrayList list) {
        n._Messages = list;
        Activity a = n.shownActivity();
        if (a != null) a.startActivity(new Intent(a, NorvenoSupportActivity.class));
    }

    /** Run by the tracker on the resume of an activity that is not disabled. */
    static void applyPendingList(Norveno n, ArrayList list) {
        n._PendingRunnableForNotDisabledActivity = null;
        applyList(n, list);
    }

    static boolean matchesEnableOn(Class activityClass, Class other) {
        return other.isAssignableFrom(activityClass);
    }

    static void onTrackEventResponse(Norveno n, String eventName, int code, IE_Message message) {
        Activity a = n.shownActivity();
        if (code != 200) Log.w(TAG, "event " + eventName + " failed: " + code);
        else if (message != null && a != null) PW_AlertMessage.show(a, message);
    }

    /**
     * The ping's answer: {"message": {..}} and/or {"survey": {..}}. Each is shown on the current
     * activity once its window is up, or kept until an activity that is not disabled resumes.
     */
    static final class PingResponseConverter implements IApi_Request.ResponseConverter {

        final Norveno norveno;

        PingResponseConverter(Norveno norveno) {
            this.norveno = norveno;
        }

        @Override
        public Object convert(JSONObject json) throws JSONException {
            JSONObject message = json.optJSONObject("message");
            if (message != null) norveno.__Handler.post(PingShowMessageRunnable.create(this, message));
            JSONObject survey = json.optJSONObject("survey");
            if (survey != null) norveno.__Handler.post(PingShowSurveyRunnable.create(this, new IE_Survey(survey)));
            return null;
        }

        static void showMessage(PingResponseConverter c, JSONObject message) {
            Activity a = c.norveno.shownActivity();
            if (a != null) a.getWindow().getDecorView().post(PingMessagePopupRunnable.create(c, message));
            else c.norveno._PendingRunnableForNotDisabledActivity = PingPendingMessageRunnable.create(c, message);
        }

        static void showMessagePopup(PingResponseConverter c, JSONObject message) {
            Activity a = c.norveno.shownActivity();
            if (a != null) PW_AlertMessage.show(a, new IE_Message(message));
        }

        static void showPendingMessage(PingResponseConverter c, JSONObject message) {
            c.norveno._PendingRunnableForNotDisabledActivity = null;
            showMessage(c, message);
        }

        static void showSurvey(PingResponseConverter c, IE_Survey survey) {
            Activity a = c.norveno.shownActivity();
            if (a != null) a.getWindow().getDecorView().post(PingSurveyPopupRunnable.create(c, survey));
            else c.norveno._PendingRunnableForNotDisabledActivity = PingPendingSurveyRunnable.create(c, survey);
        }

        /** A survey is not dropped: if its activity went away meanwhile, it waits for the next one. */
        static void showSurveyPopup(PingResponseConverter c, IE_Survey survey) {
            Activity a = c.norveno.shownActivity();
            if (a != null) PW_AlertMessage.show(a, survey, c.norveno);
            else c.norveno._PendingRunnableForNotDisabledActivity = PingPendingSurveyRunnable.create(c, survey);
        }

        static void showPendingSurvey(PingResponseConverter c, IE_Survey survey) {
            c.norveno._PendingRunnableForNotDisabledActivity = null;
            Activity a = c.norveno.shownActivity();
            if (a != null) a.getWindow().getDecorView().post(PingSurveyPopupRunnable.create(c, survey));
        }
    }

    /** Registers the user (by e-mail, for this app id); the success callback runs once the user's session is up. */
    public static final class RegisterUserTask {

        final Norveno norveno;
        final String email;
        String name;
        Callback successCallback;

        RegisterUserTask(Norveno norveno, String email) {
            this.norveno = norveno;
            this.email = email;
        }

        public RegisterUserTask name(String name) {
            this.name = name;
            return this;
        }

        public RegisterUserTask successCallback(Callback successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        public void start() {
            JSONObject body = json("app", norveno._AppId, "email", email, "name", name,
                    "company", norveno._Preferences.getString("company", null));
            IApi_Request.send(norveno, "v1/users", body, RegisterUserResponseConverter.create(this, norveno._Preferences),
                    RegisterUserResponseReceiver.create(this));
        }

        static Object convertRegisterResponse(RegisterUserTask task, SharedPreferences preferences, JSONObject json) throws JSONException {
            preferences.edit().putString("user_id", json.getString("id")).apply();
            return null;
        }

        static void receiveRegisterResponse(RegisterUserTask task, int code, Void result) {
            if (code == 200) new UpdateTask(task.norveno, task.successCallback).start();
            else Log.w(TAG, "registration failed: " + code);
        }
    }

    static final class SetAttributesTask {

        final Norveno norveno;
        final JSONObject attributes;

        SetAttributesTask(Norveno norveno, JSONObject attributes) {
            this.norveno = norveno;
            this.attributes = attributes;
        }

        void start() {
            IApi_Request.send(norveno, norveno.userPath("attributes"), json("attributes", attributes), null,
                    SetAttributesResponseReceiver.create(this));
        }

        /** New attributes may bring a message or survey: the session is updated. */
        static void receiveSetAttributesResponse(SetAttributesTask task, int code, Void result) {
            if (code == 200) new UpdateTask(task.norveno, null).start();
            else Log.w(TAG, "set attributes failed: " + code);
        }
    }

    static final class SetCompanyTask {

        final Norveno norveno;
        final String company;

        SetCompanyTask(Norveno norveno, String company) {
            this.norveno = norveno;
            this.company = company;
        }

        void start() {
            IApi_Request.send(norveno, norveno.userPath("company"), json("company", company), null,
                    SetCompanyResponseReceiver.create(this, norveno._Preferences));
        }

        /** Kept, so that a later registration sends it too. */
        static void receiveSetCompanyResponse(SetCompanyTask task, SharedPreferences preferences, int code, Void result) {
            if (code == 200) preferences.edit().putString("company", task.company).apply();
            else Log.w(TAG, "set company failed: " + code);
        }
    }

    /** Updates the user's session with a ping: its first continuation on success, the second on failure. */
    static final class UpdateTask {

        final Norveno norveno;
        final Callback done;

        UpdateTask(Norveno norveno, Callback done) {
            this.norveno = norveno;
            this.done = done;
        }

        void start() {
            norveno.__PING__Start(UpdateTaskSuccessCallback.create(this), UpdateTaskFailureCallback.create(this));
        }

        static void onUpdateSuccess(UpdateTask task) {
            if (task.done != null) task.done.callback();
        }

        static void onUpdateFailure(UpdateTask task) {
            Log.w(TAG, "session update failed");
        }
    }
}
