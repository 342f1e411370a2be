package com.md.mdcms.views;

import com.md.mdcms.model.IModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.ViewPart;

/**
 * TODO(issue 5) base of the plug-in's list and tree views.
 */
public abstract class MdListView extends ViewPart
{
	protected static Logger LOG = LogManager.getLogger(MdListView.class);

	protected IModel g_viewObject = null;
	protected IModel g_triggerObject = null;
	protected Integer g_sessionId = null;
	protected String g_currentViewId = null;
	protected boolean g_withFilterRefresh = true;
	protected TreeViewer g_treeViewer = null;
	protected TableViewer g_tableViewer = null;
	protected ITableLabelProvider g_tableLabelProvider = null;
	protected Map<String, Control> g_uiObjects = new HashMap<String, Control>();
	protected Composite g_singleFieldsComposite = null;
	protected String g_selectedColumnName = null;
	protected int g_til = 0;
	protected TreeItem g_til_object = null;
	protected Image refreshImage = null;

	public MdListView(String viewId)
	{
		g_currentViewId = viewId;
	}

	protected void createStandardViewHeader(Composite parent, int style)
	{
	}

	protected void initSingleFields(int style, boolean withLabels)
	{
	}

	protected void createStandardTableViewer(int style, boolean withCheckBoxes)
	{
	}

	protected void setTableSelectionProvider()
	{
	}

	protected void setTreeSelectionProvider()
	{
	}

	protected void refreshTableView()
	{
	}

	protected void refreshTreeView()
	{
	}

	protected void loadTreeAndExpand2()
	{
	}

	protected void loadTreeAndExpand3()
	{
	}

	protected void hookMouseAndKeyListenersForTableViewer()
	{
	}

	protected boolean leftMousePressOK()
	{
		return true;
	}

	protected void setTableViewerSelection()
	{
	}

	protected IModel getSelectedObjectInView()
	{
		return null;
	}

	protected void showErrorForDetailSelection(IModel selectedObject, String viewId, Exception exception)
	{
	}

	protected void restoreViewState(IMemento memento, String viewId)
	{
	}

	protected void saveViewState(IMemento memento)
	{
	}
}
