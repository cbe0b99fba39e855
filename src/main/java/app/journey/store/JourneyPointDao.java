/*
 * Declares writing a list of journey points in one call.
 */
package app.journey.store;

import java.util.List;

public abstract class JourneyPointDao {
    abstract public void replacePoints(List<JourneyPoint> points);
}
