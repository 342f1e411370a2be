/*
 * Stand-in for Subversive's IRepositoryLocation (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.core.resource;

/**
 * The root of a repository.
 */
public interface IRepositoryLocation
{
	String getUrl();
}
