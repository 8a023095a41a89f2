package com.jalleno.gamification.retrofit;

import com.jalleno.gamification.model.ActionResponse;
import com.jalleno.gamification.model.RegisterBody;
import com.jalleno.gamification.model.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Gamification API (base Gamification.endpoint_gamification).
 */
public interface RetrofitGamificationAPIService {

    /**
     * Code "200" and the player's username as data on success.
     */
    @POST("players")
    Call<Response<String>> registerPlayer(@Body RegisterBody registerBody);

    /**
     * Code "111-RULE_FIRED" and the points and levels gained on success.
     */
    @POST("players/{username}/actions/{rule}")
    Call<Response<ActionResponse>> fireAction(@Path("rule") String ruleAction, @Path("username") String username);
}
