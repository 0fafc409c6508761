/*
 * Retrofit interface that posts an AppReq with a caller-supplied Authorization header to load the
 * logged-in user. Its factory builds the service on the passport client of PassportManager's
 * current environment.
 */
package com.pelvivio.consumer.passport.service;

import com.pelvivio.consumer.passport.PassportManager;

import kotlin.coroutines.Continuation;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import restclient.RestClient;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RunnerUserService {

    /**
     * The request body and the header are both required, and the reply is a MobileResp wrapping a
     * MobileUser, delivered through the continuation.
     */
    @POST("/fitness/getLoggedInUser")
    @Nullable
    Object loadUserProfile(@Body @NotNull AppReq req, @Header("Authorization") @NotNull String token,
            @NotNull Continuation<? super MobileResp<MobileUser>> continuation);



    final static public RunnerUserServiceFactory FACTORY = RunnerUserServiceFactory.INSTANCE;

    public final class RunnerUserServiceFactory {

        static final RunnerUserServiceFactory INSTANCE = new RunnerUserServiceFactory();

        private RunnerUserServiceFactory() {

        }

        public final RunnerUserService create(boolean isTraceLogging)
        {
            // Built like the other passport services: the base client comes from PassportManager's
            // environment, which must be initialized first, and Scalars precedes Gson so
            // plain-text types are converted before JSON.
            return (RunnerUserService) RestClient.INSTANCE.createApi("passport_mobile_server",
                    PassportManager.COMPANION.getInstance().getEnv().getPassportClient(), RunnerUserService.class,
                    isTraceLogging, null,
                    CollectionsKt.listOf(new Converter.Factory[]{ScalarsConverterFactory.create(), GsonConverterFactory.create()}),
                    null);
        }
    }
}
