/*
 * Forwards every request down OkHttp's chain unaltered and returns the response it gets back.
 */
package com.drarevel.mongezpay.Network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        return chain.proceed(chain.request());
    }
}
