package app.fleet;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Looks up people for the job screens (registry slot 2).
 */
public interface PlaceService {

    /**
     * The personal info (names) of the identities, each given by id with the keys of its private
     * fields.
     */
    void fetchIdentities(Map<Long, List<String>> identityKeys,
                         TLQueryListener<ArrayList<TLIdentityPersonal>> listener);
}
