package com.jalleno.tokk.retrofit;

/**
 * TOKK authentication API. RetrofitTOKKAuthRepository builds it, but nothing calls it yet, so it
 * declares no requests.
 */
public interface RetrofitTOKKAuthService {
}
