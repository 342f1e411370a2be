package com.md.mdcms.views.compare;

import com.md.mdcms.model.RemoteFileInformation;

import java.io.File;

import org.eclipse.compare.ITypedElement;

/**
 * One side of the compare editor: a local file or a remote one.
 */
public interface ICompareItem extends ITypedElement
{
	public RemoteFileInformation getRemoteFileInformation();

	public void setRemoteFileInformation(RemoteFileInformation remoteFileInformation);

	public File getLocalFile();

	public void setLocalFile(File localFile);

	public void setName(String name);

	public long getTime();

	public void setTime(long time);

	public void setType(String type);

	public Integer getSessionId();

	public void setSessionId(Integer sessionId);

	/**
	 * Writes the text back to the item's file.
	 */
	public void setContents(String content);
}
