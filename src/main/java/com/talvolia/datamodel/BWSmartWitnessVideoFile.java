/*
 * Turns an API video file object into a Serializable model with two int ids and three URL strings.
 * The constructor reads them once, and the getters return them unchanged. The copy constructor
 * duplicates the values, and because ints and Strings cannot change, the copy never depends on its
 * source. BWSmartWitnessVideoRequest builds one of these for each file in a request.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLSmartWitnessVideoFile;

import java.io.Serializable;

public class BWSmartWitnessVideoFile implements Serializable
{

	public BWSmartWitnessVideoFile(TLSmartWitnessVideoFile smartWitnessVideoFile)
	{
		super();
		this.cameraId = smartWitnessVideoFile.CameraId();
		this.fileId = smartWitnessVideoFile.FileId();
		this.fileUrl = smartWitnessVideoFile.FileURL();
		this.mdtURL = smartWitnessVideoFile.MdtURL();
		this.videoOverlayURL = smartWitnessVideoFile.VideoOverlayURL();
	}

	public int getCameraId()
	{
		return cameraId;
	}

	public int getFileId()
	{
		return fileId;
	}

	public String getFileUrl()
	{
		return fileUrl;
	}

	public String getMdtURL()
	{
		return mdtURL;
	}

	public String getVideoOverlayURL()
	{
		return videoOverlayURL;
	}

	private final int cameraId;
	private final int fileId;
	private final String fileUrl;
	private final String mdtURL;
	private final String videoOverlayURL;

	/**
	 * Every field is an int or a String, so the copy is independent of its source.
	 */
	public BWSmartWitnessVideoFile(BWSmartWitnessVideoFile that)
	{
		super();
		this.cameraId = that.cameraId;
		this.fileId = that.fileId;
		this.fileUrl = that.fileUrl;
		this.mdtURL = that.mdtURL;
		this.videoOverlayURL = that.videoOverlayURL;
	}

}
