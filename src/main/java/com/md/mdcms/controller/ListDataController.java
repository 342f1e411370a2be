package com.md.mdcms.controller;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * TODO(issue 4) list data from the server.
 */
public class ListDataController
{
	public static IModel getInitialTreeLoad(IModel triggerObject, IModel filterObject, String mode, IProgressMonitor monitor,
			String viewId) throws UserException
	{
		return null;
	}

	public static IModel getInitialTreeLoad(IModel triggerObject, Class<? extends IModel> viewClass, boolean withFilter,
			IProgressMonitor monitor, String viewId, boolean expand) throws UserException
	{
		return null;
	}

	public static IModel getInitialTableLoad(IModel triggerObject, IModel filterObject, String mode, IProgressMonitor monitor,
			String viewId) throws UserException
	{
		return null;
	}

	public static IModel getInitialTableLoad(IModel triggerObject, IModel viewObject, Class<? extends IModel> viewClass,
			String action, String mode, String thread, IModel parentObject, boolean withHeader, IProgressMonitor monitor,
			boolean append, String viewId, boolean expand, boolean keepSelection) throws UserException
	{
		return null;
	}
}
