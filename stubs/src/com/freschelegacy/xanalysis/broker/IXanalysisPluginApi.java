/*
 * Stand-in for the IXAnalysis broker's plug-in API (outside code that no registry serves).
 */
package com.freschelegacy.xanalysis.broker;

import org.eclipse.ui.part.EditorPart;

/**
 * The services that the IXAnalysis diagram tool offers, one per version.
 */
public interface IXanalysisPluginApi
{
	int ACTION_DFD = 1;
	int ACTION_SCD = 2;
	int ACTION_PSC = 3;
	int ACTION_SOURCE = 4;
	int ACTION_OWU = 5;
	int ACTION_VWU = 6;
	int ACTION_DMD = 12;
	int ACTION_APD = 13;
	int ACTION_FFD = 14;
	int ACTION_DSPCODEREVIEW = 15;

	/**
	 * Diagram names by action code.
	 */
	String[] diagramNames = {"", "Data flow diagram", "Structure chart", "Program structure chart", "Source",
			"Objects where used", "Variables where used", "UML class diagram", "Screen", "Function editor", "Logic",
			"Generate", "Data model diagram", "Application diagram", "File field diagram", "Code review"};

	String getVersion();

	boolean isInitialized();

	void initialize() throws Exception;

	void setDetails(String host, String user, String password);

	void setDetails(String host, String user, String password, String aspGroup);

	boolean generateXADiagram(String lib, String name, String attr, int code);

	boolean generateXADiagramforXRef(String xrefLib, String lib, String name, String attr, int code);

	/**
	 * Seven entries: object name, library, type, attribute, source member, source library, source file.
	 */
	String[] getSelectionDetails(Object selectedObject);

	boolean isXAEditor(EditorPart editor);
}
