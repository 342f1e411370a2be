/*
 * Stand-in for Subversive's SVNLock (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.core.connector;

/**
 * A lock on a repository file.
 */
public class SVNLock
{
}
