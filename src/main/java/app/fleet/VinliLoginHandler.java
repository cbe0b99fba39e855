/*
 * On a successful link reply, stores the returned device id in the service, or clears it when the
 * reply has none, and then tells the callback; an error is forwarded unchanged.
 */
package app.fleet;

import app.network.ApiError;
import app.network.api.ResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Keeps the device a Vinli sign-in linked, then tells the callback.
 */
public class VinliLoginHandler implements ResponseHandler.Handler<JsonObject> {

    public final VinliService service;
    public final VinliService.LoginCallback callback;

    public VinliLoginHandler(VinliService service, VinliService.LoginCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JsonObject body) {
        JsonElement device = body.get("deviceId");
        // A missing or JSON-null deviceId clears the stored device instead of keeping the old one;
        // setConnectedDevice is reachable here because both classes share a package.
        service.setConnectedDevice(device == null || device.isJsonNull() ? null : device.getAsString());
        callback.onSuccess();
    }

    @Override
    public void onError(ApiError error) {
        callback.onError(error);
    }
}
