/*
 * Stores one point of an event track: latitude, longitude, speed and time. The constructor reads
 * them from the API location, where speed comes from Spd(). The getters return them unchanged, and
 * the class is Serializable so it can travel with BWFeeaEvent.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLFEEAEventLocation;

import java.io.Serializable;

public class BWFeeaEventLocation implements Serializable
{

	public BWFeeaEventLocation(TLFEEAEventLocation bwFeeaEventLocation)
	{
		super();
		lat = bwFeeaEventLocation.Lat();
		lng = bwFeeaEventLocation.Lng();
		speed = bwFeeaEventLocation.Spd();
		time = bwFeeaEventLocation.Time();
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	public double getSpeed()
	{
		return speed;
	}

	public long getTime()
	{
		return time;
	}

	private final double lat;
	private final double lng;
	private final double speed;
	private final long time;

	/**
	 * Copies all four primitive fields, so the copy is fully independent of its source.
	 */
	public BWFeeaEventLocation(BWFeeaEventLocation that)
	{
		this.lat = that.lat;
		this.lng = that.lng;
		this.speed = that.speed;
		this.time = that.time;
	}

}
