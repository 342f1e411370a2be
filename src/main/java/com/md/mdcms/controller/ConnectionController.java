package com.md.mdcms.controller;

import com.md.mdcms.model.Repository;

/**
 * TODO(issue 4) settings and sessions.
 */
public class ConnectionController
{
	public static void loadSettings()
	{
	}

	public static Repository getRepository(Integer sessionId)
	{
		return null;
	}
}
