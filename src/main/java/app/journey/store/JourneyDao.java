/*
 * Declares lookup of a single Journey by its id string.
 */
package app.journey.store;

public abstract class JourneyDao {
    public abstract Journey findJourneyById(String id);
}
