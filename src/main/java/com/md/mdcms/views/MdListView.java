package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.provider.MdCompileLogLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the plug-in's list and tree views: a header, the single fields of the view object (the
 * filter), and a table or tree of the rows the server returns for it.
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
	/** index of the selected top-level tree item, selected again after a reload */
	protected int g_selectedTopItemIndex = 0;
	protected TreeItem g_selectedTreeItem = null;
	protected Image refreshImage = null;
	/** the view's composite, holding header, fields and viewer */
	protected Composite g_parent = null;
	/** mouse button of the last press in the table, 0 for the keyboard */
	protected int g_mouseButton = 0;

	public MdListView(String viewId)
	{
		g_currentViewId = viewId;
	}

	protected void createStandardViewHeader(Composite parent, int style)
	{
		g_parent = parent;
		parent.setLayout(new GridLayout(1, false));
		refreshImage = ImageDescriptor.createFromURL(MdPlugin.getResourceUrl("icons", "refresh.png")).createImage();
		Label header = new Label(parent, style);
		header.setText("Session " + g_sessionId + ": " + ConnectionController.getRepository(g_sessionId).getUserId() + "@"
				+ ConnectionController.getRepository(g_sessionId).getHost());
	}

	/**
	 * A text per field of the view object, in a grid with room for one more control per row.
	 */
	protected void initSingleFields(int style, boolean withLabels)
	{
		g_singleFieldsComposite = new Composite(g_parent, SWT.NONE);
		g_singleFieldsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		g_singleFieldsComposite.setLayout(new GridLayout(g_viewObject.getFields().size() * (withLabels ? 2 : 1) + 1, false));
		for (Field field : g_viewObject.getFields().values())
		{
			if(withLabels)
			{
				new Label(g_singleFieldsComposite, SWT.NONE).setText(field.getId());
			}
			Text text = new Text(g_singleFieldsComposite, style | SWT.BORDER);
			text.setMessage(field.getId());
			text.setText(field.getValue());
			text.setLayoutData(new GridData(100, SWT.DEFAULT));
			g_uiObjects.put(field.getId(), text);
		}
	}

	/**
	 * The plug-in's table view is the compile log: its columns are those of its label provider.
	 */
	protected void createStandardTableViewer(int style, boolean withCheckBoxes)
	{
		g_tableViewer = new TableViewer(g_parent, style | SWT.FULL_SELECTION | SWT.BORDER | (withCheckBoxes ? SWT.CHECK : 0));
		Table table = g_tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		for (String name : MdCompileLogLabelProvider.COLUMNS)
		{
			new TableColumn(table, SWT.LEFT).setText(name);
		}
		g_tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setInput(g_viewObject.getChildren());
		packColumns();
	}

	private void packColumns()
	{
		for (TableColumn column : g_tableViewer.getTable().getColumns())
		{
			column.pack();
		}
	}

	protected void setTableSelectionProvider()
	{
		getSite().setSelectionProvider(g_tableViewer);
	}

	protected void setTreeSelectionProvider()
	{
		getSite().setSelectionProvider(g_treeViewer);
	}

	/**
	 * Shows the rows of g_viewObject; callable from any thread.
	 */
	protected void refreshTableView()
	{
		Display.getDefault().asyncExec(() -> {
			g_tableViewer.setInput(g_viewObject.getChildren());
			packColumns();
		});
	}

	/**
	 * Shows the tree of g_viewObject and selects the item at g_selectedTopItemIndex again; callable from
	 * any thread.
	 */
	protected void refreshTreeView()
	{
		Display.getDefault().asyncExec(new TreeSelectRunnable(new TreeLoadHelper(this)));
	}

	/**
	 * Loads the tree with the rows expanded to the objects they use.
	 */
	protected void loadTreeAndExpand2()
	{
		g_treeViewer.setInput(g_viewObject);
		g_treeViewer.expandToLevel(2);
	}

	/**
	 * Loads the tree one level deeper, for trees of folders.
	 */
	protected void loadTreeAndExpand3()
	{
		g_treeViewer.setInput(g_viewObject);
		g_treeViewer.expandToLevel(3);
	}

	/**
	 * Remembers the mouse button of a press, so that only a left click or the keyboard opens details.
	 */
	protected void hookMouseAndKeyListenersForTableViewer()
	{
		g_tableViewer.getTable().addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e)
			{
				g_mouseButton = e.button;
			}
		});
		g_tableViewer.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				g_mouseButton = 0;
			}
		});
	}

	protected boolean leftMousePressOK()
	{
		return g_mouseButton <= 1;
	}

	protected void setTableViewerSelection()
	{
		g_tableViewer.getTable().showSelection();
	}

	protected IModel getSelectedObjectInView()
	{
		StructuredViewer viewer = g_treeViewer != null ? g_treeViewer : g_tableViewer;
		return (IModel) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	protected void showErrorForDetailSelection(IModel selectedObject, String viewId, Exception exception)
	{
		new MdMessage(g_sessionId, 30, "Cannot show " + selectedObject + " (" + viewId + ")", exception, true);
	}

	/**
	 * Takes the view's filter values from the memento saved by saveViewState (null at the first
	 * start). A view opened without a trigger object works on the session.
	 */
	protected void restoreViewState(IMemento memento, String viewId)
	{
		if(g_triggerObject == null)
		{
			g_triggerObject = ConnectionController.getSessionObject();
		}
		g_sessionId = g_triggerObject.getSessionId();
		g_viewObject.setSessionId(g_sessionId);
		IMemento state = memento == null ? null : memento.getChild(viewId);
		if(state == null)
		{
			return;
		}
		for (Field field : g_viewObject.getFields().values())
		{
			if(state.getString(field.getId()) != null)
			{
				field.setValue(state.getString(field.getId()));
			}
		}
		MdLog.logDebug(LOG, "Restored " + viewId + ": " + g_viewObject);
	}

	/**
	 * Saves the filter values: the texts of the view, else the values of the view object.
	 */
	protected void saveViewState(IMemento memento)
	{
		IMemento state = memento.createChild(g_currentViewId);
		for (Field field : g_viewObject.getFields().values())
		{
			Control control = g_uiObjects.get(field.getId());
			if(control instanceof Text && !control.isDisposed())
			{
				state.putString(field.getId(), ((Text) control).getText());
			}
			else if(field.getValue() != null)
			{
				state.putString(field.getId(), field.getValue());
			}
		}
	}

	@Override
	public void dispose()
	{
		if(refreshImage != null)
		{
			refreshImage.dispose();
		}
		super.dispose();
	}
}
