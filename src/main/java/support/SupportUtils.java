/*
 * Two static helpers. One resolves a time-zone id and fails loudly rather than giving null. The
 * other turns callback-style work into a ListenableFuture, the type ListenableWorker subclasses
 * return.
 */
package support;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.apis.objects.TLTimeZone;

import java.util.TimeZone;

/**
 * Helpers the app's background work and converters share.
 */
public class SupportUtils {

    /**
     * The time zone with the given id ("Europe/Paris", "GMT+02:00").
     *
     * @throws IllegalArgumentException when the id is null, empty or names no known zone
     */
    public static TimeZone timeZoneForId(String id) {
        TimeZone tz = TLTimeZone.ParseTzIfExist(id);
        // A null answer becomes an exception, so callers never receive a null zone.
        if (tz == null) {
            throw new IllegalArgumentException("Unknown time zone id: " + id);
        }
        return tz;
    }

    /**
     * A future that the resolver completes (CallbackToFutureAdapter).
     */
    public static <T> ListenableFuture<T> toFuture(CallbackToFutureAdapter.Resolver<T> resolver) {
        // The resolver runs at once with a Completer; the future completes when the resolver's
        // code calls set, setException or setCancelled on it.
        return CallbackToFutureAdapter.getFuture(resolver);
    }
}
