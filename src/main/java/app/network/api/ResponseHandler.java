/*
 * Adapts a Retrofit callback to the two-way Handler, and uses the RequestRunner to read the error
 * from an unsuccessful answer.
 */
package app.network.api;

import app.network.ApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a backend answer into success with its body or an ApiError.
 */
public class ResponseHandler<T> implements Callback<T> {

    /**
     * Receives the outcome of one call.
     */
    public interface Handler<T> {
        void onSuccess(T body);

        void onError(ApiError error);
    }

    public final RequestRunner runner;
    public final Handler<T> handler;

    public ResponseHandler(RequestRunner runner, Handler<T> handler) {
        this.runner = runner;
        this.handler = handler;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A body is also required, so a 204 with no body goes to onError with code 204.
        if (response.isSuccessful() && response.body() != null) {
            handler.onSuccess(response.body());
        } else {
            handler.onError(runner.errorOf(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // No answer arrived (the network failed or the answer could not be converted), so the code
        // is 0 and the message is the exception's.
        handler.onError(new ApiError(0, String.valueOf(t.getMessage())));
    }
}
