package com.md.mdcms.views.compare;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ViewController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Base compare input holding the ancestor, left and right items. The left item is written back
 * on save, the right one when it was edited.
 */
public abstract class MdCompareEditorInput extends CompareEditorInput {
	private static Logger LOG = LogManager.getLogger(MdCompareEditorInput.class);  

	protected String compareId = null;
	protected DiffNode diffNode = null;
	protected ICompareItem ancestor = null;
	protected ICompareItem left = null;
	protected ICompareItem right = null; 
	

	public MdCompareEditorInput() {
		super(new CompareConfiguration());
	}
	
	/**
	 * Constructor for MdCompareEditorInput.
	 * @param compareConfiguration CompareConfiguration
	 */
	public MdCompareEditorInput(CompareConfiguration compareConfiguration) {
		super(compareConfiguration);		
	}	
	

	/**
	 * Saves the document of the left item, if there is one, and of the edited right item,
	 * and refreshes the navigator resources.
	 * @param progressMonitor
	 *           The progressMonitor to use.
	 */
	public void saveChanges(IProgressMonitor progressMonitor) {
		MdLog.logDebug(LOG, "saveChanges start");
				
		// The total work is unknown, so the progress is indeterminate.
		progressMonitor.beginTask("Save file", IProgressMonitor.UNKNOWN);
		// Save the document		
		IDocument document = CompareUI.getDocument(left);
		if (document != null) {
			left.setContents(document.get());
    	}
		document = CompareUI.getDocument(right);
		if (document != null && isRightSaveNeeded()) {
			right.setContents(document.get());
		}
		// the viewers hand their text to the items and are no longer dirty
		flushViewers(progressMonitor);
		
		// This runs whether or not a document was saved.
		ViewController.refreshNavigatorResources();
		
		progressMonitor.done();
		MdLog.logDebug(LOG, "saveChanges end");
	}
	
	public String getCompareId() {
		return compareId;
	}
	public void setCompareId(String compareId) {
		this.compareId = compareId;
	}
	public DiffNode getDiffNode() {
		return diffNode;
	}
	public void setDiffNode(DiffNode diffNode) {
		this.diffNode = diffNode;
	}
	public ICompareItem getAncestor() {
		return ancestor;
	}
	public void setAncestor(ICompareItem ancestor) {
		this.ancestor = ancestor;
	}
	public ICompareItem getLeft() {
		return left;
	}
	public void setLeft(ICompareItem  left) {
		this.left = left;
	}
	public ICompareItem  getRight() {
		return right;
	}
	public void setRight(ICompareItem  right) {
		this.right = right;
	}
}
