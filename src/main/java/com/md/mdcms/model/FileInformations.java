package com.md.mdcms.model;

/**
 * Number and total size of the entries below a folder.
 */
public class FileInformations
{
	private long totalFiles = 0;
	private long totalFileSize = 0;

	public long getTotalFiles()
	{
		return totalFiles;
	}

	public void setTotalFiles(long totalFiles)
	{
		this.totalFiles = totalFiles;
	}

	public long getTotalFileSize()
	{
		return totalFileSize;
	}

	public void setTotalFileSize(long totalFileSize)
	{
		this.totalFileSize = totalFileSize;
	}
}
