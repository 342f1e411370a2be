/*
 * Immutable per-session connection data: host, user id, password, ASP group and session id, all
 * set once in the constructor.
 */
package com.md.mdcms.model;

/**
 * The connection of one session to the host.
 */
public class Repository
{
	private final String host;
	private final String userId;
	private final String password;
	private final String aspGroup;
	/**
	 * Boxed Integer, so it may be null, matching the type of Model's sessionId.
	 */
	private final Integer sessionId;

	public Repository(String host, String userId, String password, String aspGroup, Integer sessionId)
	{
		this.host = host;
		this.userId = userId;
		this.password = password;
		this.aspGroup = aspGroup;
		this.sessionId = sessionId;
	}

	public String getHost()
	{
		return host;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getPassword()
	{
		return password;
	}

	public String getAspGroup()
	{
		return aspGroup;
	}

	public Integer getSessionId()
	{
		return sessionId;
	}
}
