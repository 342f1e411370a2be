package com.md.mdcms.views;

/**
 * Carries the view whose tree was reloaded to TreeSelectRunnable, which selects the item at the
 * view's g_selectedTopItemIndex again.
 */
class TreeLoadHelper
{
	final MdListView view;

	TreeLoadHelper(MdListView view)
	{
		this.view = view;
	}
}
