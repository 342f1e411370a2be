/*
 * Compares a workspace file with its counterpart in the IFS folder. The remote file is copied into
 * a fresh temporary folder. The left item wraps the workspace file, and the right item wraps the
 * copy together with the IFS file, so saving the right side goes back to the remote file through
 * CompareItem.setContents.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * "Compare with remote file": compares the selected file with the file at the same project-relative
 * path in the IFS folder, through a local copy of that file.
 */
public class CompareWithRemoteHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event)
	{
		// Takes the first selected element as a workspace file; its project-relative path locates
		// the remote file.
		IFile file = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFile.class);
		String path = file.getProjectRelativePath().toString();
		File ifsFile = new File(ConnectionController.getIfsFolder(), path);
		File copy;
		try
		{
			// A new temporary folder per call keeps copies apart, and the copy keeps the relative
			// path, so its name and extension match.
			copy = new File(Files.createTempDirectory("mdcms").toFile(), path);
			FileUtils.copyFile(ifsFile, copy);
		}
		catch (IOException e)
		{
			new MdMessage(ConnectionController.SESSION_ID, 30, "Cannot read the remote file " + ifsFile, e, true);
			return null;
		}
		CompareItem left = new CompareItem();
		left.setLocalFile(file.getLocation().toFile());
		CompareItem right = new CompareItem();
		right.setRemoteFileInformation(new RemoteFileInformation(copy, ifsFile, "COMPARE"));
		for(CompareItem item : new CompareItem[] { left, right })
		{
			item.setSessionId(ConnectionController.SESSION_ID);
			item.setName(file.getName());
			item.setType(file.getFileExtension());
		}
		CompareUI.openCompareEditor(new MdFileCompareEditorInput(left, right));
		return null;
	}
}
