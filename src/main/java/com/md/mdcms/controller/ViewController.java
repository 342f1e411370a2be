package com.md.mdcms.controller;

import com.md.mdcms.MdLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

/**
 * Views and the workspace.
 */
public class ViewController
{
	private static Logger LOG = LogManager.getLogger(ViewController.class);

	/**
	 * Refreshes the workspace's resources from the file system when the workbench runs.
	 */
	public static void refreshNavigatorResources()
	{
		if(PlatformUI.isWorkbenchRunning())
		{
			try
			{
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch (CoreException e)
			{
				MdLog.logError(LOG, "Refresh of the workspace failed", e);
			}
		}
	}
}
