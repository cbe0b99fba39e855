/*
 * Loads the personal info of identities by handing a map of identity ids and private field keys to
 * the PlaceService from the service registry. loadPersonalInfos turns the SDK's results into
 * BWPersonalInfo objects keyed by id. loadPersonalInfo reuses it for a single id and picks that id
 * out of the answer. Lookup failures reach the callback's onError as a message.
 */
package app.fleet;

import android.content.Context;
import android.util.LongSparseArray;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.datamodel.BWPersonalInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the personal info (names) of identities for the screens through the people lookup of
 * registry slot 2, and tells how the profile saves ended.
 */
public class FleetDataManager {

    /**
     * Told how a save ended.
     */
    public interface ResultCallback {
        void onError(String message);

        void onSuccess();
    }

    /**
     * Told the personal info of one identity.
     */
    public interface PersonalInfoCallback {
        void onPersonalInfoLoaded(BWPersonalInfo personalInfo);

        void onError(String message);
    }

    /**
     * Told the personal infos of several identities, by identity id.
     */
    public interface PersonalInfoListCallback {
        void onPersonalInfosLoaded(LongSparseArray<BWPersonalInfo> personalInfoById);

        void onError(String message);
    }

    private final PlaceService placeService;

    public FleetDataManager(Context context) {
        // Looked up once, when the manager is made: the registry's service 2 is cast to
        // PlaceService.
        placeService = (PlaceService) ServiceRegistry.getInstance(context).getService(2);
    }

    /**
     * The personal info of one identity, given by id with the keys of its private fields.
     */
    public void loadPersonalInfo(final long identityId, List<String> keys, final PersonalInfoCallback callback) {
        Map<Long, List<String>> identityKeys = new HashMap<>();
        // A null keys list is sent as an empty one, so the identity is asked for with no private
        // fields.
        identityKeys.put(identityId, keys == null ? Collections.<String>emptyList() : keys);
        loadPersonalInfos(identityKeys, new PersonalInfoListCallback() {
            @Override
            public void onPersonalInfosLoaded(LongSparseArray<BWPersonalInfo> personalInfoById) {
                // The answer may lack the identity asked for; that case becomes an error naming
                // its id, such as "no personal info for 42".
                BWPersonalInfo info = personalInfoById.get(identityId);
                if (info == null) {
                    callback.onError("no personal info for " + identityId);
                } else {
                    callback.onPersonalInfoLoaded(info);
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * The personal infos of the identities, each given by id with the keys of its private fields.
     */
    public void loadPersonalInfos(Map<Long, List<String>> identityKeys, final PersonalInfoListCallback callback) {
        placeService.fetchIdentities(identityKeys, new TLQueryListener<ArrayList<TLIdentityPersonal>>() {
            @Override
            public void Result(ArrayList<TLIdentityPersonal> result) {
                // Keyed by the id each converted info reports, not by the ids asked for; when two
                // results share an id, the later one stays.
                LongSparseArray<BWPersonalInfo> byId = new LongSparseArray<>();
                for (TLIdentityPersonal personal : result) {
                    BWPersonalInfo info = new BWPersonalInfo(personal);
                    byId.put(info.getId(), info);
                }
                // An empty result still counts as success and gives an empty array.
                callback.onPersonalInfosLoaded(byId);
            }

            @Override
            public void OnFail(int errorCode, String message) {
                // Only the message is passed on; the error code is dropped.
                callback.onError(message);
            }
        });
    }
}
