package com.md.mdcms.views;

/**
 * TODO(issue 5) carries the view to TreeSelectRunnable after a tree reload.
 */
class TreeLoadHelper
{
	final MdListView view;

	TreeLoadHelper(MdListView view)
	{
		this.view = view;
	}
}
