package com.md.mdcms.views;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.IMenuManager;

/**
 * TODO(issue 5) base of the cross-reference tree views.
 */
public abstract class MdXrefObjectTreeViews extends MdListView
{
	public MdXrefObjectTreeViews(String viewId)
	{
		super(viewId);
	}

	protected void createFilterPart(IModel filterModel)
	{
	}

	protected void createStandardTreeViewerTooltip(int style, boolean withColumns, boolean withCheckBoxes)
	{
	}

	protected void hookTreeListenersFavourites()
	{
	}

	protected void makeActions()
	{
	}

	protected void contributeToActionBars()
	{
	}

	protected void fillActions()
	{
	}

	protected void fillContextMenu(IMenuManager manager)
	{
	}

	protected void fetchOptionLists()
	{
	}

	protected void dispose(String viewId, Integer sessionId, String[] editorIds)
	{
	}
}
