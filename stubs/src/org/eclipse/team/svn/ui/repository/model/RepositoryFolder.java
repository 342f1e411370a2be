/*
 * Stand-in for Subversive's RepositoryFolder (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.ui.repository.model;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * A folder node of the repository browser.
 */
public class RepositoryFolder extends RepositoryResource
{
	public RepositoryFolder(SVNRepository repository, String path) throws SVNException
	{
		super(repository, path);
	}
}
