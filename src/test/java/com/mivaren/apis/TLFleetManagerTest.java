/*
 * Exercises the fleet-manager API one feature area per test, each call going through Answer.ask,
 * which hands a listener to the call and returns its result, or Answer.failure, which returns the
 * error code the call answered with. Every test runs between Kit.start, whose returned user id is
 * kept for FleetCloud calls, and Kit.stop, so jobs, identities and groups made in one test are not
 * seen by the next. The helpers job, query and me wrap the create-a-job, read-one-job and
 * read-my-identity steps that most tests share.
 */
package com.mivaren.apis;

import static com.mivaren.apis.Answer.ask;
import static com.mivaren.apis.Answer.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.mivaren.apis.objects.*;

import com.mivaren.internal.FleetCloud;
import com.mivaren.internal.auth.AuthenticationClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TLFleetManagerTest {
    /**
     * Taken from TLKit when the test instance is built, which happens before setUp starts the kit,
     * so the tests use this handle after the kit has started beneath it.
     */
    private final TLFleetManager fm = TLKit.TLFleetManager();
    /**
     * Passed with every date and compared back, which checks that the zone is stored alongside the
     * timestamp.
     */
    private final TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Kept because FleetCloud.giveFleetGroup needs the user to whom the group is given.
     */
    private String user;

    @Before
    public void setUp() {
        user = Kit.start();
    }

    @After
    public void tearDown() {
        Kit.stop();
    }

    /**
     * Creates a job with the same fixed arguments each time and returns the new id, for tests that
     * only need some job to act on.
     */
    private int job() {
        return ask(a -> fm.CreateJob(5, 0, 0, tz, a));
    }

    /**
     * Asks for exactly this one id, page 1 with up to 10 results; an id that is not found leaves
     * the list empty and get(0) throws.
     */
    private TLJob query(int id) {
        ArrayList<TLJob> jobs = ask(a -> fm.QueryJobs(List.of((long) id), 1, 10, a));
        return jobs.get(0);
    }

    private TLIdentityHuman me() {
        // With both filters null, the first entry is the signed-in user's own identity, which
        // later tests use as the owner of comments, attachments and fields.
        ArrayList<TLIdentityHuman> me = ask(a -> fm.QueryMyIdentity(null, null, a));
        return me.get(0);
    }

    @Test
    public void jobs() {
        // 86,400,000 ms is 24 × 60 × 60 × 1000, so the due date is one day ahead.
        long due = System.currentTimeMillis() + 86_400_000;
        int id = ask(a -> fm.CreateJob(5, due, 0, tz, a));
        ask(a -> fm.UpdateJobProgress(id, TLJob.Progress.done, a));
        ask(a -> fm.UpdateJobState(id, TLJob.State.archived, a));
        // Read back after both updates, so the checks below see what was stored rather than what
        // was sent.
        TLJob job = query(id);
        assertEquals(TLJob.Progress.done, job.Progress());
        assertEquals(due, job.DueDate());
        assertEquals(tz, job.DueTimeZone());
        // The only job is done and archived, so the undone count must be 0.
        Integer undone = ask(a -> fm.QueryJobsUndoneCount(a));
        assertEquals(0, (int) undone);
        // This query, kept as active, must come back empty now that the only job is archived.
        ArrayList<TLJob> active = ask(a -> fm.QueryJobs("", true, null, null, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), TLJob.SortBy.createdAt, TLJob.SortOrder.ascending, 1, 10, a));
        assertTrue(active.isEmpty());
        ask(a -> fm.DeleteJob(id, a));
        // The second delete of the same id answers 404, which shows that the first one removed the
        // job.
        assertEquals(404, failure(a -> fm.DeleteJob(id, a)));
    }

    @Test
    public void comments() {
        int job = job(), me = me().Id();
        ask(a -> fm.PostJobComment(job, "On my way", a));
        ArrayList<TLComment> comments = ask(a -> fm.QueryJobComments(job, 1, 10, a));
        assertEquals("On my way", comments.get(0).Body());
        // The comment is on the user's own identity, so its creator id must equal me.
        ask(a -> fm.PostIdentityComment(me, 2, "Careful driver", a));
        ArrayList<TLComment> notes = ask(a -> fm.QueryIdentityComments(me, 2, 1, 10, a));
        assertEquals(me, notes.get(0).CreatorIdentityId());
        // No job with id job + 1000 exists in the fresh store, so querying its comments answers
        // 404.
        assertEquals(404, failure(a -> fm.QueryJobComments(job + 1000, 1, 10, a)));
    }

    @Test
    public void logs() {
        int job = job();
        ask(a -> fm.UpdateJobProgress(job, TLJob.Progress.progressing, a));
        // The Answer is handed straight to the call instead of going through ask, so the test can
        // read pageCount and count beside the result.
        Answer<ArrayList<TLJobLog>> logs = new Answer<>();
        fm.QueryJobLogs(new ArrayList<>(List.of(job)), new ArrayList<>(), 2, 1, logs);
        // The totals below expect two log entries spread over two pages, one entry per page, and
        // the entry on the page fetched here is the progress change.
        assertEquals(TLJob.Progress.progressing, ((TLJobLogProgress) logs.get().get(0)).AfterJobProgress());
        assertEquals(2, logs.pageCount);
        assertEquals(2, logs.count);
    }

    @Test
    public void templates() {
        Answer<ArrayList<TLJobTemplate>> templates = new Answer<>();
        // An empty result still reports one page, not zero.
        fm.QueryJobTemplates(null, null, null, 1, 10, templates);
        assertTrue(templates.get().isEmpty());
        assertEquals(1, templates.pageCount);
    }

    @Test
    public void tasks() {
        int job = job();
        // Tasks are written with numbers 1 to 4 and read back in that order at list indexes 0 to
        // 3.
        ask(a -> fm.UpdateJobTaskText(job, 1, "Note", "Gate code 12", a));
        ask(a -> fm.UpdateJobTaskNumber(job, 2, "Km", 12.5, a));
        ask(a -> fm.UpdateJobTaskBool(job, 3, "Signed", true, a));
        ask(a -> fm.UpdateJobTaskDate(job, 4, "Done at", 1000L, tz, a));
        List<TLJobTask> tasks = query(job).JobTasks();
        assertEquals("Gate code 12", tasks.get(0).TextValue());
        // A delta of 0 demands that 12.5 comes back exactly.
        assertEquals(12.5, tasks.get(1).NumberValue(), 0);
        assertTrue(tasks.get(2).BooleanValue());
        assertEquals(1000L, tasks.get(3).DateValue());
    }

    @Test
    public void links() {
        int job = job(), other = job();
        // Link kind 1 is read back as LinkType.parentOf, with the other job as the object of the
        // link.
        ask(a -> fm.SetJobLink(job, other, "", 1, a));
        TLJobLink link = query(job).Links().get(0);
        assertEquals(other, link.ObjectJob().Id());
        assertEquals(TLJobLink.LinkType.parentOf, link.LinkType());
        // Linking to an id that doesn't exist answers 404.
        assertEquals(404, failure(a -> fm.SetJobLink(job, other + 1000, "", 1, a)));
    }

    @Test
    public void attachments() {
        int job = job(), me = me().Id();
        ArrayList<TLAttachment> files = ask(a -> fm.SetAttachmentJob("photo.jpg", "https://files.local/1", "image/jpeg", job, a));
        assertEquals("photo.jpg", query(job).Attachments().get(0).Title());
        // DeleteAttachmentJob takes a TLId, so one is built from a JSON object whose "id" key
        // holds the job number.
        TLId jobId = new TLId(new JSONObject(Map.of("id", job)), "id");
        // The attachment id comes from the result of SetAttachmentJob, since the store assigns it.
        ask(a -> fm.DeleteAttachmentJob(jobId, files.get(0).Id().IntValue(), a));
        assertTrue(query(job).Attachments().isEmpty());
        ArrayList<TLAttachment> licence = ask(a -> fm.SetAttachmentIdentity("licence.pdf", "https://files.local/2", "application/pdf", me, a));
        // Identity attachments are read back through me(), showing that they hang off the user's
        // identity rather than a job.
        assertEquals("application/pdf", me().Attachments().get(0).ContentType());
    }

    @Test
    public void schedulesAndOverrides() {
        // The 7 given here comes back as the override's OrgId and as the key of CurrentOverrides
        // and CurrentScheduleStates below.
        TLSchedule weekdays = new TLSchedule(7, "Weekdays", true, tz);
        ask(a -> fm.SetSchedule(weekdays, a));
        ArrayList<TLSchedule> expected = ask(a -> fm.QueryExpectedSchedules(a));
        assertEquals("Weekdays", expected.get(0).Label());
        // Compares the whole schedule object, not just the label.
        assertEquals(weekdays, expected.get(0));
        ask(a -> fm.OverrideSchedule(7, "OffDuty", a));
        ArrayList<TLScheduleOverride> overrides = ask(a -> fm.QueryScheduleOverrides(a));
        assertEquals(7, overrides.get(0).OrgId());
        // CurrentOverrides and CurrentScheduleStates are read without a listener and must already
        // show the override just made.
        assertEquals("OffDuty", fm.CurrentOverrides().get(7));
        assertEquals("Overridden", fm.CurrentScheduleStates().get(7));
        ask(a -> fm.ClearScheduleOverride(7, a));
        // Clearing a second time answers 404, since no override is left.
        assertEquals(404, failure(a -> fm.ClearScheduleOverride(7, a)));
    }

    @Test
    public void geofencesAndCollections() throws Exception {
        // A random id as a string lets the fence JSON refer to the collection and the fence query
        // filter on it.
        String collection = UUID.randomUUID().toString();
        ArrayList<TLGeoFenceCollection> made = ask(a -> fm.SetGeoFenceCollection(UUID.fromString(collection), "Journeys", a));
        ArrayList<TLGeoFenceCollection> collections = ask(a -> fm.QueryGeoFenceCollections(1, 10, a));
        assertEquals("Journeys", collections.get(0).Name());
        // The "Trip" type in the JSON is what the Type.trip filter below matches, and the
        // collection id ties the fence to the collection just made.
        TLGeoFence fence = new TLGeoFence(new JSONObject().put("id", "f1").put("name", "Depot")
                .put("geoFenceType", "Trip").put("collection", new JSONObject().put("id", collection)));
        ArrayList<TLGeoFence> saved = ask(a -> fm.SetGeoFences(3, new ArrayList<>(List.of(fence)), a));
        ArrayList<TLGeoFence> fences = ask(a -> fm.QueryGeoFences(List.of(collection), List.of(TLGeoFence.Type.trip),
                new ArrayList<>(), 1, 50, a));
        assertEquals("Depot", fences.get(0).Name());
        // "f2" was never saved, so the single-fence query answers 404.
        assertEquals(404, failure(a -> fm.QueryGeoFence("f2", a)));
    }

    @Test
    public void scores() throws Exception {
        ArrayList<TLDrivingScoreReport> reports = ask(a -> fm.QueryDrivingScoreReports(a));
        assertTrue(reports.isEmpty());
        ArrayList<TLIvmsScorePersonal> personal = ask(a -> fm.QueryIvmsScoresPersonal(1, 10, a));
        assertTrue(personal.isEmpty());
        // The user belongs to no group with code "crew" yet, so the group scores answer 404.
        assertEquals(404, failure(a -> fm.QueryIvmsScoresGroup("crew", a)));
        // Makes the access code "crew" joinable by this user, in org 70, so that JoinGroup can
        // succeed.
        FleetCloud.giveFleetGroup(user, new JSONObject().put("accessCode", "crew").put("orgId", 70));
        ask(a -> fm.JoinGroup("crew", a));
        ArrayList<TLIvmsScoreGroup> group = ask(a -> fm.QueryIvmsScoresGroup("crew", a));
        assertTrue(group.isEmpty());
    }

    @Test
    public void vehicles() {
        TLVehicle van = new TLVehicle(UUID.randomUUID(), "Van", "LightTruck", true, false);
        ask(a -> fm.AddVehicle(van, a));
        // Making the added vehicle current is what marks it Default in the list below.
        ask(a -> fm.SetCurrVehicle(van, a));
        ArrayList<TLVehicle> vehicles = ask(a -> fm.QueryVehicles(a));
        assertTrue(vehicles.get(0).Default());
        // The manual trip's id is what the vehicle gets associated with and the trip is read back
        // by.
        UUID trip = TLKit.ActivityManager().StartManualTrip();
        ask(a -> fm.AssociateVehicleWithTrip(trip, van.Id(), a));
        TLTrip associated = ask(a -> TLKit.ActivityManager().QueryTrip(trip, a));
        assertEquals(van.Id(), associated.VehicleId());
        ask(a -> fm.PostVehicleType(new TLVehicleType("Volvo", "V70", 2015, "en"), a));
        // The lowercase prefix "vol" finds the posted make, so the make search ignores case.
        ArrayList<TLVehicleMake> makes = ask(a -> fm.QueryVehicleMakes("vol", a));
        assertEquals("Volvo", makes.get(0).Make());
        ArrayList<TLVehicleClass> classes = ask(a -> fm.QueryVehicleClasses(a));
        assertTrue(classes.isEmpty());
    }

    @Test
    public void organizationsAndGroups() throws Exception {
        ask(a -> fm.PutMyJobTitle(7, "Driver", a));
        ArrayList<TLOrganization> orgs = ask(a -> fm.QueryOrganizations(a));
        // PutMyJobTitle in org 7 makes org 7 the user's first organization, and the title shows in
        // the identity's first org profile.
        assertEquals(7, orgs.get(0).Id());
        assertEquals("Driver", me().OrgProfiles().get(0).JobTitle());
        ask(a -> fm.LeaveOrg(orgs.get(0), a));
        // Leaving the same organization twice answers 404 the second time.
        assertEquals(404, failure(a -> fm.LeaveOrg(orgs.get(0), a)));
        FleetCloud.giveFleetGroup(user, new JSONObject().put("accessCode", "crew").put("orgId", 70));
        ask(a -> fm.JoinGroup("crew", a));
        ArrayList<TLGroup> groups = ask(a -> fm.QueryGroups(a));
        // The only group joined is the first in the list; leaving it twice answers 404 the second
        // time.
        ask(a -> fm.LeaveGroup(groups.get(0), a));
        assertEquals(404, failure(a -> fm.LeaveGroup(groups.get(0), a)));
    }

    @Test
    public void idsHandedOutBeforeTheTokenNeverEqualTheUsersOwnIdentity() {
        // Stops the kit that setUp started, so it can be started again with an auth client the
        // test controls.
        Kit.stop();
        // A one-element array lets Kit.auth store the client it creates, so the test can deliver
        // the token by hand later.
        AuthenticationClient[] token = {null};
        Kit.init(Kit.auth("user-" + UUID.randomUUID(), token), TLMonitoringMode.UNMONITORED, () -> { }).get();
        // This vehicle identity is created while no token has been delivered yet.
        ArrayList<TLIdentityVehicle> truck = ask(a -> fm.CreateIdentityVehicle(7, "MAN", "TGX", "2020", "B-TL 2", "white",
                "", null, a));
        // The sign-in services number users from 1 across a run: the token names this user the run's second.
        token[0].OnUpdateToken(2, "user", "token");
        assertEquals(2, me().Id());
        // An id handed out before the token must differ from the user id the token then assigns.
        assertNotEquals(truck.get(0).Id(), me().Id());
    }

    @Test
    public void identities() {
        ArrayList<TLIdentityHuman> ada = ask(a -> fm.CreateIdentityHuman("Ada", "Lovelace", "+4930123", "ada@example.com",
                new ArrayList<>(List.of(7)), false, a));
        // "love" in lowercase finds the created identity by part of its last name, within org 7.
        ArrayList<TLIdentityHuman> found = ask(a -> fm.SearchHumanIdentity(new ArrayList<>(List.of(7L)), null, "love",
                null, null, 1, 10, a));
        assertEquals(ada.get(0).Id(), found.get(0).Id());
        ArrayList<TLIdentityVehicle> truck = ask(a -> fm.CreateIdentityVehicle(7, "MAN", "TGX", "2020", "B-TL 1", "white",
                "", null, a));
        // "b-tl" in lowercase finds the plate "B-TL 1", so this search ignores case too.
        ArrayList<TLIdentityVehicle> trucks = ask(a -> fm.SearchVehicleIdentity("b-tl", null, 1, 10, a));
        assertEquals(2020, trucks.get(0).Year());
        fm.SetDefaultIdentityVehicle(truck.get(0), 99);
        // The default set just before is returned when asked at the current time.
        assertEquals(truck.get(0).Id(), fm.GetDefaultIdentityVehicle(System.currentTimeMillis()).Id());

        ask(a -> fm.SetMyIdentityPhone("Work", TLPhone.PhoneType.mobile, "+49301", true, a));
        int address = ask(a -> fm.CreateMyIdentityAddress(0, TLAddress.AddressType._home_, "Main St 1", "", "Berlin",
                "", "10115", "DE", "", a));
        // The address is created as home and updated to work, and the read-back shows the updated
        // type.
        ask(a -> fm.UpdateMyIdentityAddress(address, TLAddress.AddressType._work_, "Main St 2", "", "Berlin", "",
                "10115", "DE", "", a));
        assertEquals(TLPhone.PhoneType.mobile, me().Phones().get(0).PhoneType());
        assertEquals(TLAddress.AddressType._work_, me().Addresses().get(0).AddressType());
        ask(a -> fm.DeleteMyIdentityPhone("Mobile", a));
        ask(a -> fm.DeleteMyIdentityAddress(address, a));
        // Deleting the same address twice answers 404 the second time.
        assertEquals(404, failure(a -> fm.DeleteMyIdentityAddress(address, a)));
    }

    @Test
    public void profileFields() {
        // Field 3 is given the value "XL", and the field query must return it.
        ask(a -> fm.PutIdentityFields(List.of(new TLIdentityField(3, "XL")), a));
        ArrayList<TLIdentityField> fields = ask(a -> fm.QueryIdentityFields(a));
        assertEquals("XL", fields.get(0).Value());
        ArrayList<TLIdentityFieldConfig> configs = ask(a -> fm.QueryIdentityFieldConfigs(a));
        assertTrue(configs.isEmpty());
        ask(a -> fm.SetMyIdentityOrgFieldBool(9, true, a));
        ArrayList<TLOrgField> orgFields = ask(a -> fm.QueryIdentityOrgFieldConfigs(null, null, null, null, null, 1, 10, a));
        // After SetMyIdentityOrgFieldBool(9, true), the first org field with all filters null is a
        // boolean field whose current value is true.
        assertTrue(((TLOrgFieldBoolean) orgFields.get(0)).CurrentValue());
        // An identity id 1000 above the user's own does not exist, so setting its org field
        // answers 404.
        assertEquals(404, failure(a -> fm.SetIdentityOrgFieldText(me().Id() + 1000, 4, "Night shift", a)));
    }

    @Test
    public void personalInfo() {
        ask(a -> fm.UpdateMyIdentity("Grace", "Hopper", null, null, null, null, a));
        long me = me().Id();
        // The map names, per identity id, the fields to return; only the last name is asked for
        // here.
        ArrayList<TLIdentityPersonal> info = ask(a -> fm.QueryPersonalInfo(Map.of(me, List.of("lastName")), a));
        assertEquals("Hopper", info.get(0).LastName());
        assertEquals(404, failure(a -> fm.QueryPersonalInfo(Map.of(me + 1000, List.of("lastName")), a)));
    }

    @Test
    public void directions() {
        // 0.01° of latitude is about 1,112 m (roughly 111.2 km per degree), so the route is
        // checked against 1112 m within 1 m, and its corners are exactly the two points.
        ArrayList<Pair<Double, Double>> waypoints = new ArrayList<>(List.of(new Pair<>(52.0, 13.0), new Pair<>(52.01, 13.0)));
        ArrayList<TLRoute> routes = ask(a -> fm.QueryDirections(waypoints, a));
        assertEquals(1112, routes.get(0).DistanceMeters(), 1);
        assertEquals(new TLPoint(52.01, 13.0), routes.get(0).NorthEast());
        assertEquals(new TLPoint(52.0, 13.0), routes.get(0).SouthWest());
        // A list of a single waypoint is refused with 400.
        assertEquals(400, failure(a -> fm.QueryDirections(new ArrayList<>(waypoints.subList(0, 1)), a)));
    }

    @Test
    public void chatTokenAndContacts() {
        TLChatToken token = ask(a -> fm.QueryChatToken(a));
        // With no chat token on record, the answer is null and not an error.
        assertNull(token);
        ArrayList<TLChatContact> contacts = ask(a -> fm.QueryChatContacts(a));
        assertTrue(contacts.isEmpty());
    }

    @Test
    public void alert() {
        // Only checks that sending the alert answers without an error.
        ask(a -> fm.SendAlert("Android", "1.0", a));
    }

    @Test
    public void fuelTransaction() {
        // No fuel transaction 1 exists in the fresh store, so the query answers 404.
        assertEquals(404, failure(a -> fm.QueryFuelTransaction(1, a)));
    }

    @Test
    public void feeaEvent() {
        // No event 1 exists in the fresh store, so the query answers 404.
        assertEquals(404, failure(a -> fm.QueryFeeaEvent(1, a)));
    }
}
