/*
 * Declares the backend calls for Retrofit. Each one returns an unexecuted Call, Gson serializes
 * its map or request body, and the raw JSON answer comes back as a JsonObject. The account-linking
 * call also needs the Authorization header that RequestRunner.authToken builds.
 */
package app.network.api;

import com.google.gson.JsonObject;
import com.talvolia.network.tl.body.VinliLoginRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The app's backend: sign-in, registration and linking a Vinli account.
 */
public interface BackendApi {

    @POST("v1/login")
    Call<JsonObject> login(@Body Map<String, Object> body);

    @POST("v1/register")
    Call<JsonObject> register(@Body Map<String, Object> body);

    @POST("v1/vinli/login")
    Call<JsonObject> vinliLogin(@Header("Authorization") String authToken, @Body VinliLoginRequest request);
}
