/*
 * Shows cross-reference objects in a tree view, using an MdxrefObject as the view object for
 * filtering and for the session id. Saved state is read from the memento before the site is
 * initialised and is written back in saveState. createPartControl builds the header, the filter,
 * the tree viewer, the actions, the context menu and the option lists. When MdPlugin.XA_AVAILABLE
 * is set, it then schedules a background job that initialises IXAnalysis for the session. On
 * dispose, the properties editors of the session are closed. FilterModel maps model fields to
 * filter fields and adds helper fields for the length of a content-assist request.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.xa.IXAnalysisHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdXrefObjectView extends MdXrefObjectTreeViews {
	protected static Logger LOG = LogManager.getLogger(MdXrefObjectView.class);         
	public static final String ID = "com.md.mdcms.views.MdXrefObjectView";      

	/**
	 * Stays null until prepareInitIXanalysisJob runs, which happens only when XA is available.
	 */
	private Job jobInitializeIXAnalysis = null;
	public MdXrefObjectView() {
		super(MdXrefObjectView.ID);
		// Must be set here because createPartControl hands it to FilterModel, and the IXAnalysis
		// job reads its session id.
		g_viewObject = new MdxrefObject();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The view state is restored before init(site) runs, so it is already in place when the
		// parent's init executes.
		restoreViewState(memento, MdXrefObjectView.ID);
		init(site);
	}
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		//view header
		createStandardViewHeader(parent, 4);

		//filter components
		this.createFilterPart(new FilterModel(g_viewObject));

		//tree viewer
		this.createStandardTreeViewerTooltip(4, true, false);

		//Enable tootip for column viewer
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);

		//listener
		hookTreeListenersFavourites();

		//actions
		makeActions();

		//context menu
		hookContextMenu();

		//action bar
		contributeToActionBars();
		fillActions();	
		setTreeSelectionProvider();

		//options List
		fetchOptionLists();

		//IXAnalysis initialisation for the view's session
		if (MdPlugin.XA_AVAILABLE) {
			// The job must be built first because schedule() is called on the field, and that
			// field is still null until this call.
			prepareInitIXanalysisJob();
			jobInitializeIXAnalysis.schedule();
		}
	}

	private void prepareInitIXanalysisJob() {
		jobInitializeIXAnalysis = new Job("Initialize IXAnalysis framework"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Initialize IXAnalysis framework", IProgressMonitor.UNKNOWN);
				
				try {
					// Any exception is reported as an MdMessage, and the job still finishes with
					// OK_STATUS, so the listener's dialog does not appear for it.
					IXAnalysisHelper.getInstance().initializeIxanalysisApi(g_viewObject.getSessionId());
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem initializing IXAnalyis framework", e, true);
				}
				
				monitor.done();
				jobInitializeIXAnalysis.done(Status.OK_STATUS);
				MdLog.logInfo("jobInitializeIXAnalysis done.");
				return Status.OK_STATUS;
			}
		};
		
		jobInitializeIXAnalysis.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Only a non-OK result leads to the dialog, for example when the job is canceled
				// before it runs.
				if (event.getResult().isOK()) {
					return;
				}

				// Job listeners run off the UI thread, so the dialog is posted to the display
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(Display.getDefault().getActiveShell(),
								"Job has been canceled",
								"The job to initialize IXAnalysis framework has been canceled");
					}
				});
			}
		});
		
		// A system job is not shown in the progress views.
		jobInitializeIXAnalysis.setSystem(true);
	}

	private void asyncInitIXanalysis() {
		Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						try {
							IXAnalysisHelper.getInstance().initializeIxanalysisApi(g_viewObject.getSessionId());
						} catch (Exception e) {
							MdLog.logError(LOG, e);
						}
					}
				}
		); 
	}

	@Override
	protected void fillActions() {
		super.fillActions();			
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// state every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
				setFocus();
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other contributions add entries to this viewer's
		// context menu.
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}


	@Override
	public void setFocus() {		
		g_treeViewer.getControl().setFocus();	
	}
	@Override
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// Closes editors with the listed ids for this session; the id is taken from
		// g_triggerObject, not from g_viewObject.
		dispose(MdXrefObjectView.ID, this.g_triggerObject.getSessionId(), ids);		
		super.dispose();
	}

	/**
	 * The filter model maps the model fields to the filter fields:
	 * MDOBJT with FOBJT
	 * USRATR with FOBJA
	 * MDLVL with FLVL
	 * MDAGP with FAGP
	 */

	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		/**
		 * Copies the fields and the session id of the source model; each mapping key is a model
		 * field and its value lists the filter fields it fills.
		 */
		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] {"FAGP"}));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] {"FLVL"}));
			fieldMapping.put("MDOBJT", Arrays.asList(new String[] {"FOBJT"}));		
			fieldMapping.put("USRATR", Arrays.asList(new String[] {"FOBJA"}));		
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		@Override
		public void prepareForCA(String fieldName) {		
			if (fieldName.equals("FOBJL"))
				putField("LIBNAM", getFieldValue(fieldName));
			if (fieldName.equals("FOBJT"))
				// marks the request as a cross reference request
				putField("XREF", "true");
			if (fieldName.equals("FOBJA")) {
				putField("USRATR", getFieldValue(fieldName));
			}		
		}	
		
		@Override
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL"))
				removeField("LIBNAM");
			if (fieldName.equals("FOBJT")) {
				removeField("XREF");
			}	
			if (fieldName.equals("FOBJA")) {
				removeFields("USRATR");
			}
		}
	}
}
