/*
 * Reloads a tree and then restores its selection. If the view object is an IFSFileObject, the tree
 * is rebuilt with loadTreeAndExpand3 and the saved g_selectedTreeItem is reselected. Otherwise
 * loadTreeAndExpand2 is used and the top-level item at g_selectedTopItemIndex is reselected.
 * Column widths are adjusted afterwards.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdUtil;
import com.md.mdcms.model.IFSFileObject;

class TreeSelectRunnable
  implements Runnable
{
	final TreeLoadHelper helper;
	
	TreeSelectRunnable(TreeLoadHelper loadHelper){
		helper = loadHelper;
	}
	
  public void run() {
  	if(helper.view.g_viewObject instanceof IFSFileObject){
  		helper.view.loadTreeAndExpand3();
  	}else{
  		helper.view.loadTreeAndExpand2();
  	}
  	
  	if(helper.view.g_viewObject instanceof IFSFileObject){
  		try{
	  		// selection failures are ignored
				helper.view.g_treeViewer.getTree().setSelection(helper.view.g_selectedTreeItem);
	    	helper.view.g_treeViewer.getTree().showSelection();
  		}catch (Exception e) {
			}
    }else{
    	int newLength = helper.view.g_treeViewer.getTree().getItems().length;
    	// The index is reselected only if it still exists: index 2 with 5 top items selects the
    	// third item, while index 2 with 2 items selects nothing.
    	if(newLength > helper.view.g_selectedTopItemIndex){
    		// select and show the tree item at index g_selectedTopItemIndex
      	helper.view.g_treeViewer.getTree().setSelection(helper.view.g_treeViewer.getTree().getItem(helper.view.g_selectedTopItemIndex));
      	helper.view.g_treeViewer.getTree().showSelection();
    	}
    }
  	MdUtil.resizeTreeColumns(helper.view.g_treeViewer);
  }
}
