/*
 * Immutable holder pairing a repository URL with a user name and password. The constructor sets
 * all three and the getters return them unchanged.
 */
package com.md.mdcms.model;

/**
 * A Subversion repository with the user that reads it.
 */
public class MdSVNRepository
{
	private final String repositoryUrl;
	private final String name;
	private final String password;

	public MdSVNRepository(String repositoryUrl, String name, String password)
	{
		this.repositoryUrl = repositoryUrl;
		this.name = name;
		this.password = password;
	}

	public String getRepositoryUrl()
	{
		return repositoryUrl;
	}

	public String getName()
	{
		return name;
	}

	public String getPassword()
	{
		return password;
	}
}
