/*
 * Stand-in for Subversive's RepositoryResource (Eclipse SVN team provider, not served by any registry):
 * the base of RepositoryFile and RepositoryFolder.
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.connector.SVNLock;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * A node of the repository browser; what it shows is read from the repository at HEAD when it is made.
 */
public abstract class RepositoryResource
{
	private final IRepositoryResource resource;
	private final String revision;

	/**
	 * path is relative to the repository's location.
	 */
	protected RepositoryResource(SVNRepository repository, String path) throws SVNException
	{
		SVNDirEntry entry = repository.info(path, -1);
		if(entry == null)
		{
			throw new SVNException(SVNErrorMessage.create(SVNErrorCode.FS_NOT_FOUND, "''{0}'' is not in the repository", path));
		}
		String url = repository.getLocation().appendPath(path, false).toDecodedString();
		String root = repository.getRepositoryRoot(true).toDecodedString();
		IRepositoryResource.Information info = new IRepositoryResource.Information();
		info.lastAuthor = entry.getAuthor();
		info.lastChangedDate = entry.getDate().getTime();
		info.fileSize = entry.getSize();
		info.lock = entry.getKind() == SVNNodeKind.FILE && repository.getLock(path) != null ? new SVNLock() : null;
		revision = String.valueOf(entry.getRevision());
		resource = new IRepositoryResource()
		{
			public String getUrl()
			{
				return url;
			}

			public Information getInfo()
			{
				return info;
			}

			public IRepositoryLocation getRepositoryLocation()
			{
				return () -> root;
			}
		};
	}

	public IRepositoryResource getRepositoryResource()
	{
		return resource;
	}

	/**
	 * The revision in which the node last changed.
	 */
	public String getRevision()
	{
		return revision;
	}
}
