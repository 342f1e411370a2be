package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Remote sources: the file in the IFS folder is copied to a local file, which the workbench's editor
 * opens.
 */
public class FileSourceController
{
	private static Logger LOG = LogManager.getLogger(FileSourceController.class);

	/**
	 * Copies the source at the model's IFS path (IFSPTH) to a local file under the plug-in's folder
	 * and opens it in an editor when the workbench runs.
	 */
	public RemoteFileInformation handleOpeningFileFromRemoteLocation(IModel model, boolean readOnly, IProgressMonitor monitor)
			throws UserException
	{
		String path = model.getFieldValue("IFSPTH");
		if(path == null || path.isBlank())
		{
			throw new UserException("No remote source in " + model);
		}
		File ifsFile = new File(ConnectionController.getIfsFolder(), path);
		File localFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM, "remote" + File.separator + path);
		try
		{
			FileUtils.copyFile(ifsFile, localFile);
		}
		catch (IOException e)
		{
			throw new UserException("Cannot copy " + ifsFile + " to " + localFile + ": " + e.getMessage());
		}
		RemoteFileInformation remoteFileInformation = new RemoteFileInformation(localFile, ifsFile, readOnly ? "BROWSE" : "EDIT");
		if(PlatformUI.isWorkbenchRunning())
		{
			Display.getDefault().asyncExec(() -> {
				try
				{
					IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							EFS.getLocalFileSystem().getStore(localFile.toURI()));
				}
				catch (PartInitException e)
				{
					MdLog.logError(LOG, "Cannot open " + localFile, e);
				}
			});
		}
		return remoteFileInformation;
	}
}
