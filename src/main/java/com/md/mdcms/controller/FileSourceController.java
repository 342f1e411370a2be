package com.md.mdcms.controller;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * TODO(issue 4) remote sources.
 */
public class FileSourceController
{
	public void handleOpeningFileFromRemoteLocation(IModel model, boolean readOnly, IProgressMonitor monitor) throws UserException
	{
	}
}
