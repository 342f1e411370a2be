/*
 * Stand-in for Subversive's SVNLock (Eclipse SVN team provider, not served by any registry).
 */
package org.eclipse.team.svn.core.connector;

/**
 * A lock on a repository file: there is one when the repository reports the file locked.
 */
public class SVNLock
{
}
