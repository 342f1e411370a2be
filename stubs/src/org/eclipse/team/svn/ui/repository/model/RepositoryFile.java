/*
 * Stand-in for Subversive's RepositoryFile (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.resource.IRepositoryResource;

/**
 * TODO(issue 3) a file node of the repository browser.
 */
public class RepositoryFile
{
	public IRepositoryResource getRepositoryResource()
	{
		return null;
	}

	public String getRevision()
	{
		return null;
	}
}
