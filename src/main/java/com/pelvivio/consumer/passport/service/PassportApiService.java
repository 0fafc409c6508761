/*
 * Retrofit description of the passport token endpoints, plus a factory that builds it against the
 * environment's passport client. Creating the service reads PassportManager's environment, so
 * PassportManager.initialize must have run first or getEnv throws.
 */
package com.pelvivio.consumer.passport.service;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;

import kotlin.coroutines.Continuation;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import restclient.RestClient;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public interface PassportApiService 
{
	final public static PassportApiServiceFactory FACTORY = PassportApiServiceFactory.INSTANCE;

	/**
	 * asyncRefreshToken, exchangeToken and refreshToken all POST to the same path. They differ in
	 * body type and in returning a Call versus suspending.
	 */
	@POST("/rest/auth/v5/tokens")
	@NotNull
	Call<Token> asyncRefreshToken(@Body @NotNull RefreshTokenReq refreshTokenReq);

	@HTTP(method = "DELETE", path = "/rest/auth/v5/tokens", hasBody = true)
	@Nullable
	public Object deleteToken(@Body @NotNull RefreshTokenReq refreshTokenReq, @NotNull Continuation<? super Response<Void>> continuation);

	@POST("/rest/auth/v5/tokens")
	@Nullable
	public Object exchangeToken(@Body @NotNull CreateTokenReq createTokenReq, @NotNull Continuation<? super Token> continuation);

	@POST("/rest/auth/v5/tokens")
	@Nullable
	public Object refreshToken(@Body @NotNull RefreshTokenReq refreshTokenReq, @NotNull Continuation<? super Token> continuation);
	
    public final class PassportApiServiceFactory
    {
    	
        static final PassportApiServiceFactory INSTANCE = new PassportApiServiceFactory();
        
        private PassportApiServiceFactory(){

        }
        
        public final PassportApiService create(boolean isTraceLogging) 
        {
            // Scalars is listed before Gson, and Retrofit picks the first converter that accepts a
            // type. So strings and primitives are handled as plain text and everything else as
            // JSON.
            return (PassportApiService) RestClient.INSTANCE.createApi("passport_mobile_server",
                    PassportManager.COMPANION.getInstance().getEnv().getPassportClient(), PassportApiService.class,
                    isTraceLogging, null,
                    CollectionsKt.listOf(new Converter.Factory[]{ScalarsConverterFactory.create(), GsonConverterFactory.create()}),
                    null);
        }
    }
}
