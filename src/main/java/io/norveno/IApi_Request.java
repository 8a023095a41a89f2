package io.norveno;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call to the Norveno server: GET without a body, POST with a JSON body. The converter turns a
 * 2xx JSON answer into the result on the network thread; the receiver gets (HTTP code, result or
 * null) on the main thread, code -1 when no usable answer came.
 */
final class IApi_Request implements Callback {

    interface ResponseReceiver {
        void onResponse(int responseCode, Object result);
    }

    interface ResponseConverter {
        Object convert(JSONObject json) throws JSONException;
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Handler handler;
    private final ResponseConverter converter;
    private final ResponseReceiver receiver;

    private IApi_Request(Handler handler, ResponseConverter converter, ResponseReceiver receiver) {
        this.handler = handler;
        this.converter = converter;
        this.receiver = receiver;
    }

    static void send(Norveno norveno, String path, JSONObject body, ResponseConverter converter, ResponseReceiver receiver) {
        Request.Builder request = new Request.Builder().url(Norveno.HOST + path);
        if (body != null) request.post(RequestBody.create(JSON, body.toString()));
        CLIENT.newCall(request.build()).enqueue(new IApi_Request(norveno.__Handler, converter, receiver));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(-1, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        Object result = null;
        try {
            String body = response.body().string();
            if (response.isSuccessful() && converter != null) result = converter.convert(new JSONObject(body));
        } catch (JSONException e) {
            code = -1;
        }
        deliver(code, result);
    }

    private void deliver(final int code, final Object result) {
        handler.post(() -> receiver.onResponse(code, result));
    }
}
