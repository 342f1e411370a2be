/*
 * Shows a compile log as a table that is reloaded in a background job, using the minimum severity
 * typed into the MINSEV field as the filter. Pressing Refresh, or Enter in that field, copies its
 * text into the view object; getListObject then loads new data through ListDataController, and the
 * table is redrawn. Selecting a row of type CMPERR with a positive ENTPOS moves the cursor to that
 * line, either in an already open system text editor or by falling back to opening the source from
 * its remote location.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.provider.MdCompileLogLabelProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdCompileLogView extends MdListView
{
	/**
	 * Passed to the superclass as the part id and also used as the key when restoring saved view
	 * state.
	 */
	final public static String ID = "com.md.mdcms.views.MdCompileLogView";
	
	public MdCompileLogView()
	{
		super(ID);
		// Starts with an empty CompileLog, which refresh uses as the filter object carrying
		// MINSEV.
		g_viewObject = new CompileLog();
	} // END MdCompileLogView
	
	public void init(IViewSite site)
	throws PartInitException
	{
		super.init(site);
	} // END init
	
	/**
	 * This is a callback that will allow us to create the view and restore the state.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		restoreViewState(memento,
				MdCompileLogView.ID);
		init(site);
	} // END init
	
	/**
	 * Saves the state of our UI.
	 * @param memento
	 */
	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	} // END saveState
	
	public void createPartControl(Composite parent)
	{
		super.createStandardViewHeader(parent,
				SWT.SINGLE);
		super.initSingleFields(SWT.SINGLE,
				false);
		// The button goes into the composite built by initSingleFields, so it must be created
		// after that call.
		Button btnRefresh = new Button(g_singleFieldsComposite,
				SWT.PUSH);
		btnRefresh.setText("Refresh");
		btnRefresh.setImage(refreshImage);
		
		GridData gd = new GridData(100,20);
		btnRefresh.setLayoutData(gd);
		// A mouse listener rather than a selection listener, so any mouse button press triggers a
		// refresh, but keyboard activation of the button does not.
		btnRefresh.addMouseListener(
				new MouseAdapter() {
					public void mouseDown(MouseEvent e)
					{
						refresh();
					}
				});
		// The MINSEV text widget is created by initSingleFields; the cast assumes it is a Text.
		Text text = (Text)g_uiObjects.get("MINSEV");
		text.addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent e)
					{
						// Only a plain Enter with no modifier keys starts a refresh.
						if(e.keyCode == SWT.CR && e.stateMask == SWT.NONE)
						{
							refresh();
						}
					}
				});
		g_tableLabelProvider = new MdCompileLogLabelProvider();
		super.createStandardTableViewer(SWT.SINGLE,
				false);
		// hookListeners dereferences g_tableViewer, so it must run after the table viewer has been
		// created.
		hookListeners();

		this.setTableSelectionProvider();
	
		// Focus starts in the severity field so the user can type a value and press Enter.
		text.setFocus();
	} // END createPartControl
	
	/**
	 * Creates a Job and schedules it to be run.
	 */
	public void refresh()
	{
    // "g_viewObject" equals filter! get value from field and set it into "g_viewObject"!
    g_viewObject.setFieldValue("MINSEV",((Text)g_uiObjects.get("MINSEV")).getText());

		// The severity text is read above, before scheduling, because SWT widgets may only be read
		// on the UI thread and run() executes on a worker thread.
		Job listJob = new Job("Refreshing view - load in progress..."){
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask("Getting remote information...",
						IProgressMonitor.UNKNOWN);
				monitor.subTask("Refreshing view - updating in progress, please wait...");
				monitor.worked(1);
				try{
					if(g_treeViewer != null)
					{
						// The loaded result replaces g_viewObject, so the next refresh writes
						// MINSEV into this returned object.
						g_viewObject = getListObject(monitor);
						refreshTreeView();
					}else if(g_tableViewer != null)
					{
						g_viewObject = getListObject(monitor);
						refreshTableView();
					}
					// Focus can only be set on the UI thread, so it is handed to the display
					// asynchronously from the job thread.
					Display.getDefault().asyncExec(new Runnable(){
						public void run()
						{
							Text text = (Text)g_uiObjects.get("MINSEV");
							text.setFocus();
						}
					});
				}catch(Exception e)
				{
					new MdMessage(g_sessionId, 30, "Refresh failed", e, true);
				}
				monitor.done();
				// Returns OK even when loading failed; the exception is shown in a message.
				return(Status.OK_STATUS);
			}
		};
		// Marks the job as user-initiated, so Eclipse shows its progress to the user.
		listJob.setUser(true);
		listJob.schedule();
	}
	
	/**
	 * Chooses the loader by which viewer exists and by g_withFilterRefresh: a filter refresh
	 * passes the current view object with the "REFRESH" action, while a table load without it also
	 * passes the object's class, action and thread. Since this view builds only a table viewer,
	 * the table branches are the ones reached; with no viewer at all a UserException is thrown.
	 */
	protected IModel getListObject(IProgressMonitor monitor)
	throws UserException
	{
		if(g_treeViewer != null)
		{
			if(g_withFilterRefresh)
			{
				return(ListDataController.getInitialTreeLoad(g_triggerObject,
						g_viewObject,
						"REFRESH",
						monitor,
						g_currentViewId));
			}else{
				return(ListDataController.getInitialTreeLoad(g_triggerObject,
						g_viewObject.getClass(),
						false,
						monitor,
						g_currentViewId,
						false));
			}
		}else if(g_tableViewer != null){
			if(g_withFilterRefresh)
			{
				return(ListDataController.getInitialTableLoad(g_triggerObject,
						g_viewObject,
						"REFRESH",
						monitor,
						g_currentViewId));
			}else{
				return(ListDataController.getInitialTableLoad(g_triggerObject,
						g_viewObject,
						g_viewObject.getClass(),
						g_viewObject.getAction(),
						"REFRESH",
						g_viewObject.getThread(),
						null,
						true,
						monitor,
						false,
						g_currentViewId,
						false,
						false));
			}
		}else{
			throw(new UserException("Unknown view"));
		}
	}
	
	/**
	* Hook respective listeners
	*/
	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event)
			{
			  // Selection changes are acted on only when leftMousePressOK allows them.
			  if(leftMousePressOK()){
					IModel selectedObject = null;
					try{
						setTableViewerSelection();
						selectedObject =
							getSelectedObjectInView();
						MdLog.logDebug(LOG,"About to show log entry: " +selectedObject);
						if(selectedObject != null && 
								selectedObject.getFieldValue("ENTTYP").equals("CMPERR") && 
								selectedObject.getIntegerFieldValue("ENTPOS") > 0){
							MdLog.logDebug(LOG,"About to show log entry - placeCursorInEditor: " +selectedObject.toString());
							placeCursorInEditor(selectedObject,new NullProgressMonitor());
						}
            // Reached only when no exception occurred; the error path leaves g_selectedColumnName
            // unchanged.
            g_selectedColumnName = null;
					}catch(Exception exc)
					{
						showErrorForDetailSelection(selectedObject,
								"com.md.mdcms.views.MdCompileLogView",exc);
					}
				}
			}
		});
	} // END hookListeners
	
	/**
	* place cursor in absolute line position given via particular column of the resultset
	* @param selectedObject
	* @throws UserException 
	*/
	protected void placeCursorInEditor(IModel selectedObject,IProgressMonitor monitor)
	throws UserException
	{
  	// ENTPOS is used directly as the editor line number.
  	int lineNumber = selectedObject.getIntegerFieldValue("ENTPOS");
		MdLog.logDebug(LOG,"About to show log entry - placeCursorInEditor - lineNumber: " +lineNumber);

  	boolean editorFoundAndPositioned = false;
  	
  	// getEditor(false) does not restore editors that have not been created yet, so such references
  	// yield null and are only logged.
  	IEditorReference [] editorReferences = getSite().getPage().getEditorReferences();
  	for (IEditorReference editorReference : editorReferences) {
  		try{
  	    IEditorInput editorInput = editorReference.getEditorInput();
  	    MdLog.logDebug(LOG,"EditorInput is: " +editorInput.getClass().getName());
  	    IEditorPart editorPart = editorReference.getEditor(false);
  	    if (editorPart != null){
    	    MdLog.logDebug(LOG,"IEditorPart is: " +editorPart.getClass().getName());
	    	  if(MdPlugin.IS_RSE){
	    	  	if(IBMHelper.isSystemTextEditor(editorPart)){
	    	  		MdLog.logDebug(LOG,"Place cursor in LPEXEditor on line: " +lineNumber);
	            // The loop does not stop after a success, so every matching open editor is
	            // positioned.
	            if(IBMHelper.placeCursorInLPEX(editorPart,g_viewObject,lineNumber)){
	            	MdLog.logDebug(LOG,"open editor found and cursor placed.");
	            	editorFoundAndPositioned = true;
	            }
          	}else if(editorInput instanceof IModel){
          		// nothing to do for model inputs
          	}
	    	  } // end if IS_RSE
  	    }else{
  	    	MdLog.logDebug(LOG,"editorPart is null for "+editorInput);
  	    }
	    } catch (PartInitException pie){
	      MdLog.logDebug(LOG,pie.getMessage());
	    }
    }
  	
  	try{
	  	// Short-circuit order: the second placeCursorInLPEX attempt, with no editor part, runs
	  	// only if no open editor was positioned, and the remote file is opened only if that
	  	// attempt also fails.
	  	if(editorFoundAndPositioned == false && IBMHelper.placeCursorInLPEX(null,g_viewObject,lineNumber) == false){
	  		// no positioned editor found: open the file from the remote location
	  		MdLog.logDebug(LOG,"handleOpeningFileFromRemoteLocation for: " +g_viewObject);
	    	FileSourceController fsc = new FileSourceController();
	    	fsc.handleOpeningFileFromRemoteLocation(g_viewObject,false,monitor);
	  	} // end if editorFoundAndPositioned
  	}catch(Exception e)
  	{
  		MdLog.logError(LOG, e);
  		// Any failure is reduced to its message in a UserException; the selection listener catches
  		// it and shows it through showErrorForDetailSelection.
  		throw new UserException(e.getMessage());
  	}
	} // END placeCursorInEditor

	public void setFocus() {
		// Relies on createPartControl having created the table viewer.
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
