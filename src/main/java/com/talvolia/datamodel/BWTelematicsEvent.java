/*
 * Turns an API telematics event into a model. The model holds type, time, position, speed and
 * severity figures, an optional BWTrip and a list of map points. The constructor copies the
 * scalars, wraps the trip, and copies the points into its own PointList. The Context-taking
 * methods make display text. The time text uses the stored time zone and falls back to NA when the
 * time is 0. A static method maps each event type to a string resource and is shared by instance
 * callers.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTelematicsEventType;
import com.tourmalinelabs.TLFleet.R;

import java.util.TimeZone;

import util.DateFormatter;

public class BWTelematicsEvent
{

	public BWTelematicsEvent(TLTelematicsEvent telematicsEvent)
	{
		super();
		this.id = telematicsEvent.Id();
		this.tripId = telematicsEvent.TripId();
		this.type = telematicsEvent.Type();
		this.time = telematicsEvent.Time();
		this.duration = telematicsEvent.Duration();
		this.latitude = telematicsEvent.Latitude();
		this.longitude = telematicsEvent.Longitude();
		this.speed = telematicsEvent.Speed();
		this.severity = telematicsEvent.Severity();
		this.severityUnscale = telematicsEvent.SeverityUnscaled();
		this.speedLimit = telematicsEvent.SpeedLimit();
		this.timeZone = telematicsEvent.TimeZone();
		this.spdLimitMax = telematicsEvent.SpdLimitMax();
		this.spdLimitMin = telematicsEvent.SpdLimitMin();
		this.spdAvg = telematicsEvent.SpdAvg();
		this.spdMax = telematicsEvent.SpdMax();
		this.spdExcessAvg = telematicsEvent.SpdExcessAvg();
		this.label = telematicsEvent.Label();
		// The trip is null when the source has none, so callers of getTrip must check for it.
		this.trip = telematicsEvent.Trip() == null ? null : new BWTrip(telematicsEvent.Trip());
		// mapPoints is always a fresh PointList. When the source has no points it stays empty, so
		// getMapPoints never returns null.
		this.mapPoints = new PointList();
		if (telematicsEvent.MapPoints() != null)
			this.mapPoints.addAll(telematicsEvent.MapPoints());
	}

	public long getDuration()
	{
		return duration;
	}

	public long getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public PointList getMapPoints()
	{
		return mapPoints;
	}

	public double getSeverity()
	{
		return severity;
	}

	public double getSeverityUnscale()
	{
		return severityUnscale;
	}

	public double getSpdAvg()
	{
		return spdAvg;
	}

	public double getSpdExcessAvg()
	{
		return spdExcessAvg;
	}

	public double getSpdLimitMax()
	{
		return spdLimitMax;
	}

	public double getSpdLimitMin()
	{
		return spdLimitMin;
	}

	public double getSpdMax()
	{
		return spdMax;
	}

	public double getSpeed()
	{
		return speed;
	}

	public double getSpeedLimit()
	{
		return speedLimit;
	}

	/**
	 * A time of 0 gives the NA string, the same test that hasTelematicsEventAt uses. Otherwise the
	 * time is formatted in the event's stored zone.
	 */
	public String getTelematicsEventTimeString(final Context context)
	{
		long time = getTime();
		if (time == 0)
			return context.getString(R.string.NA);
		return DateFormatter.formatTime(context, time, getTimeZone(), true);
	}

	public String getTelematicsEventTypeString(final Context context)
	{
		return getTelematicsEventTypeString(context, getType());
	}

	public long getTime()
	{
		return time;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public BWTrip getTrip()
	{
		return trip;
	}

	public String getTripId()
	{
		return tripId;
	}

	public TLTelematicsEventType getType()
	{
		return type;
	}

	/**
	 * Treats a time of 0 as "no time recorded".
	 */
	public boolean hasTelematicsEventAt()
	{
		return getTime() != 0;
	}

	/**
	 * Static, so callers can label a type without an event instance.
	 */
	public static String getTelematicsEventTypeString(final Context context, final TLTelematicsEventType tlTelematicsEventType)
	{
		switch (tlTelematicsEventType)
		{
			case ACCEL:
				return context.getString(R.string.trigger_event_accel);
			case BRAKE:
				return context.getString(R.string.trigger_event_brake);
			// Left and right turns both map to the single cornering label.
			case LEFT:
			case RIGHT:
				return context.getString(R.string.Cornering);
			case PHONE:
				return context.getString(R.string.PhoneHandling);
			case SPEED:
				return context.getString(R.string.trigger_event_speed);
			// Types not listed above leave the switch and get the generic telematics label.
			default:
				break;
		}
		return context.getString(R.string.trigger_type_telematics);
	}

	private final long id;
	private final String tripId;
	private final TLTelematicsEventType type;
	private final long time;
	private final long duration;
	private final double latitude;
	private final double longitude;
	private final double speed;
	private final double severity;
	private final double severityUnscale;
	private final double speedLimit;
	private final TimeZone timeZone;

	private final double spdLimitMax;
	private final double spdLimitMin;
	private final double spdAvg;
	private final double spdMax;
	private final double spdExcessAvg;
	private final String label;

	private final BWTrip trip;

	private final PointList mapPoints;

	/**
	 * Copies field values only. The trip and the map point list are shared with the source, so
	 * changing the points through one changes them in both.
	 */
	public BWTelematicsEvent(BWTelematicsEvent that)
	{
		super();
		this.id = that.id;
		this.tripId = that.tripId;
		this.type = that.type;
		this.time = that.time;
		this.duration = that.duration;
		this.latitude = that.latitude;
		this.longitude = that.longitude;
		this.speed = that.speed;
		this.severity = that.severity;
		this.severityUnscale = that.severityUnscale;
		this.speedLimit = that.speedLimit;
		this.timeZone = that.timeZone;
		this.spdLimitMax = that.spdLimitMax;
		this.spdLimitMin = that.spdLimitMin;
		this.spdAvg = that.spdAvg;
		this.spdMax = that.spdMax;
		this.spdExcessAvg = that.spdExcessAvg;
		this.label = that.label;
		this.trip = that.trip;
		this.mapPoints = that.mapPoints;
	}

}
