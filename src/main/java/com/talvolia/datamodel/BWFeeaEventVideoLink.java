/*
 * Wraps the single video link string from an API object in a Serializable model, with a getter and
 * a copy constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLFEEAEventVideoLink;

import java.io.Serializable;

public class BWFeeaEventVideoLink implements Serializable{

	public BWFeeaEventVideoLink(TLFEEAEventVideoLink bwFeeaEventVideoLink)
	{
		super();
		videoLink = bwFeeaEventVideoLink.VideoLink();
	}

	public String getVideoLink()
	{
		return videoLink;
	}

	private final String videoLink;

	public BWFeeaEventVideoLink(BWFeeaEventVideoLink that)
	{
		this.videoLink = that.videoLink;
	}

}
