package com.md.mdcms.views.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compares a local file (left) with the local copy of its remote file (right); both sides can be edited and saved.
 */
public class MdFileCompareEditorInput extends MdCompareEditorInput
{
	public MdFileCompareEditorInput(ICompareItem left, ICompareItem right)
	{
		this.left = left;
		this.right = right;
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor)
	{
		CompareConfiguration configuration = getCompareConfiguration();
		configuration.setLeftEditable(true);
		configuration.setRightEditable(true);
		configuration.setLeftLabel("Local: " + left.getName());
		configuration.setRightLabel("Remote: " + right.getName());
		setTitle("Compare " + left.getName());
		diffNode = new DiffNode(left, right);
		return diffNode;
	}
}
