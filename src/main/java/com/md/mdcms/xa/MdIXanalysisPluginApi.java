package com.md.mdcms.xa;

import com.md.mdcms.model.Repository;

import org.eclipse.ui.part.EditorPart;

/**
 * The IXAnalysis calls that the plug-in makes for a repository.
 */
public interface MdIXanalysisPluginApi
{
	public String[] getSelectionDetails(Repository repo, Object selectedObj);

	public boolean isXAEditor(Repository repo, EditorPart editor);
}
