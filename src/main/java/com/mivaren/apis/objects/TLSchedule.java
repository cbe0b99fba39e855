package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that represents a recurring schedule with a label, an active state,
 * a time zone and a list of schedule entries.
 */
public class TLSchedule extends TLBase
{
    private static final String TAG = "TLSchedule";

    /**
     * Constructs a schedule with an organization ID, a  schedule label,
     * an active state (active or inactive), and a time zone.
     * @param orgId The ID of the organization that associates the schedule to an account.
     * @param label The user-assigned name for the schedule.
     * @param isActive True if the schedule is active; otherwise, false.
     * @param tz The time zone in which the schedule is defined.
     */
    public TLSchedule(
            int orgId,
            String label,
            boolean isActive,
            TimeZone tz)
    {
        // time records the creation instant in milliseconds, and id is a fresh random UUID, so two
        // schedules built from the same arguments still differ in both. A JSONException is only
        // logged and leaves the later keys unset.
        try
        {
            jsonObj.put("orgId", orgId);
            jsonObj.put("label", label);
            jsonObj.put("isActive", isActive);
            jsonObj.put("time", System.currentTimeMillis());
            SetTimezone("timeZone", tz);
            UUID uuid = UUID.randomUUID();
            SetUuid("id", uuid);
        }
        catch (JSONException ex)
        {
            TLDiag.w(TAG, "Exception in ctor", ex);
        }
    }

    /**
     * Constructor with a JSON string.
     * @param json A string with schedule JSON.
     */
    public TLSchedule(String json)
    {
        super(json);
    }

    /**
     * Order-insensitive comparison: true only when both lists hold the same entries the same
     * number of times.
     */
    private boolean EntriesEqual(ArrayList<TLScheduleEntry> otherEntries)
    {
        ArrayList<TLScheduleEntry> entries = Entries();

        // Different sizes can never match, so this skips the pairwise search.
        if (otherEntries.size() != entries.size())
        {
            return false;
        }

        // A shallow clone, so removing matches never changes the caller's list.
        @SuppressWarnings("unchecked")
        ArrayList<TLScheduleEntry> tempOtherEntries = (ArrayList<TLScheduleEntry>)otherEntries.clone();
        Iterator<TLScheduleEntry> it = entries.iterator();
        while (it.hasNext())
        {
            TLScheduleEntry entry = it.next();
            boolean found = false;
            for (Iterator<TLScheduleEntry> otherIt = tempOtherEntries.iterator(); otherIt.hasNext();)
            {
                TLScheduleEntry otherEntry = otherIt.next();
                if (entry.equals(otherEntry))
                {
                    // Removing the match pairs each other entry with at most one entry here. For
                    // example, [A, A] against [A, B] fails on the second A.
                    otherIt.remove();
                    found = true;
                    break;
                }
            }

            if (found)
            {
                // Entries() builds a new list on every call, so removing from it leaves the JSON
                // untouched.
                it.remove();
            }
            else
            {
                return false;
            }
        }

        // If the arrays are the same size and we
        // find everything from them in the other one
        // then we are equal
        return (tempOtherEntries.size() == 0) && (entries.size() == 0);
    }

    /**
     * Retrieves the state (on/active or off/inactive) of the schedule.
     * @return True if the schedule is active; otherwise, false.
     */
    public boolean Active()
    {
        return jsonObj.optBoolean("isActive", false);
    }

    /**
     * Retrieves all schedule entries, or an empty list.
     * @return A list of schedule entries.
     */
    public ArrayList<TLScheduleEntry> Entries()
    {
        ArrayList<TLScheduleEntry> entries = new ArrayList<>();

        try
        {
            // A missing array is logged and yields an empty list. A non-object element stops
            // parsing, keeping the entries read so far.
            JSONArray array = jsonObj.getJSONArray("scheduleEntries");
            int sz = array.length();
            for (int i = 0; i < sz; ++i)
            {
                JSONObject entryObj = array.getJSONObject(i);
                entries.add(new TLScheduleEntry(entryObj));
            }
        }
        catch (JSONException ex)
        {
            TLDiag.w(TAG, "Exception getting schedule entries", ex);
        }
        return entries;
    }

    /**
     * Retrieves the name of the schedule assigned by the user.
     * @return A user-assigned schedule name.
     */
    public String Label()
    {
        return jsonObj.optString("label", "");
    }

    /**
     * Retrieves the ID of the organization that associates the schedule to an account.
     * @return ID of the organization that associates the schedule to an account.
     */
    public int OrgId()
    {
        return jsonObj.optInt("orgId", 0);
    }

    /**
     * Retrieves the time zone in which the schedule is defined.
     * @return A time zone object.
     */
    public TimeZone TimeZone()
    {
        return GetTimezone("timeZone", 0);
    }

    /**
     * Compares two schedule objects for equality.
     * @param o A schedule object for which to test equality.
     * @return True if the two schedules are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        TLSchedule otherSchedule = (TLSchedule)o;
        // Only label, active state, time zone and entries are compared; orgId, id and time are
        // ignored.
        return Label().equals(otherSchedule.Label()) &&
                (Active() == otherSchedule.Active()) &&
                TimeZone().equals(otherSchedule.TimeZone()) &&
                EntriesEqual(otherSchedule.Entries());
    }

    /**
     * Hashes what equals compares, leaving out the entries, whose order equals ignores.
     * @return A hash code for the schedule.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(Label(), Active(), TimeZone());
    }

    /**
     * Returns a string expressions of a schedule.
     * @return A string expression of a schedule.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append(" TLSchedule{ \n");
        buf.append(" OrgId: ");
        buf.append(OrgId());
        buf.append("\n Label: ");
        buf.append(Label());
        buf.append("\n Active: ");
        buf.append(Active());
        buf.append("\n TimeZone ");
        buf.append(TimeZone().toString());
        buf.append("\n Entries [\n");

        ArrayList<TLScheduleEntry> entries = Entries();
        for (TLScheduleEntry entry : entries)
        {
            buf.append("         ");
            buf.append(entry.toString());
            buf.append('\n');
        }

        buf.append(" ]\n}");

        return buf.toString();
    }

    /**
     * Replaces the whole scheduleEntries array, keeping list order. An empty list writes an empty
     * array, and a null list throws NullPointerException in the loop.
     */
    public void Entries (ArrayList<TLScheduleEntry> entries)
    {
        // Now let's build JSON
        JSONArray jsonArray = new JSONArray();
        for (TLScheduleEntry entry : entries)
        {
            jsonArray.put(entry.ToJson());
        }
        try
        {
            jsonObj.put("scheduleEntries", jsonArray);
        }
        catch (JSONException ex)
        {
            TLDiag.w(TAG, "Exception setting schedule entries", ex);
        }
    }
}
