package com.md.mdcms.controller;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * The names that are not taken from the repository: wildcard patterns such as "*.class" or "target".
 */
public class IgnoreEntryController
{
	private final List<String> ignoreList;

	public IgnoreEntryController(List<String> ignoreList)
	{
		this.ignoreList = ignoreList;
	}

	public boolean isInIgnoreList(String name)
	{
		for (String pattern : ignoreList)
		{
			if(FilenameUtils.wildcardMatch(name, pattern))
			{
				return true;
			}
		}
		return false;
	}
}
