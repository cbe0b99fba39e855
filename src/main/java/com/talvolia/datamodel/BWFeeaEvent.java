/*
 * Turns an API event object into a Serializable model. The model holds scalars, optional human and
 * vehicle identities, and lists of locations and video links. The constructor wraps each nested
 * API object in its own model type: BWHumanIdentity, BWVehicleIdentity, BWFeeaEventLocation or
 * BWFeeaEventVideoLink. The two string getters that take a Context format the stored duration and
 * time, and they return null when the value is 0. The copy constructor copies field values only,
 * so a copy shares its lists and identity objects with the source.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLFEEAEventLocation;
import com.mivaren.apis.objects.TLFEEAEventVideoLink;
import com.mivaren.apis.objects.TLFeeaEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TimeZone;

import util.DateFormatter;
import util.DurationFormatter;

public class BWFeeaEvent implements Serializable{

	public BWFeeaEvent(TLFeeaEvent event)
	{
		super();
		this.id = event.Id();
		this.label = event.Label();
		this.level = event.Level();
		this.time = event.Time();
		this.timeZone = event.TimeZone();
		this.duration = event.Duration();
		this.category = event.Category();
		this.type = event.Type();
		this.subType = event.SubType();
		// A missing identity stays null, and callers of getHumanIdentity and getVehicleIdentity
		// must check for it. The vehicle identity is always built with index 0 here, unlike
		// BWFuelTransaction, which passes its own index.
		if (event.IdentityHuman() == null)
			this.humanIdentity = null;
		else
			this.humanIdentity = new BWHumanIdentity(event.IdentityHuman());
		if (event.IdentityVehicle() == null)
			this.vehicleIdentity = null;
		else
			this.vehicleIdentity = new BWVehicleIdentity(event.IdentityVehicle(), 0);
		this.severityTxt = event.SeverityTxt();
		this.severityNum = event.SeverityNum();
		this.speed = event.Speed();
		this.speedLimit = event.SpeedLimit();
		this.vendorId = event.VendorId();
		this.externalId = event.ExternalId();
		this.severityExternal = event.SeverityExternal();
		this.eventData = event.EventData();
		// Both lists are created before the loops, so getLocations and getVideoLinks never return
		// null. If the source has no entries, the lists are empty.
		this.locations = new ArrayList<>();
		for (TLFEEAEventLocation location : event.Locations() )
			this.locations.add(new BWFeeaEventLocation(location));
		this.tripId = event.TripId();
		this.videoLinks = new ArrayList<>();
		for (TLFEEAEventVideoLink videoLink : event.VideoLinks())
			this.videoLinks.add(new BWFeeaEventVideoLink(videoLink));
	}

	public String getCategory()
	{
		return category;
	}

	public long getDuration()
	{
		return duration;
	}
	
	/**
	 * A duration of 0 gives null rather than a formatted "zero" string, so callers can hide the
	 * field. Any other value is passed to DurationFormatter.formatElapsed with its flag set to
	 * true.
	 */
	public String getDurationString(final Context context)
	{
		if (this.duration == 0)
			return null;
		return DurationFormatter.formatElapsed(context, duration, true);
	}

	public String getEventData()
	{
		return eventData;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public BWHumanIdentity getHumanIdentity() {
		return humanIdentity;
	}

	public long getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public String getLevel()
	{
		return level;
	}

	/**
	 * Returns the internal list itself, so anything the caller adds or removes changes this event
	 * and every copy made from it.
	 */
	public ArrayList<BWFeeaEventLocation> getLocations()
	{
		return locations;
	}

	public String getSeverityExternal()
	{
		return severityExternal;
	}

	public long getSeverityNum()
	{
		return severityNum;
	}

	public String getSeverityTxt()
	{
		return severityTxt;
	}

	public double getSpeed()
	{
		return speed;
	}

	public double getSpeedLimit()
	{
		return speedLimit;
	}

	public String getSubType()
	{
		return subType;
	}

	public long getTime()
	{
		return time;
	}
	
	/**
	 * Returns null when time is 0. Any other value is formatted in the event's own stored time
	 * zone. The last argument here is false, whereas BWFuelTransaction and BWTelematicsEvent pass
	 * true.
	 */
	public String getTimeString(final Context context)
	{
		if (this.time == 0)
			return null;
		return DateFormatter.formatTime(context, time, timeZone, false);
	}

	public String getTripId()
	{
		return tripId;
	}

	public String getType()
	{
		return type;
	}

	public BWVehicleIdentity getVehicleIdentity() {
		return vehicleIdentity;
	}

	public String getVendorId()
	{
		return vendorId;
	}

	public ArrayList<BWFeeaEventVideoLink> getVideoLinks()
	{
		return videoLinks;
	}

	private final long id;
	private final String label;
	private final String level;
	private final long time;
	/**
	 * Read only by getTimeString. getTime returns the raw value without it.
	 */
	private final TimeZone timeZone;
	private final long duration;
	private final String category;
	private final String type;
	private final String subType;
	private final BWHumanIdentity humanIdentity;
	private final BWVehicleIdentity vehicleIdentity;
	private final String severityTxt;
	private final long severityNum;
	private final double speed;
	private final double speedLimit;
	private final String vendorId;
	private final String externalId;
	private final String severityExternal;
	private final String eventData;
	private final ArrayList<BWFeeaEventLocation> locations;
	private final String tripId;
	private final ArrayList<BWFeeaEventVideoLink> videoLinks;

	/**
	 * The locations, the video links and both identities are copied as references, not duplicated.
	 * A change made through one instance's lists shows in the other.
	 */
	public BWFeeaEvent(BWFeeaEvent that)
	{
		super();
		this.id = that.id;
		this.label = that.label;
		this.level = that.level;
		this.time = that.time;
		this.timeZone = that.timeZone;
		this.duration = that.duration;
		this.category = that.category;
		this.type = that.type;
		this.subType = that.subType;
		this.severityTxt = that.severityTxt;
		this.severityNum = that.severityNum;
		this.humanIdentity = that.humanIdentity;
		this.vehicleIdentity = that.vehicleIdentity;
		this.speed = that.speed;
		this.speedLimit = that.speedLimit;
		this.vendorId = that.vendorId;
		this.externalId = that.externalId;
		this.severityExternal = that.severityExternal;
		this.eventData = that.eventData;
		this.locations = that.locations;
		this.tripId = that.tripId;
		this.videoLinks = that.videoLinks;
	}

}
