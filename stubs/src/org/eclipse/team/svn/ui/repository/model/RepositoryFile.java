/*
 * Stand-in for Subversive's RepositoryFile (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.ui.repository.model;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * A file node of the repository browser.
 */
public class RepositoryFile extends RepositoryResource
{
	public RepositoryFile(SVNRepository repository, String path) throws SVNException
	{
		super(repository, path);
	}
}
