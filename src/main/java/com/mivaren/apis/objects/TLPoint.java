package com.mivaren.apis.objects;

/**
 * A class that represents a geographical point:
 * The Latitude and Longitude are in decimal format.
 */
public final class TLPoint
{
    /**
     * Both coordinates are final, so a point never changes after construction.
     */
    private final double lat;
    private final double lng;
    
    /**
     * A point value - test for equality.
     * @param obj An object to test for equality with this point.
     * @return True if the two points are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        if (TLPoint.class != obj.getClass())
        {
            return false;
        }
        
        TLPoint other = (TLPoint)obj;
        // Exact double comparison: 0.0 and -0.0 count as equal, and a NaN coordinate never equals
        // another instance.
        if ((other.lat != this.lat) || (other.lng != this.lng))
        {
            return false;
        }
        
        return true;
    }

    /**
     * A point value - must offer consistent hashes with equals.
     * @return A hash value for the class.
     */
    @Override
    public int hashCode()
    {
        // Example: lat 0.001 and lng 0.002 give (360 + 0.002) × 360000 = 129600720. Products
        // outside int range narrow to Integer.MAX_VALUE or MIN_VALUE. Equal points always hash
        // alike.
        return (int)(((this.lat * 360000.0) + this.lng) * 360000.0);
    }

    /**
     * A point value - get a string expression.
     * @return A string expression of the point.
     */
    @Override
    public String toString()
    {
        return "TLPoint{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }

    /**
     * A point value - construct with a latitude and a longitude.
     * @param lat Latitude of the point.
     * @param lng Longitude of the point.
     */
    public TLPoint(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Returns latitude of this point.
     * @return Latitude.
     */
    public double Latitude()
    {
        return this.lat;
    }

    /**
     * Returns longitude of this point.
     * @return Longitude.
     */
    public double Longitude()
    {
        return this.lng;
    }
}
