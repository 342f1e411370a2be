package com.md.mdcms.ibm;

import com.md.mdcms.model.IModel;

import org.eclipse.ui.IEditorPart;

/**
 * TODO(issue 5) editors of the IBM i tools.
 */
public class IBMHelper
{
	public static boolean isSystemTextEditor(IEditorPart editorPart)
	{
		return false;
	}

	public static boolean placeCursorInLPEX(IEditorPart editorPart, IModel model, int line)
	{
		return false;
	}
}
