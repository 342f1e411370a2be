/*
 * Builds the cross-reference tree views on top of MdListView. createFilterPart puts a text per
 * filter field into g_uiObjects, and refresh copies those texts into the filter model and loads a
 * new view object in a background job. That job hands the tree to refreshTreeView, which shows it
 * on the UI thread. The tree shows the view object's children as its top level and each object's
 * children below it, with one column per COLUMNS entry. A selection listener remembers the
 * top-level index, so the reload can select it again. makeActions must run before the tool bar,
 * menu and context menu are filled, since they add the actions it creates.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.xa.IXAnalysisHelper;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the cross-reference tree views: a filter part with content assist, a tree of the objects
 * found with the objects each one uses below it, and the actions on the selected object.
 */
public abstract class MdXrefObjectTreeViews extends MdListView
{
	/** the tree's columns: field id and title */
	static final String[][] COLUMNS = {{"MDOBJN", "Object"}, {"MDOBJL", "Library"}, {"MDOBJT", "Type"},
			{"MDOBJA", "Attribute"}, {"USRATR", "User attribute"}, {"MDAGP", "Application group"}, {"MDLVL", "Level"}};

	/** the IXAnalysis diagrams offered for the selected object */
	static final String[] DIAGRAMS = {"DFD", "SCD", "PSC", "SOURCE", "OWU", "VWU", "DMD", "APD", "FFD", "DSPCODEREVIEW"};

	/**
	 * Set by createFilterPart; refresh and fetchOptionLists read and write its field values, so
	 * both need the filter part first.
	 */
	protected IModel g_filterModel = null;
	protected IAction g_refreshAction = null;
	/**
	 * Stays empty when IXAnalysis is absent, so the menus then hold Refresh only.
	 */
	protected List<IAction> g_diagramActions = new ArrayList<IAction>();

	public MdXrefObjectTreeViews(String viewId)
	{
		super(viewId);
	}

	/**
	 * A labelled text per field of the filter model, and a Refresh button; Enter in a text refreshes.
	 */
	protected void createFilterPart(IModel filterModel)
	{
		g_filterModel = filterModel;
		Composite filter = new Composite(g_parent, SWT.NONE);
		filter.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		RowLayout layout = new RowLayout();
		layout.center = true;
		filter.setLayout(layout);
		// Each field's id is both the label and the key in g_uiObjects, and refresh maps each text
		// back to the field of the same id.
		for (Field field : filterModel.getFields().values())
		{
			new Label(filter, SWT.NONE).setText(field.getId());
			Text text = new Text(filter, SWT.SINGLE | SWT.BORDER);
			text.setText(field.getValue());
			text.setLayoutData(new RowData(80, SWT.DEFAULT));
			// DefaultSelection fires on Enter in a single-line text.
			text.addListener(SWT.DefaultSelection, e -> refresh());
			g_uiObjects.put(field.getId(), text);
		}
		Button button = new Button(filter, SWT.PUSH);
		button.setText("Refresh");
		button.setImage(refreshImage);
		button.addListener(SWT.Selection, e -> refresh());
	}

