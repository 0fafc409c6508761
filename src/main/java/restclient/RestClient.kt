/*
 * Each call reads the server from the current environment. A service made after switchEnvironment
 * therefore talks to the new server, while services made earlier keep their old base URL.
 */
package restclient

import configuration.PassportClient
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Builds Retrofit services on the server the passport client's current environment names under a key.
 */
object RestClient {

    fun <T> createApi(
        serverKey: String,
        client: PassportClient,
        service: Class<T>,
        traceLogging: Boolean,
        interceptors: List<Interceptor>?,
        converters: List<Converter.Factory>,
        callAdapters: List<CallAdapter.Factory>?
    ): T {
        // Throws IllegalArgumentException when the current environment has no value under the key.
        val server = requireNotNull(client.store.getValue(serverKey)) { "no $serverKey in the environment" }
        val http = OkHttpClient.Builder()
        interceptors?.forEach { http.addInterceptor(it) }
        if (traceLogging) {
            // Added after the caller's interceptors, so the body log shows each request as those
            // interceptors left it.
            http.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        val builder = Retrofit.Builder()
            .baseUrl(if (server.endsWith("/")) server else "$server/")
            .client(http.build())
        converters.forEach { builder.addConverterFactory(it) }
        callAdapters?.forEach { builder.addCallAdapterFactory(it) }
        return builder.build().create(service)
    }
}
