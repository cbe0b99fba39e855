/*
 * Reuses the job-title adapter unchanged: success and failure reach the callback the same way, and
 * the SDK's error code is dropped.
 */
package app.fleet;

/**
 * Tells the profile's callback how saving an organization field through the SDK ended, as for a
 * job title.
 */
public class OrgFieldResultAdapter extends JobTitleResultAdapter {

    public OrgFieldResultAdapter(FleetDataManager dataManager, FleetDataManager.ResultCallback callback) {
        super(dataManager, callback);
    }
}
