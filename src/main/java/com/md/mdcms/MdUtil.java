package com.md.mdcms;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Helpers for the views' widgets.
 */
public class MdUtil
{
	/**
	 * Fits every column of the tree to its content.
	 */
	public static void resizeTreeColumns(TreeViewer treeViewer)
	{
		for (TreeColumn column : treeViewer.getTree().getColumns())
		{
			column.pack();
		}
	}
}
