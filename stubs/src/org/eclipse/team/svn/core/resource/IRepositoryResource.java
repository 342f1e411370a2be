/*
 * Stand-in for Subversive's IRepositoryResource (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.SVNLock;

/**
 * A file or folder of a repository.
 */
public interface IRepositoryResource
{
	String getUrl();

	Information getInfo();

	IRepositoryLocation getRepositoryLocation();

	/**
	 * What the repository says of the resource.
	 */
	class Information
	{
		public String lastAuthor;
		public SVNLock lock;
		public long lastChangedDate;
		public long fileSize;
	}
}
