package app.fleet;

import com.mivaren.apis.listeners.TLCompletionListener;

/**
 * Ends a fleet join: on success reads the organizations again and tells the listener how that
 * ended; a refused join goes to the listener's onError.
 */
public class JoinGroupCallback implements TLCompletionListener {

    public final FleetService fleetService;
    public final FleetService.Listener listener;

    public JoinGroupCallback(FleetService fleetService, FleetService.Listener listener) {
        this.fleetService = fleetService;
        this.listener = listener;
    }

    @Override
    public void OnSuccess() {
        fleetService.refresh(listener);
    }

    @Override
    public void OnFail(int errorCode, String message) {
        listener.onError(message);
    }
}
