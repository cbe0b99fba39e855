/*
 * Holds the arguments for one of two TLActivityManager dispatches and runs it when the engine
 * executes Do. The constructor chosen decides what first, second and listener hold, and index
 * picks which dispatch Do calls.
 */
package operations;

import android.os.Handler;

import com.mivaren.apis.TLActivityManager;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

import java.util.Date;
import java.util.UUID;

/**
 * A TLActivityManager call with two arguments and a listener: index 5 tags a trip (a UUID, the
 * tag and a completion listener), 6 queries the trip state aggregate between two dates (a query
 * listener).
 */
public final class QueryOperation implements EngineExecutor.OperationVoid {
    private final Object first;
    private final Object second;
    private final Object listener;
    private final Handler handler;
    private final int index;

    /**
     * Pairs with index 6; with index 5 the casts in Do throw ClassCastException.
     */
    public QueryOperation(Date since, Date until, TLQueryListener listener, Handler handler, int index) {
        this.first = since;
        this.second = until;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    /**
     * Pairs with index 5; with index 6 the casts in Do throw ClassCastException.
     */
    public QueryOperation(UUID tripId, String tag, TLCompletionListener listener, Handler handler, int index) {
        this.first = tripId;
        this.second = tag;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        switch (index) {
            case 5:
                TLActivityManager.dispatchTagTrip((UUID) first, (String) second, (TLCompletionListener) listener, handler, engine);
                break;
            case 6:
                TLActivityManager.dispatchTripStateAggregateQuery((Date) first, (Date) second, (TLQueryListener) listener, handler, engine);
                break;
            default:
                // Any index other than 5 or 6 throws when the operation runs, not when it is
                // built.
                throw new IllegalArgumentException("Unknown query operation " + index);
        }
    }
}
