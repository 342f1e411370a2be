package com.md.mdcms.model;

import java.io.File;

/**
 * A remote file opened locally: the local copy, the file in the IFS folder and the operation it was
 * opened for.
 */
public class RemoteFileInformation
{
	private final File localInputFile;
	private final File ifsFile;
	private final String operation;

	public RemoteFileInformation(File localInputFile, File ifsFile, String operation)
	{
		this.localInputFile = localInputFile;
		this.ifsFile = ifsFile;
		this.operation = operation;
	}

	public File getLocalInputFile()
	{
		return localInputFile;
	}

	public File getIfsFile()
	{
		return ifsFile;
	}

	public String getOperation()
	{
		return operation;
	}
}
