/*
 * Singleton client for a gamification backend that registers a player and fires rule actions,
 * posting results as events on a shared Otto bus. registerPlayer caches the returned username in
 * the instance, and fireAction then uses it instead of the static USERNAME. Both calls use
 * Retrofit's enqueue, so results arrive later. Only a matching success code posts an event;
 * failures are just logged.
 */
package com.jalleno.gamification;

import android.util.Log;

import com.jalleno.gamification.event.ActionResponseEvent;
import com.jalleno.gamification.event.RegisterPlayerEvent;
import com.jalleno.gamification.model.ActionResponse;
import com.jalleno.gamification.model.RegisterBody;
import com.jalleno.gamification.model.Response;
import com.jalleno.gamification.retrofit.RetrofitGamificationAPIRepository;
import com.squareup.otto.Bus;

import retrofit2.Call;
import retrofit2.Callback;

public class Gamification {

    public static final String endpoint_gamification = "https://gamification.example";

    public static String USERNAME = "demo-player";


    private String mUsername;
    private static Gamification sInstance;
    /**
     * new Bus() uses Otto's main-thread enforcer, so posting must happen on the main thread, where
     * Retrofit delivers Android callbacks.
     */
    private static Bus sBus;

    private Gamification() {
    }

    public static Gamification getInstance() {
        if (sInstance == null) {
            sInstance = new Gamification();
        }
        return sInstance;
    }

    /**
     * The bus that registerPlayer and fireAction post their results on.
     */
    public static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }

    public void registerPlayer(String name, String email, String password) {
        // Once this instance holds a username, the cached name is re-posted with no network call,
        // and the given name, email and password are ignored.
        if (mUsername != null) {
            getBus().post(new RegisterPlayerEvent(mUsername));
        } else {
            RegisterBody body = new RegisterBody();
            body.email = email;
            body.name = name;
            body.password = password;
            Call<Response<String>> backendCall = RetrofitGamificationAPIRepository.getInstance().getAPI().registerPlayer(body);
            backendCall.enqueue(new Callback<Response<String>>() {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                    // Only a body whose code is the string "200" counts. Any other code, or a null
                    // body from an HTTP error status, posts nothing and leaves mUsername null, so
                    // a later call tries again.
                    if(response.body() != null && response.body().getCode().equals("200")){
                        mUsername = response.body().getData();
                        getBus().post(new RegisterPlayerEvent(mUsername));
                    }
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    Log.d("Gamification", t.getMessage());
                }
            });
        }
    }

    public void fireAction(String ruleAction) {
        // Fires for the player that registerPlayer registered, else for the static USERNAME.
        Call<Response<ActionResponse>> backendCall = RetrofitGamificationAPIRepository.getInstance().getAPI().fireAction(ruleAction, mUsername != null ? mUsername : USERNAME);
        backendCall.enqueue(new Callback<Response<ActionResponse>>() {
            @Override
            public void onResponse(Call<Response<ActionResponse>> call, retrofit2.Response<Response<ActionResponse>> response) {
                // Only the code "111-RULE_FIRED" produces an event; any other code is dropped
                // without logging.
                if (response.body() != null && response.body().getCode().equals("111-RULE_FIRED")) {
                    getBus().post(new ActionResponseEvent(response.body().getData()));
                }
            }

            @Override
            public void onFailure(Call<Response<ActionResponse>> call, Throwable t) {
                Log.d("Gamification", t.getMessage());
            }
        });
    }
}
