/*
 * Declares Retrofit endpoints whose trailing Continuation parameter makes each a Kotlin suspend
 * call returning Object: one posts an activation and yields the HTTP response, the other posts
 * meter attributes for an id.
 */
package io.unico.internal;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.Response;

/**
 * Activation endpoints.
 */
public interface ActivationApi {
    /**
     * Posts the request as a JSON body; the result is the whole Response, so the caller checks
     * status and body itself.
     */
    @POST("/v3/activations")
    @Headers({
            "Content-Type: application/json",
            "Cache-Control: no-cache"
    })
    Object createActivation(
            @Body ActivationRequest request,
            Continuation<? super Response<ActivationResponse>> $completion);

    /**
     * The id is substituted into the path and the call completes with Unit, so no response body
     * reaches the caller.
     */
    @POST("/v3/activations/meter-attributes/{id}")
    @Headers({
            "Content-Type: application/json",
            "Cache-Control: no-cache"
    })
    Object updateMeterAttributes(
            @Path("id") String id,
            @Body MeterAttributesRequest attributes,
            Continuation<? super Unit> $completion);
}
