/*
 * Builds the Retrofit client for BackendApi and provides two helpers that calls need: the
 * Authorization header from the stored session, and the conversion of a failed answer into an
 * ApiError. An interceptor points each request at whatever backend URL AppConfig returns at that
 * moment. Callbacks are posted to the main looper, so ResponseHandler always runs on the UI
 * thread.
 */
package app.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.SessionStore;
import app.fleet.AppConfig;
import app.network.ApiError;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs the calls to the app's backend: the API, the signed-in user's token, and the errors the
 * backend answers with. Results arrive on the main thread. Every call goes to the backend URL set
 * at that moment (AppConfig.backendUrl).
 */
public class RequestRunner {

    public final BackendApi api;

    private final Context context;

    public RequestRunner(Context context) {
        // Keeps the application context rather than the caller's, so the runner can outlive the
        // screen that built it.
        this.context = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Only the scheme, host and port are replaced; the path stays the one Retrofit
                    // built from the base URL it read at construction.
                    HttpUrl base = HttpUrl.get(AppConfig.backendUrl(this.context));
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.backendUrl(this.context))
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BackendApi.class);
    }

    /**
     * The Authorization header of the signed-in user; null when nobody is signed in.
     */
    public String authToken() {
        String token = SessionStore.getInstance(context).getToken();
        return token == null ? null : "Bearer " + token;
    }

    /**
     * The error an unsuccessful answer carries: the backend's message
     * ({"error":{"message":...}}) when it gave one, else the HTTP status text.
     */
    public ApiError errorOf(Response<?> response) {
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                // Reading the error body consumes it, so it is read once here; a body that is not
                // JSON, or not a JSON object, throws and leaves the status text in place.
                JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                if (body.has("error") && body.getAsJsonObject("error").has("message")) {
                    message = body.getAsJsonObject("error").get("message").getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            // keeps the status text
        }
        // Example: a 401 whose body is {"error":{"message":"Wrong password"}} gives ApiError(401,
        // "Wrong password"), while a 500 with an empty body keeps its status text.
        return new ApiError(response.code(), message);
    }
}
