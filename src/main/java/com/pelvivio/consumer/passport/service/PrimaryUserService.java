/*
 * Retrofit interface that fetches the logged-in user's profile with a caller-supplied
 * Authorization header. Its factory builds the service on the passport client of PassportManager's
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
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface PrimaryUserService {

    /**
     * The action is fixed in the path's query string, so only the header value and the
     * continuation vary per call.
     */
    @GET("/api?action=getLoggedInUser")
    @Nullable
    Object loadUserProfile(@Header("Authorization") @NotNull String token,
            @NotNull Continuation<? super MobileResp<PrimaryUser>> continuation);

    final static public PrimaryUserServiceFactory FACTORY = PrimaryUserServiceFactory.INSTANCE;

    public final class PrimaryUserServiceFactory {


        static final PrimaryUserServiceFactory INSTANCE = new PrimaryUserServiceFactory();

        private PrimaryUserServiceFactory(){

        }

        public final PrimaryUserService create(boolean isTraceLogging)
        {
            // Built like the other passport services: the base client comes from PassportManager's
            // environment, which must be initialized, and Scalars precedes Gson so text types are
            // tried before JSON.
            return (PrimaryUserService) RestClient.INSTANCE.createApi("passport_mobile_server",
                    PassportManager.COMPANION.getInstance().getEnv().getPassportClient(), PrimaryUserService.class,
                    isTraceLogging, null,
                    CollectionsKt.listOf(new Converter.Factory[]{ScalarsConverterFactory.create(), GsonConverterFactory.create()}),
                    null);
        }
    }
}
