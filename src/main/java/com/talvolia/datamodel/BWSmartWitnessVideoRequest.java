/*
 * Holds the video files of one request. The constructor wraps each API file object in a
 * BWSmartWitnessVideoFile and keeps them in source order.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLSmartWitnessVideoFile;
import com.mivaren.apis.objects.TLSmartWitnessVideoRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class BWSmartWitnessVideoRequest implements Serializable
{

	public BWSmartWitnessVideoRequest(TLSmartWitnessVideoRequest smartWitnessVideoRequest)
	{
		super();
		this.smartWitnessVideoFiles = new ArrayList<>();
		// The list is created before the loop, so it is empty rather than null when the request
		// has no files.
		for (TLSmartWitnessVideoFile smartWitnessVideoFile : smartWitnessVideoRequest.SmartWitnessVideoFiles())
			this.smartWitnessVideoFiles.add(new BWSmartWitnessVideoFile(smartWitnessVideoFile));
	}

	public ArrayList<BWSmartWitnessVideoFile> getSmartWitnessVideoFiles()
	{
		return smartWitnessVideoFiles;
	}

	private final ArrayList<BWSmartWitnessVideoFile> smartWitnessVideoFiles;

	/**
	 * Shares the same list instance with the source, so adding or removing files through either
	 * one affects both.
	 */
	public BWSmartWitnessVideoRequest(BWSmartWitnessVideoRequest that)
	{
		super();
		this.smartWitnessVideoFiles = that.smartWitnessVideoFiles;
	}

}
