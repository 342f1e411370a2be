package com.md.mdcms.model;

/**
 * A file or folder of the host's IFS.
 */
public class IFSFileObject extends Model
{
	private static final long serialVersionUID = 1L;
}
