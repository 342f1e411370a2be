package com.md.mdcms.controller;

/**
 * TODO(issue 4) workspace refresh.
 */
public class ViewController
{
	public static void refreshNavigatorResources()
	{
	}
}
