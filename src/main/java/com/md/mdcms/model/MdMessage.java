package com.md.mdcms.model;

import com.md.mdcms.MdLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A message for the user: it is logged and, when asked for, shown in a dialog on the UI thread.
 * Severity 30 and above is an error.
 */
public class MdMessage
{
	private static Logger LOG = LogManager.getLogger(MdMessage.class);

	public MdMessage(Integer sessionId, int severity, String text, Exception exception, boolean show)
	{
		String message = text + (exception == null ? "" : ": " + exception.getMessage());
		if(severity >= 30)
		{
			MdLog.logError(LOG, "session " + sessionId + ": " + text, exception);
		}
		else
		{
			MdLog.logInfo(LOG, "session " + sessionId + ": " + message);
		}
		if(show && PlatformUI.isWorkbenchRunning())
		{
			Display.getDefault().asyncExec(() -> {
				if(severity >= 30)
				{
					MessageDialog.openError(Display.getDefault().getActiveShell(), "MDCMS", message);
				}
				else
				{
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "MDCMS", message);
				}
			});
		}
	}
}
