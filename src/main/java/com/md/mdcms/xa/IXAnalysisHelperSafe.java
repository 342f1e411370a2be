/*
 * Gets a cached IXAnalysis API for a repository without throwing. The session-id overload looks up
 * the session's repository and passes it to the repository overload, which catches any Exception
 * from the helper, logs it and returns null.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.Repository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Safe access to IXAnalysisHelper's cached APIs: a failure is logged and gives null.
 */
public class IXAnalysisHelperSafe
{
	private static Logger LOG = LogManager.getLogger(IXAnalysisHelperSafe.class);

	public static IXanalysisPluginApi getIxanalysisApi(Integer sessionId)
	{
		// The repository lookup runs outside the try, so an exception it throws still reaches the
		// caller.
		return getIxanalysisApi(ConnectionController.getRepository(sessionId));
	}

	public static IXanalysisPluginApi getIxanalysisApi(Repository repository)
	{
		try
		{
			return IXAnalysisHelper.getInstance().getIxanalysisApi(repository);
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
			return null;
		}
	}
}
