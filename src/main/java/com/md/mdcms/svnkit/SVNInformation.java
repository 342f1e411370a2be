/*
 * Immutable wrapper holding one SVNDiffStatus so diff results can be kept in lists.
 */
package com.md.mdcms.svnkit;

import org.tmatesoft.svn.core.wc.SVNDiffStatus;

/**
 * One entry of the tag diff.
 */
public class SVNInformation
{
	private final SVNDiffStatus diffStatus;

	public SVNInformation(SVNDiffStatus diffStatus)
	{
		this.diffStatus = diffStatus;
	}

	public SVNDiffStatus getDiffStatus()
	{
		return diffStatus;
	}
}
