/*
 * Wraps a server job record (TLJob) in an app-side model that screens read from. The TLJob
 * constructor copies each scalar value and wraps the nested API objects (people, vehicle, tags,
 * tasks, addresses, attachments, links) in BW types. Display helpers turn enums and timestamps
 * into localized strings, and each date is shown in its own time zone by shifting the instant and
 * then formatting it as UTC. Permission checks compare the signed-in user id from SessionStore
 * against the assignees, the creator and the customer, so their answers depend on who is logged in
 * at call time. Setters and the attachment add and remove methods change the model in place, and
 * the copy constructor shares its lists and identity objects with the source.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.core.SessionStore;
import com.mivaren.apis.objects.TLAddress;
import com.mivaren.apis.objects.TLAttachment;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLink;
import com.mivaren.apis.objects.TLJobTask;
import com.mivaren.apis.objects.TLTag;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTelematicsEventType;
import com.mivaren.apis.objects.TLTriggerEvent;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BWJob {

    private static final String TAG = BWJob.class.getSimpleName();

    // pagination page; a job built from a Job starts at -1
    private int page;

    /**
     * Kept in the order the API returned them. isAssignee scans this list on each permission
     * check, and getAssigneesSecureIds turns it into a map.
     */
    private List<BWHumanIdentity> assignees;
    private long createdTimeStamp;
    /**
     * Creator and customer are matched against the signed-in user by id only, in isCreator and
     * isCustomer.
     */
    private BWHumanIdentity creatorIdentity;
    private BWHumanIdentity customerIdentity;
    private String description;
    private BWHumanIdentity dispatcherIdentity;
    private long dueTimeStamp;
    /**
     * This and the other TimeZone fields may be null. In that case the matching date-string method
     * formats with the device's default zone instead.
     */
    private TimeZone dueTimeZone;
    private long endTimeStamp;
    private TimeZone endTimeZone;
    /**
     * A vehicle id of 0 is what isVehicleMissing and canEditEntity test for, so 0 stands for "no
     * vehicle set" in this class.
     */
    private BWVehicleIdentity entityIdentity;
    private int id;
    private boolean hasCustomer;
    private boolean hasEntity;
    private boolean isOffsite;
    private boolean isSchedulable;
    private boolean isLockedForAssigneeOnDone;
    /**
     * Read by isLockedForAssignee, and takes effect only once progress is done and the user is an
     * assignee.
     */
    private boolean isReadableByCustomer;
    private boolean isSystemAutoUpdate;
    private boolean isVehicleRequired;
    private boolean isWritableByCustomer;
    /**
     * getNextProgress and getPreviousProgress step from this value by its enum ordinal.
     * setProgress is the only way to change it after construction.
     */
    private TLJob.Progress progress;
    private TLJob.Priority priority;
    private int jobTemplateId;
    private TLTelematicsEvent telematicsEvent;
    private TLTriggerEvent triggerEvent;
    private int order;
    private int orgId;
    private String orgName;
    private double price;
    private String priceCurrencyId;
    private long startTimeStamp;
    private TimeZone startTimeZone;
    private int timeEstimateMinutes;
    private String title;
    /**
     * Can be empty from the server. getShortTitle then derives it from the title and writes it
     * back here.
     */
    private String shortTitle;
    private TLJob.Type type;
    private long updatedDate;
    private String url;
    /**
     * Both color fields are parsed with Color.parseColor each time they are read. Text it rejects
     * falls back to a resource color, so a bad value never reaches the caller.
     */
    private String jobFontColor;
    private String jobBackgroundColor;
    /**
     * Gates hasDateEstimate. The estimate timestamps below are ignored there unless this is true.
     */
    private boolean hasTimeEstimate;
    private long startTimeStampEstimate;
    private TimeZone startTimeZoneEstimate;
    private long endTimeStampEstimate;
    private TimeZone endTimeZoneEstimate;
    private boolean hasJourneyCreator;
    private String geoFenceCollectionId;
    private String geoFenceId;

    private List<BWTag> tags;
    private List<BWJobTask> tasks;
    private List<BWAddress> addresses;
    private List<BWAttachment> attachments;
    /**
     * Sorted once in the TLJob constructor. getLinksOfType filters it without reordering, so its
     * results keep that sort.
     */
    private List<BWJobLink> links;


    /**
     * return a string description of the given Hierarchy
     * @param context - a context to access resources
     * @param hierarchy - the given Hierarchy to return a string description of
     * @return a string description of the given Hierarchy
     */
    public static String getHierarchyString(Context context, TLJob.Hierarchy hierarchy) {
        String hierarchyString = "";
        // Switching on a null enum throws NullPointerException. A constant with no case here
        // leaves the result as the empty string.
        switch (hierarchy) {
            case main:
                hierarchyString = context.getString(R.string.hierarchy_main);
                break;
            case sub:
                hierarchyString = context.getString(R.string.hierarchy_sub);
                break;
        }
        return hierarchyString;
    }

    /**
     * Maps each priority to its localized label, or to the empty string for a constant with no
     * case. A null priority throws NullPointerException at the switch.
     */
    public static String getPriorityString(Context context, TLJob.Priority priority) {
        String priorityString = "";
        switch (priority) {
            case low:
                priorityString = context.getString(R.string.low);
                break;
            case medium:
                priorityString = context.getString(R.string.medium);
                break;
            case high:
                priorityString = context.getString(R.string.high);
                break;
        }
        return priorityString;
    }

    /**
     * Used by getNextProgressString and getPreviousProgressString to label the neighbouring
     * states. Unmatched constants give the empty string.
     */
    public static String getProgressString(Context context, TLJob.Progress progress) {
        String progressString = "";
        switch (progress) {
            case backlog:
                progressString = context.getString(R.string.backlog);
                break;
            case ready:
                progressString = context.getString(R.string.ready);
                break;
            case progressing:
                progressString = context.getString(R.string.in_progress);
                break;
            case done:
                progressString = context.getString(R.string.done);
                break;
        }
        return progressString;
    }

    /**
     * Same pattern as the helpers above: two cases map to resource strings, anything else gives
     * the empty string.
     */
    public static String getUpdateString(Context context, TLJob.Update update) {
        String updateString = "";
        switch (update) {
            case user:
                updateString = context.getString(R.string.update_user);
                break;
            case system:
                updateString = context.getString(R.string.update_auto);
                break;
        }
        return updateString;
    }

    /**
     * Leaves every field at its Java default: null lists, 0 ids, page 0. Within this class only
     * testJob calls it, and testJob fills the lists that other methods iterate.
     */
    private BWJob() {

    }

    // copy constructor
    public BWJob(BWJob copy) {
        // Only references are copied. The lists, identity objects, time zones and events are the
        // same instances as in the source, so changing one of them through either object shows in
        // both.
        page = copy.page;
        assignees = copy.assignees;
        createdTimeStamp = copy.createdTimeStamp;
        creatorIdentity = copy.creatorIdentity;
        customerIdentity = copy.customerIdentity;
        description = copy.description;
        dispatcherIdentity = copy.dispatcherIdentity;
        dueTimeStamp = copy.dueTimeStamp;
        dueTimeZone = copy.dueTimeZone;
        endTimeStamp = copy.endTimeStamp;
        endTimeZone = copy.endTimeZone;
        entityIdentity = copy.entityIdentity;
        id = copy.id;
        hasCustomer = copy.hasCustomer;
        hasEntity = copy.hasEntity;
        isOffsite = copy.isOffsite;
        isSchedulable = copy.isSchedulable;
        isLockedForAssigneeOnDone = copy.isLockedForAssigneeOnDone;
        isReadableByCustomer = copy.isReadableByCustomer;
        isSystemAutoUpdate = copy.isSystemAutoUpdate;
        isVehicleRequired = copy.isVehicleRequired;
        isWritableByCustomer = copy.isWritableByCustomer;
        progress = copy.progress;
        priority = copy.priority;
        jobTemplateId = copy.jobTemplateId;
        telematicsEvent = copy.telematicsEvent;
        triggerEvent = copy.triggerEvent;
        order = copy.order;
        orgId = copy.orgId;
        orgName = copy.orgName;
        price = copy.price;
        priceCurrencyId = copy.priceCurrencyId;
        startTimeStamp = copy.startTimeStamp;
        startTimeZone = copy.startTimeZone;
        timeEstimateMinutes = copy.timeEstimateMinutes;
        title = copy.title;
        shortTitle = copy.shortTitle;
        type = copy.type;
        updatedDate = copy.updatedDate;
        url = copy.url;
        jobFontColor = copy.jobFontColor;
        jobBackgroundColor = copy.jobBackgroundColor;
        hasTimeEstimate = copy.hasTimeEstimate;
        startTimeStampEstimate = copy.startTimeStampEstimate;
        startTimeZoneEstimate = copy.startTimeZoneEstimate;
        endTimeStampEstimate = copy.endTimeStampEstimate;
        endTimeZoneEstimate = copy.endTimeZoneEstimate;
        hasJourneyCreator = copy.hasJourneyCreator;
        geoFenceCollectionId = copy.geoFenceCollectionId;
        geoFenceId = copy.geoFenceId;

        // Because the lists are shared, addAttachment and removeAttachment on either job change
        // the attachments the other one sees, as long as the list was already non-null.
        tags = copy.tags;
        tasks = copy.tasks;
        addresses = copy.addresses;
        attachments = copy.attachments;
        links = copy.links;
    }

    /**
     * page starts at -1 so the caller can set it through setPage. Every list field ends up
     * non-null here, even when the API returns no items.
     */
    public BWJob(TLJob job) {
        page = -1;

        // Each API identity is wrapped in its own BWHumanIdentity, and the API order is kept.
        assignees = new ArrayList<>();
        for (TLIdentityHuman it : job.Assignees()) {
            assignees.add(new BWHumanIdentity(it));
        }

        createdTimeStamp = job.CreatedDate();
        creatorIdentity = new BWHumanIdentity(job.CreatorIdentity());
        customerIdentity = new BWHumanIdentity(job.CustomerIdentity());
        description = job.Description();
        dispatcherIdentity = new BWHumanIdentity(job.DispatcherIdentity());
        dueTimeStamp = job.DueDate();
        dueTimeZone = job.DueTimeZone();
        endTimeStamp = job.EndDate();
        endTimeZone = job.EndTimeZone();
        // The vehicle wrapper also receives the job's org id, read from the same TLJob.
        entityIdentity = new BWVehicleIdentity(job.EntityIdentity(), job.OrgId());
        // id is set here, before the link loop below, because each BWJobLink is built with this
        // job's id. Moving this line after that loop would give every link a 0 job id.
        id = job.Id();
        hasCustomer = job.HasCustomer();
        hasEntity = job.HasEntity();
        isOffsite = job.IsOffsite();
        isSchedulable = job.IsSchedulable();
        isLockedForAssigneeOnDone = job.IsLockedForAssigneeOnDone();
        isReadableByCustomer = job.IsReadableByCustomer();
        isSystemAutoUpdate = job.IsSystemAutoUpdate();
        isVehicleRequired = job.IsVehicleRequired();
        isWritableByCustomer = job.IsWritableByCustomer();
        progress = job.Progress();
        priority = job.Priority();
        jobTemplateId = job.JobTemplateId();
        telematicsEvent = job.JobTelematicsEvent();
        triggerEvent = job.JobTriggerEvent();
        order = job.Order();
        orgId = job.OrgId();
        orgName = job.OrgName();
        price = job.Price();
        priceCurrencyId = job.PriceCurrencyId();
        startTimeStamp = job.StartDate();
        startTimeZone = job.StartTimeZone();
        timeEstimateMinutes = job.TimeEstimateMinutes();
        title = job.Title();
        shortTitle = job.ShortTitle();
        type = job.Type();
        updatedDate = job.UpdatedDate();
        url = job.getUrl();
        jobFontColor = job.JobFontColor();
        jobBackgroundColor = job.JobBackgroundColor();
        hasTimeEstimate = job.HasTimeEstimate();
        startTimeStampEstimate = job.StartTimeEstimate();
        startTimeZoneEstimate = job.StartTimeZoneEstimate();
        endTimeStampEstimate = job.EndTimeEstimate();
        endTimeZoneEstimate = job.EndTimeZoneEstimate();
        hasJourneyCreator = job.HasJourneyCreator();
        geoFenceCollectionId = job.GeoFenceCollectionID();
        geoFenceId = job.GeoFenceID();

        tags = new ArrayList<>();
        for (TLTag it : job.Tags()) {
            tags.add(new BWTag(it));
        }
        
        // Tasks go through the BWJobTask.newInstance factory, while the other nested types use
        // plain constructors.
        tasks = new ArrayList<>();
        for (TLJobTask it : job.JobTasks()) {
            tasks.add(BWJobTask.newInstance(it));
        }

        addresses = new ArrayList<>();
        for (TLAddress it : job.Addresses()) {
            addresses.add(new BWAddress(it));
        }

        attachments = new ArrayList<>();
        for (TLAttachment it : job.Attachments()) {
            attachments.add(new BWAttachment(it));
        }

        links = new ArrayList<>();
        for (TLJobLink it : job.Links()) {
            // Each link is tied to this job's id, which was already assigned from job.Id() above.
            links.add(new BWJobLink(id, it));
        }
        // Uses BWJobLink's own natural ordering, which requires BWJobLink to be Comparable.
        // getLinks and getLinksOfType return items in this order.
        Collections.sort(links);
    }

    /**
     * Creates the list on first use for an instance whose attachments field is null. Otherwise the
     * attachment is appended to the existing list, which may be shared with a copy.
     */
    public void addAttachment(BWAttachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(attachment);
    }

    /**
     * Because && binds tighter than ||, this reads as (assignee and not locked) or (customer and
     * the customer-writable flag). For example, a customer who is not an assignee can write only
     * if isWritableByCustomer is true.
     */
    private boolean isWritable(Context context) {
        return (this.isAssignee(context) && !this.isLockedForAssignee(context)) ||
                this.isCustomer(context) && this.isWritableByCustomer;
    }

    /**
     * All three conditions must hold. A creator who is not also an assignee cannot delete, and
     * once the assignee lock applies after done, even the creator-assignee is refused.
     */
    public boolean canDelete(Context context) {
        return this.isCreator(context) && this.isAssignee(context) && !this.isLockedForAssignee(context);
    }

    public boolean canEditAttachments(Context context) {
        return true;
    }

    public boolean canEditComments(Context context) {
        return true;
    }

    public boolean canEditDates(Context context) {
        return this.isWritable(context);
    }

    /**
     * Needs a job that has an entity, an unlocked assignee, and then either the creator or an
     * unset vehicle (id 0). A non-creator assignee can pick a vehicle once, but cannot change one
     * that is already set.
     */
    public boolean canEditEntity(Context context) {
        return this.hasEntity
            && this.isAssignee(context)
            && !this.isLockedForAssignee(context)
            && (this.isCreator(context) || this.entityIdentity.getId() == 0);
    }

    public boolean canEditLinkedJobs(Context context) {
        return true;
    }

    public boolean canEditProgress(Context context) {
        return this.isWritable(context);
    }

    public boolean canEditTasks(Context context) {
        return this.isWritable(context);
    }


    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWHumanIdentity> getAssignees() {
        return assignees;
    }

    /**
     * Keys are assignee ids widened to long. If two assignees share an id, the later one in the
     * list overwrites the earlier entry.
     */
    public Map<Long, List<String>> getAssigneesSecureIds() {
        Map<Long, List<String>> assigneesSecureIds = new HashMap<>();
        for (BWHumanIdentity assignee : assignees) {
            assigneesSecureIds.put((long) assignee.getId(), assignee.getPrivateKeys());
        }
        return assigneesSecureIds;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public BWHumanIdentity getCreatorIdentity() {
        return creatorIdentity;
    }

    public BWHumanIdentity getCustomerIdentity() {
        return customerIdentity;
    }

    public String getDescription() {
        return description;
    }

    public BWHumanIdentity getDispatcherIdentity() {
        return dispatcherIdentity;
    }

    /**
     * A timestamp of 0 means no due date and shows the N/A text. Otherwise the instant is shifted
     * by the zone's offset at that moment and formatted as UTC, so the clock time of the job's
     * zone appears. For example, noon UTC in a zone at -5h becomes an instant 18,000,000 ms
     * earlier, which prints as 07:00.
     */
    public String getDueDateString(Context context) {
        if (dueTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        // A null job zone falls back to the device's default zone.
        TimeZone tz = dueTimeZone != null ? dueTimeZone : TimeZone.getDefault();

        // shift the timestamp into the job's time zone and format it as UTC
        long adjustedTime = dueTimeStamp + tz.getOffset(dueTimeStamp);

        // Passing "UTC" as the zone makes the formatter apply no further shift. Start and end are
        // the same instant, so a single date and time is printed, with a numeric date and the
        // year.
        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE,
                "UTC")
                .toString();
    }

    public long getDueTimeStamp() {
        return dueTimeStamp;
    }

    public TimeZone getDueTimeZone() {
        return dueTimeZone;
    }

    public String getEndDateEstimateString(Context context) {
        return getEndDateEstimateString(context, false);
    }

    public String getEndDateString(Context context) {
        return getEndDateString(context, false);
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getEndTimeStampEstimate() {
        return endTimeStampEstimate;
    }

    public TimeZone getEndTimeZone() {
        return endTimeZone;
    }

    public TimeZone getEndTimeZoneEstimate() {
        return endTimeZoneEstimate;
    }

    public BWVehicleIdentity getEntityIdentity() {
        return entityIdentity;
    }

    /**
     * A null vehicle wrapper shows N/A; otherwise the wrapper builds its own description.
     */
    public String getEntityNameString(Context context) {
        return entityIdentity != null ? entityIdentity.getDescriptionString(context)
                : context.getString(R.string.NA);
    }

    public String getGeoFenceCollectionId() {
        return geoFenceCollectionId;
    }

    public String getGeoFenceId() {
        return geoFenceId;
    }

    public int getId() {
        return id;
    }

    /**
     * parseColor throws IllegalArgumentException for text it cannot read, and that case becomes
     * the gray resource color.
     */
    public int getJobBackgroundColor(Context context) {
        try {
            return Color.parseColor(jobBackgroundColor);
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(context, R.color.gray);
        }
    }

    /**
     * Same fallback as the background color, but to the white resource color.
     */
    public int getJobFontColor(Context context) {
        try {
            return Color.parseColor(jobFontColor);
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Fills the job id into the job_id format string resource.
     */
    public String getJobIdString(Context context) {
        return context.getString(R.string.job_id, id);
    }

    public int getJobTemplateId() {
        return jobTemplateId;
    }

    public String getJobTypeString(Context context) {
        String typeString;
        // Both the job constant and any type without its own case fall to the generic job label.
        // Unlike the static helpers above, this one never returns an empty string for a non-null
        // type.
        switch (type) {
            case checklist:
                typeString = context.getString(R.string.checklist);
                break;
            case infoRequest:
                typeString = context.getString(R.string.infoRequest);
                break;
            case tasklist:
                typeString = context.getString(R.string.tasklist);
                break;
            case activity:
                typeString = context.getString(R.string.activity);
                break;
            case survey:
                typeString = context.getString(R.string.survey);
                break;
            case notification:
                typeString = context.getString(R.string.notification);
                break;
            case link:
                typeString = context.getString(R.string.link);
                break;
            case file:
                typeString = context.getString(R.string.file);
                break;
            case job:
            default:
                typeString = context.getString(R.string.job);
                break;
        }
        return typeString;
    }

    public List<BWJobLink> getLinks() {
        return links;
    }

    /**
     * Compares link types by identity, which works because the type is an enum. The result is a
     * new list, so changing it does not touch this job's links.
     */
    public List<BWJobLink> getLinksOfType(BWJobLink.Type linkType) {
        List<BWJobLink> linksOfType = new ArrayList<>();
        for (BWJobLink link : links) {
            if (link.getType() == linkType) {
                linksOfType.add(link);
            }
        }
        return linksOfType;
    }

    /**
     * Steps by the declaration order of TLJob.Progress, so reordering its constants changes what
     * "next" means. The last value returns itself rather than wrapping around.
     */
    public TLJob.Progress getNextProgress() {
        TLJob.Progress[] progressValues = TLJob.Progress.values();
        int index = progress.ordinal();
        return index == progressValues.length - 1 ? progress : progressValues[index + 1];
    }

    public String getNextProgressString(Context context) {
        return BWJob.getProgressString(context, getNextProgress());
    }

    public int getOrder() {
        return order;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getPage() {
        return page;
    }

    /**
     * Mirrors getNextProgress: it steps back one constant by ordinal, and the first constant
     * returns itself rather than wrapping to the last.
     */
    public TLJob.Progress getPreviousProgress() {
        TLJob.Progress[] progressValues = TLJob.Progress.values();
        int index = progress.ordinal();
        return index == 0 ? progress : progressValues[index - 1];
    }

    public String getPreviousProgressString(Context context) {
        return BWJob.getProgressString(context, getPreviousProgress());
    }

    public double getPrice() {
        return price;
    }

    public String getPriceCurrencyId() {
        return priceCurrencyId;
    }

    public TLJob.Priority getPriority() {
        return priority;
    }

    public TLJob.Progress getProgress() {
        return progress;
    }

    /**
     * Shows N/A only when both estimates are 0. If just one is 0, that side alone reads N/A inside
     * the range. The year is left out of both ends, and the estimate label is appended in
     * brackets.
     */
    public String getScheduleDatesEstimateString(Context context) {
        return startTimeStampEstimate == 0 && endTimeStampEstimate == 0 ? context.getString(R.string.NA) :
                getStartDateEstimateString(context, true) + " - " +
                        getEndDateEstimateString(context, true) + " [" +
                        context.getString(R.string.job_info_estimate) + "]";
    }

    /**
     * Same rule as the estimate range: N/A overall only when start and end are both 0. For
     * example, a start with no end gives "<start> - N/A", and the year is left out of both sides.
     */
    public String getScheduleDatesString(Context context) {
        return startTimeStamp == 0 && endTimeStamp == 0 ? context.getString(R.string.NA) :
                getStartDateString(context, true) + " - " + getEndDateString(context, true);
    }

    /**
     * When AppUtils.isEmpty(shortTitle) holds, this rebuilds the value from the first letters of up to five
     * space-separated words and stores it back into the field, so this getter changes state. For
     * example, "Test Job 0" gives "TJ0". Runs of spaces produce empty words that add no letter but
     * still use up one of the five slots. "A  B" gives "AB" from ["A", "", "B"].
     */
    public String getShortTitle() {
        if (AppUtils.isEmpty(shortTitle)) {
            shortTitle = "";
            if (!AppUtils.isEmpty(title)) {
                // String.split drops trailing empty strings, so a title made only of spaces yields
                // no words and the length guards below add nothing.
                String[] words = title.split(" ");
                if (words.length > 0) {
                    // A leading space makes the first word empty, so " Job" splits into ["",
                    // "Job"] and gives "J".
                    shortTitle += (words[0].isEmpty() ? "" : words[0].substring(0, 1));
                }
                if (words.length > 1) {
                    shortTitle += (words[1].isEmpty() ? "" : words[1].substring(0, 1));
                }
                if (words.length > 2) {
                    shortTitle += (words[2].isEmpty() ? "" : words[2].substring(0, 1));
                }
                if (words.length > 3) {
                    shortTitle += (words[3].isEmpty() ? "" : words[3].substring(0, 1));
                }
                if (words.length > 4) {
                    shortTitle += (words[4].isEmpty() ? "" : words[4].substring(0, 1));
                }
            }
        }
        return shortTitle;
    }

    public String getStartDateEstimateString(Context context) {
        return getStartDateEstimateString(context, false);
    }

    public String getStartDateString(Context context) {
        return getStartDateString(context, false);
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getStartTimeStampEstimate() {
        return startTimeStampEstimate;
    }

    public TimeZone getStartTimeZone() {
        return startTimeZone;
    }

    public TimeZone getStartTimeZoneEstimate() {
        return startTimeZoneEstimate;
    }

    public List<BWTag> getTags() {
        return tags;
    }

    public List<BWJobTask> getTasks() {
        return tasks;
    }

    /**
     * Returns 0 when there is no telematics event, so callers cannot tell "no event" apart from an
     * event whose id is 0.
     */
    public long getTelematicsEventId() {
        return telematicsEvent != null ? telematicsEvent.Id() : 0;
    }

    /**
     * A missing event and an event time of 0 both give N/A. The rest uses the same
     * zone-shift-then-UTC method as the job dates.
     */
    public String getTelematicsEventTimeString(Context context) {
        long telematicsEventTime = telematicsEvent != null ? telematicsEvent.Time() : 0;

        if (telematicsEventTime == 0) {
            return context.getString(R.string.NA);
        }

        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        // The event's own zone is used when it has one; otherwise the device's default zone.
        TimeZone tz = telematicsEvent.TimeZone();
        tz = tz != null ? tz : TimeZone.getDefault();

        // shift the timestamp into the event's time zone and format it as UTC
        long adjustedTime = telematicsEventTime + tz.getOffset(telematicsEventTime);

        // Unlike the job date strings, this one uses an abbreviated month name instead of a
        // numeric date.
        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH,
                "UTC")
                .toString();
    }

    /**
     * With no event, the type is treated as UNKNOWN. Only acceleration, brake and speed events get
     * a label; every other type gives the empty string.
     */
    public String getTelematicsEventTypeString(Context context) {
        TLTelematicsEventType eventType = (telematicsEvent != null) ? telematicsEvent.Type() :
                TLTelematicsEventType.UNKNOWN;
        String eventTypeString = "";
        switch (eventType) {
            case ACCEL:
                eventTypeString = context.getString(R.string.Acceleration);
                break;
            case BRAKE:
                eventTypeString = context.getString(R.string.Brake);
                break;
            case SPEED:
                eventTypeString = context.getString(R.string.Speeding);
                break;
        }
        return eventTypeString;
    }

    public int getTimeEstimateMinutes() {
        return timeEstimateMinutes;
    }

    public String getTitle() {
        return title;
    }

    public TLJob.Type getType() {
        return type;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    /**
     * A non-empty url always wins. A link-type job without one falls back to its description, and
     * everything else gets the empty string.
     */
    public String getUrl() {
        if ((url != null) && !url.isEmpty()) {
            return url;
        }

        // link jobs without a url fall back to the description
        if ((type == TLJob.Type.link) && !description.isEmpty()) {
            return description;
        }

        return "";
    }

    public boolean hasCustomer() {
        return hasCustomer;
    }

    /**
     * Which fields count depends on isSchedulable. A schedulable job needs a start or end after 0,
     * while any other job counts a due date or a positive time estimate. For example, a
     * non-schedulable job with only timeEstimateMinutes = 25 returns true.
     */
    public boolean hasDate() {
        return isSchedulable ? startTimeStamp > 0 || endTimeStamp > 0 :
                dueTimeStamp > 0 || timeEstimateMinutes > 0;
    }

    /**
     * An estimate counts only when it is set and differs from the actual time. For example, a
     * start estimate equal to startTimeStamp with an end estimate of 0 returns false even though
     * hasTimeEstimate is true.
     */
    public boolean hasDateEstimate() {
        return hasTimeEstimate && ((startTimeStampEstimate > 0 &&
                startTimeStampEstimate != startTimeStamp) ||
                (endTimeStampEstimate > 0 && endTimeStampEstimate != endTimeStamp));
    }

    public boolean hasEntity() {
        return hasEntity;
    }

    public boolean hasJourneyCreator() {
        return hasJourneyCreator;
    }

    public boolean hasLinks() {
        return !links.isEmpty();
    }

    /**
     * The event that triggered the job; null when none did.
     */
    public TLTriggerEvent getTriggerEvent() {
        return triggerEvent;
    }

    public boolean hasTelematicsEvent() {
        return telematicsEvent != null;
    }

    public boolean hasTimeEstimate() {
        return hasTimeEstimate;
    }

    /**
     * Reads the current user id from SessionStore on every call and returns true on the first
     * matching assignee id. An empty assignee list gives false.
     */
    public boolean isAssignee(Context context) {
        long myId = SessionStore.getInstance(context).getUserId();
        for (BWHumanIdentity hi : assignees) {
            if (hi.getId() == myId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the creator's id with the session user id.
     */
    public boolean isCreator(Context context) {
        long myId = SessionStore.getInstance(context).getUserId();
        return creatorIdentity.getId() == myId;
    }

    public boolean isCustomer(Context context) {
        long myId = SessionStore.getInstance(context).getUserId();
        return customerIdentity.getId() == myId;
    }

    /**
     * All three must hold, so a job that is not yet done is never locked. A non-assignee is never
     * reported as locked, because this checks assignee status itself.
     */
    public boolean isLockedForAssignee(Context context) {
        return progress == TLJob.Progress.done && this.isAssignee(context) && isLockedForAssigneeOnDone;
    }

    public boolean isLockedForAssigneeOnDone() {
        return isLockedForAssigneeOnDone;
    }

    public boolean isOffsite() {
        return isOffsite;
    }

    /**
     * Parsed as assignee, or (customer and readable-by-customer). An assignee can always read,
     * whatever the customer flag says.
     */
    public boolean isReadable(Context context) {
        return this.isAssignee(context) || this.isCustomer(context) && this.isReadableByCustomer;
    }

    public boolean isReadableByCustomer() {
        return isReadableByCustomer;
    }

    public boolean isSchedulable() {
        return isSchedulable;
    }

    public boolean isSystemAutoUpdate() {
        return isSystemAutoUpdate;
    }

    /**
     * True only when a vehicle is required and the current vehicle's id is 0. A job with no
     * vehicle requirement is never missing one.
     */
    public boolean isVehicleMissing() {
        return isVehicleRequired && this.entityIdentity.getId() == 0;
    }

    public boolean isVehicleRequired() {
        return isVehicleRequired;
    }

    public boolean isWritableByCustomer() {
        return isWritableByCustomer;
    }

    /**
     * Does nothing when the list is null. Otherwise it removes at most one entry.
     */
    public void removeAttachment(int attachmentId) {
        if (attachments == null) {
            return;
        }

        // Scans from the end and stops at the first hit, so if several attachments share the id,
        // only the last one is removed.
        for (int i = attachments.size(); --i >= 0; ) {
            if (attachments.get(i).getId() == attachmentId) {
                attachments.remove(i);
                break;
            }
        }

    }

    /**
     * Changes only the instant and leaves dueTimeZone as it was. Setting 0 makes getDueDateString
     * return N/A and can change hasDate for a non-schedulable job.
     */
    public void setDueTimeStamp(long dueTimeStamp) {
        this.dueTimeStamp = dueTimeStamp;
    }

    /**
     * Setting 0 turns the end side of getScheduleDatesString into N/A. The zone is left as it was.
     */
    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    /**
     * Also feeds hasDateEstimate, which ignores this value when it equals endTimeStamp.
     */
    public void setEndTimeStampEstimate(long endTimeStampEstimate) {
        this.endTimeStampEstimate = endTimeStampEstimate;
    }

    public void setGeoFenceCollectionId(String geoFenceCollectionId) {
        this.geoFenceCollectionId = geoFenceCollectionId;
    }

    public void setGeoFenceId(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    /**
     * Overrides the -1 page set by the TLJob constructor.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * The next and previous progress helpers and isLockedForAssignee all read the new value from
     * then on.
     */
    public void setProgress(TLJob.Progress progress) {
        this.progress = progress;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setStartTimeStampEstimate(long startTimeStampEstimate) {
        this.startTimeStampEstimate = startTimeStampEstimate;
    }

    /**
     * Replaces the wrapper outright. isVehicleMissing and canEditEntity then test this new
     * object's id.
     */
    public void setVehicle(BWVehicleIdentity vehicleIdentity) {
        entityIdentity = vehicleIdentity;
    }

    /**
     * suppressYear drops only the year flag. The range strings pass true so both ends stay short,
     * and the public one-argument versions pass false.
     */
    private String getEndDateEstimateString(Context context, boolean suppressYear) {
        if (endTimeStampEstimate == 0) {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = endTimeZoneEstimate != null ? endTimeZoneEstimate : TimeZone.getDefault();

        // shift the timestamp into the job's time zone and format it as UTC
        long adjustedTime = endTimeStampEstimate + tz.getOffset(endTimeStampEstimate);

        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME |
                        (suppressYear ? 0 : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_DATE, "UTC")
                .toString();
    }

    /**
     * Same steps as the estimate version, using the actual end instant and endTimeZone.
     */
    private String getEndDateString(Context context, boolean suppressYear) {
        if (endTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = endTimeZone != null ? endTimeZone : TimeZone.getDefault();

        // shift the timestamp into the job's time zone and format it as UTC
        long adjustedTime = endTimeStamp + tz.getOffset(endTimeStamp);

        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME |
                        (suppressYear ? 0 : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_DATE, "UTC")
                .toString();
    }

    /**
     * Uses the start estimate instant and its zone. A value of 0 short-circuits to N/A before any
     * formatting.
     */
    private String getStartDateEstimateString(Context context, boolean suppressYear) {
        if (startTimeStampEstimate == 0) {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = startTimeZoneEstimate != null ? startTimeZoneEstimate : TimeZone.getDefault();

        // shift the timestamp into the job's time zone and format it as UTC
        long adjustedTime = startTimeStampEstimate + tz.getOffset(startTimeStampEstimate);

        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME |
                        (suppressYear ? 0 : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_DATE, "UTC")
                .toString();
    }

    /**
     * Formats the actual start instant with startTimeZone, or the default zone when that is null.
     */
    private String getStartDateString(Context context, boolean suppressYear) {
        if (startTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = startTimeZone != null ? startTimeZone : TimeZone.getDefault();

        // shift the timestamp into the job's time zone and format it as UTC
        long adjustedTime = startTimeStamp + tz.getOffset(startTimeStamp);

        return DateUtils.formatDateRange(context, f, adjustedTime, adjustedTime,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME |
                        (suppressYear ? 0 : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_DATE, "UTC")
                .toString();
    }

    // returns a BWJob representing a test job
    public static BWJob testJob() {
        // The private constructor leaves every field not set below at its default: all zones and
        // colors null, page 0, hasEntity false. So dates use the default zone, colors use the
        // resource fallbacks, and canEditEntity is false.
        long now = System.currentTimeMillis();

        BWJob job = new BWJob();
        job.assignees = new ArrayList<>();
        job.assignees.add(new BWHumanIdentity(new TLIdentityHuman("{}")));
        job.createdTimeStamp = now;
        job.creatorIdentity = new BWHumanIdentity(new TLIdentityHuman("{}"));
        job.customerIdentity = new BWHumanIdentity(new TLIdentityHuman("{}"));
        job.description = "job description goes here";
        job.dispatcherIdentity = new BWHumanIdentity(new TLIdentityHuman("{}"));
        // 1000 * 60 * 60 = 3,600,000 ms, so the due date is one hour after creation.
        job.dueTimeStamp = now + 1000 * 60 * 60;
        job.endTimeStamp = 0;
        job.entityIdentity = new BWVehicleIdentity(new TLIdentityVehicle("{}"), 0);
        job.id = 0;
        job.hasCustomer = false;
        job.isOffsite = false;
        job.isSchedulable = false;
        job.progress = TLJob.Progress.progressing;
        job.priority = TLJob.Priority.medium;
        job.jobTemplateId = 0;
        job.order = 0;
        job.orgId = 0;
        job.price = 0;
        job.priceCurrencyId = "USD";
        job.startTimeStamp = 0;
        job.timeEstimateMinutes = 25;
        job.title = "Test Job 0";
        job.type = TLJob.Type.job;
        job.updatedDate = now;

        // add some tags
        job.tags = new ArrayList<>();
        // Each tag is built from a name and a packed int color.
        job.tags.add(new BWTag("Inspection", 0xFFFF0000));
        job.tags.add(new BWTag("Tire", 0xFF0000FF));
        job.tags.add(new BWTag("Oil", 0xFFFF00FF));
        job.tags.add(new BWTag("Tank", 0xFFFF00AA));
        job.tags.add(new BWTag("Gas", 0xFFAA00FF));

        // start without tasks
        job.tasks = new ArrayList<>();

        // start without addresses
        job.addresses = new ArrayList<>();

        // start without attachments
        job.attachments = new ArrayList<>();

        // start without links
        job.links = new ArrayList<>();

        return job;
    }

}
