package api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.network2.ApiClientFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

import runnerapi.RunnerApiConfig;

import java.util.concurrent.TimeUnit;

/**
 * Builds the com.pelvivio.runner.dataset endpoints: Jackson bodies, Rx observables, the session's
 * Authorization header, and the base URL of the app's environment setting (AppConfig).
 */
public final class RetrofitFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private RetrofitFactory() {
    }

    public static <T> T create(Class<T> endpoint) {
        RunnerApiConfig config = RunnerApiConfig.getInstance();
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new ApiClientFactory.AuthorizationInterceptor());
        if (config.isTraceLogging()) {
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return new Retrofit.Builder()
                .baseUrl(app.config.AppConfig.current().getMobileBaseUrl())
                .client(client.build())
                .addConverterFactory(JacksonConverterFactory.create(MAPPER))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(endpoint);
    }
}
