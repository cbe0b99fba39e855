/*
 * Wraps a server job log record as a flat value object. The constructor copies the log's id, time,
 * time zone, signing identity and type, plus the owning job's id, title, assignee ids, customer id
 * and customer access flags. After that, callers need no server object. newInstance is the entry
 * point that picks the wrapper subclass from the log type. isReadable checks the copied job fields
 * against the logged-in user taken from the session store.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.core.SessionStore;
import util.DateFormatter;

import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLog;
import com.mivaren.apis.objects.TLJobLogComment;
import com.mivaren.apis.objects.TLJobLogFile;
import com.mivaren.apis.objects.TLJobLogIdentityHuman;
import com.mivaren.apis.objects.TLJobLogIdentityVehicle;
import com.mivaren.apis.objects.TLJobLogPriority;
import com.mivaren.apis.objects.TLJobLogProgress;
import com.mivaren.apis.objects.TLJobLogTask;
import com.mivaren.apis.objects.TLJobLogTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;


public class BWJobLog {
    private int                 id;
    private int                 jobId;
    private String              jobTitle;
    /**
     * Held as Long values so that the contains call in isReadable can match. That call boxes the
     * session's long user id to a Long and compares with equals, so Integer entries would never
     * match.
     */
    private List<Long>          jobAssigneeIds;
    private Long                jobCustomerId;
    private boolean             jobIsReadableByCustomer;
    private boolean             jobIsWritableByCustomer;
    private long                timeStamp;
    private TimeZone            timeZone;
    private long                signedIdentityId;
    private List<String>        signedInPrivateKeys;
    private TLJobLog.Type       type;

    /**
     * Reads everything eagerly from jl and its job. jl.Job() and the job's customer identity must
     * be non-null, or this throws NullPointerException.
     */
    public BWJobLog(TLJobLog jl) {
        id                      = jl.Id();
        TLJob j                 = jl.Job();
        jobId                   = j.Id();
        jobTitle                = j.Title();
        jobAssigneeIds          = new ArrayList<>();
        // Widens each assignee id to long before boxing, so id 7 is stored as Long 7L, the form
        // isReadable compares against.
        for (TLIdentityHuman ih : j.Assignees()) {
            jobAssigneeIds.add((long) ih.Id());
        }
        // Widened the same way as the assignee ids; the boxed field is assigned on every
        // construction.
        jobCustomerId           = (long) j.CustomerIdentity().Id();
        jobIsReadableByCustomer = j.IsReadableByCustomer();
        jobIsWritableByCustomer = j.IsWritableByCustomer();
        timeStamp               = jl.Time();
        timeZone                = jl.TimeZone();
        signedIdentityId        = jl.SignedInIdentityId();
        signedInPrivateKeys     = jl.SignedInIdentityPrivateKeys();
        type                    = jl.Type();
    }

    // Picks the subclass matching the log type, by the type's ordinal
    public static BWJobLog newInstance(TLJobLog jl) {
        // The mapping depends on the declaration order of TLJobLog.Type, so reordering or inserting
        // constants shifts it. Each cast throws ClassCastException if jl is not the matching
        // subclass. Ordinal 22 and anything above 26 fall to the plain BWJobLog.
        switch (jl.Type().ordinal()) {
            case 0:
            case 1:
            case 2:
                return new BWJobLog(jl);
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return new BWJobLogIdentityHuman((TLJobLogIdentityHuman) jl);
            case 8:
            case 9:
                return new BWJobLogIdentityVehicle((TLJobLogIdentityVehicle) jl);
            case 10:
                return new BWJobLogPriority((TLJobLogPriority) jl);
            case 11:
                return new BWJobLogProgress((TLJobLogProgress) jl);
            case 12:
                return new BWJobLogComment((TLJobLogComment) jl);
            case 13:
                return new BWJobLogFile((TLJobLogFile) jl);
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return new BWJobLogTime((TLJobLogTime) jl);
            case 20:
            case 21:
                return new BWJobLogTask((TLJobLogTask) jl);
            // Ordinals 23 to 26 build the same time wrapper as 14 to 19, so jl must be a
            // TLJobLogTime here too.
            case 23:
            case 24:
                return new BWJobLogTime((TLJobLogTime) jl);
            case 25:
            case 26:
                return new BWJobLogTime((TLJobLogTime) jl);
            default:
                return new BWJobLog(jl);
        }
    }

    public int getId() {return id;}

    public int getJobId() {return jobId;}

    public String getJobTitle() {return jobTitle;}

    @SuppressWarnings("unused")
    public long getSignedIdentityId() {return signedIdentityId;}

    @SuppressWarnings("unused")
    public List<String> getSignedInPrivateKeys() {return signedInPrivateKeys;}

    public long getTimeStamp() {return timeStamp;}

    /**
     * Hands the stored time zone to the formatter together with the timestamp, so the output
     * depends on the zone carried by this log.
     */
    public String getTimeString(Context context) {
        return DateFormatter.formatTime(context, timeStamp, timeZone, false);
    }

    public TimeZone getTimeZone() {return timeZone;}

    public TLJobLog.Type getType() {return type;}

    /**
     * True if the session user is an assignee, or is the customer on a job readable by customers.
     * With session user 42 and assignees [7, 42], the result is true whatever the customer flag
     * says. With user 9 equal to the customer id and jobIsReadableByCustomer false, it is false.
     */
    @SuppressWarnings("unused")
    public boolean isReadable(Context context) {
        SessionStore session = SessionStore.getInstance(context);
        long loggedInIdentityId = session.getUserId();
        return (jobAssigneeIds.contains(loggedInIdentityId) ||
                (jobCustomerId == loggedInIdentityId && jobIsReadableByCustomer));
    }
}