	protected void createStandardTreeViewerTooltip(int style, boolean withColumns, boolean withCheckBoxes)
	{
		// Needs g_parent, set by createStandardViewHeader; the tree takes the remaining space of
		// that grid.
		g_treeViewer = new TreeViewer(g_parent, style | SWT.FULL_SELECTION | SWT.BORDER | (withCheckBoxes ? SWT.CHECK : 0));
		g_treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		g_treeViewer.getTree().setHeaderVisible(withColumns);
		for (String[] column : COLUMNS)
		{
			TreeViewerColumn viewerColumn = new TreeViewerColumn(g_treeViewer, SWT.LEFT);
			viewerColumn.getColumn().setText(column[1]);
			viewerColumn.getColumn().setWidth(100);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element)
				{
					// column[0] is the field id, so each cell shows that field of the row's model,
					// e.g. the MDOBJL value under Library.
					return ((IModel) element).getFieldValue(column[0]);
				}

				public String getToolTipText(Object element)
				{
					return element.toString();
				}
			});
		}
		g_treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input)
			{
				// The input is the view object itself, so its children form the top level and it
				// has no row of its own.
				return getChildren(input);
			}

			public Object[] getChildren(Object element)
			{
				return ((IModel) element).getChildren().toArray();
			}

			public Object getParent(Object element)
			{
				return null;
			}

			public boolean hasChildren(Object element)
			{
				// An item gets an expander only when its model has children.
				return !((IModel) element).getChildren().isEmpty();
			}
		});
	}

	/**
	 * Remembers the place of the selection: the top-level item it is in.
	 */
	protected void hookTreeListenersFavourites()
	{
		g_treeViewer.getTree().addListener(SWT.Selection, e -> {
			TreeItem item = (TreeItem) e.item;
			g_selectedTreeItem = item;
			// Climbs to the root item; e.g. selecting a grandchild of the third top-level item
			// stores index 2.
			while (item.getParentItem() != null)
			{
				item = item.getParentItem();
			}
			g_selectedTopItemIndex = g_treeViewer.getTree().indexOf(item);
		});
	}

	/**
	 * Loads the tree for the values of the filter part in a job.
	 */
	protected void refresh()
	{
		// The texts are read here, on the calling UI thread, because the job below must not touch
		// widgets; each text is trimmed into the filter field of the same id.
		g_uiObjects.forEach((id, text) -> g_filterModel.setFieldValue(id, ((Text) text).getText().trim()));
		Job job = new Job("Loading the cross-references...") {
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					g_viewObject = ListDataController.getInitialTreeLoad(g_triggerObject, g_filterModel, "REFRESH", monitor,
							g_currentViewId);
					// refreshTreeView switches back to the UI thread to show the new tree.
					refreshTreeView();
				}
				catch (Exception e)
				{
					// Failures reach the user as a message, and the job still returns OK status.
					new MdMessage(g_sessionId, 30, "Cannot load the cross-references", e, true);
				}
				return Status.OK_STATUS;
			}
		};
		// A user job shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Refresh, and while IXAnalysis is there one action per diagram of the selected object.
	 */
	protected void makeActions()
	{
		g_refreshAction = new Action("Refresh") {
			public void run()
			{
				refresh();
			}
		};
		// Without IXAnalysis only Refresh exists and g_diagramActions stays empty.
		if(!MdPlugin.XA_AVAILABLE)
		{
			return;
		}
		for (String id : DIAGRAMS)
		{
			// The label is the diagram name for the number IXAnalysisHelper maps the id to; when
			// run, the action uses the first selected object and does nothing when there is no
			// selection.
			g_diagramActions.add(new Action(new MdIXanalysisPluginApiImpl().diagramName(IXAnalysisHelper.actionIdToIntMap.get(id))) {
				public void run()
				{
					IModel selectedObject = getSelectedObjectInView();
					if(selectedObject != null)
					{
						new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(selectedObject, id);
					}
				}
			});
		}
	}

	protected void contributeToActionBars()
	{
		// makeActions must have run first, since this adds g_refreshAction.
		getViewSite().getActionBars().getToolBarManager().add(g_refreshAction);
	}

	/**
	 * The diagram actions go to the view's menu of its tool bar.
	 */
	protected void fillActions()
	{
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();
		menu.add(g_refreshAction);
		// The diagram actions follow Refresh; updateActionBars makes the menu show them.
		g_diagramActions.forEach(menu::add);
		getViewSite().getActionBars().updateActionBars();
	}

	protected void fillContextMenu(IMenuManager manager)
	{
		manager.add(g_refreshAction);
		manager.add(new Separator());
		g_diagramActions.forEach(manager::add);
		// The additions separator marks where other contributions to this menu are placed.
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/**
	 * Fetches the values the server offers for each filter field, and offers them in the field on
	 * Ctrl+Space.
	 */
	protected void fetchOptionLists()
	{
		Job job = new Job("Loading the filter values...") {
			protected IStatus run(IProgressMonitor monitor)
			{
				// Each id must be a field of the filter model, so that createFilterPart made a
				// text for it.
				for (String id : new String[] {"FOBJT", "FOBJA", "FLVL", "FAGP", "FOBJL"})
				{
					try
					{
						// prepareForCA is paired with switchBackAfterCA in the finally block,
						// which runs even when the fetch fails, so each id starts from the
						// switched-back model.
						g_filterModel.prepareForCA(id);
						String[] options = ListDataController.getOptionList(g_filterModel, id).toArray(new String[0]);
						// The adapter is built on the UI thread. The null gives no auto-activation
						// characters, so only Ctrl+Space opens the list, filtered by the typed
						// text, and a chosen value replaces the field's text.
						Display.getDefault().asyncExec(() -> {
							SimpleContentProposalProvider provider = new SimpleContentProposalProvider(options);
							provider.setFiltering(true);
							new ContentProposalAdapter(g_uiObjects.get(id), new TextContentAdapter(), provider,
									KeyStroke.getInstance(SWT.CTRL, ' '), null).setProposalAcceptanceStyle(
											ContentProposalAdapter.PROPOSAL_REPLACE);
						});
					}
					catch (Exception e)
					{
						// A failed field is logged and the loop goes on with the next id.
						MdLog.logError(LOG, "No options for " + id, e);
					}
					finally
					{
						g_filterModel.switchBackAfterCA(id);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A system job runs without showing progress to the user.
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Closes the plug-in's editors with the given ids that belong to the session, unless the
	 * workbench closes (it restores them), and forgets the view's state.
	 */
	protected void dispose(String viewId, Integer sessionId, String[] editorIds)
	{
		// When the workbench is closing, the editors are left for it to restore.
		if(!PlatformUI.getWorkbench().isClosing())
		{
			List<IEditorReference> editors = new ArrayList<IEditorReference>();
			for (IEditorReference reference : getSite().getPage().getEditorReferences())
			{
				try
				{
					// An editor is closed only when its id is one of editorIds, its input is a
					// model and it belongs to this session.
					if(List.of(editorIds).contains(reference.getId()) && reference.getEditorInput() instanceof IModel
							&& sessionId.equals(((IModel) reference.getEditorInput()).getSessionId()))
					{
						editors.add(reference);
					}
				}
				catch (PartInitException e)
				{
					// An editor whose input cannot be read is logged and left open.
					MdLog.logError(LOG, e);
				}
			}
			// true lets the page ask whether to save dirty editors before they close.
			getSite().getPage().closeEditors(editors.toArray(new IEditorReference[0]), true);
		}
		g_uiObjects.clear();
		g_selectedTreeItem = null;
		MdLog.logDebug(LOG, "Disposed " + viewId + " of session " + sessionId);
	}
}
