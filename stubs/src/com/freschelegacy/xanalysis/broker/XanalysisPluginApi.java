/*
 * Stand-in for the IXAnalysis diagram tool's service, one per version (outside code that no registry serves).
 * It draws nothing: it reports what it was asked to draw.
 */
package com.freschelegacy.xanalysis.broker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * One IXanalysisPluginApi service: set up by setDetails, ready after initialize.
 */
public class XanalysisPluginApi implements IXanalysisPluginApi
{
	private static final String[] SELECTION_IDS = {"MDOBJN", "MDOBJL", "MDOBJT", "MDOBJA", "SRCMBR", "SRCLIB", "SRCFIL"};

	private final String version;
	private String details = null;
	private boolean initialized = false;

	public XanalysisPluginApi(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void initialize() throws Exception
	{
		if (details == null)
		{
			throw new IllegalStateException("IXAnalysis " + version + ": setDetails first");
		}
		initialized = true;
	}

	public void setDetails(String host, String user, String password)
	{
		details = host + " user " + user;
	}

	public void setDetails(String host, String user, String password, String aspGroup)
	{
		details = host + " user " + user + " ASP group " + aspGroup;
	}

	public boolean generateXADiagram(String lib, String name, String attr, int code)
	{
		return report(diagramNames[code] + " of " + lib + "/" + name + " (" + attr + ")");
	}

	public boolean generateXADiagramforXRef(String xrefLib, String lib, String name, String attr, int code)
	{
		return report(diagramNames[code] + " of " + lib + "/" + name + " (" + attr + ") with xref library " + xrefLib);
	}

	/**
	 * Reads the seven entries from the object's text, e.g. an IModel's "MDOBJN=PGM1 MDOBJL=LIB1 ...".
	 */
	public String[] getSelectionDetails(Object selectedObject)
	{
		String[] entries = new String[SELECTION_IDS.length];
		for (int i = 0; i < entries.length; i++)
		{
			Matcher matcher = Pattern.compile("\\b" + SELECTION_IDS[i] + "=(\\S*)").matcher(String.valueOf(selectedObject));
			entries[i] = matcher.find() ? matcher.group(1) : "";
		}
		return entries;
	}

	/**
	 * The stand-in has no editors of its own.
	 */
	public boolean isXAEditor(EditorPart editor)
	{
		return false;
	}

	/**
	 * Prints the request and, in a running workbench, shows it in a message dialog.
	 */
	private boolean report(String drawing)
	{
		if (!initialized)
		{
			return false;
		}
		String text = "IXAnalysis " + version + " on " + details + " draws " + drawing;
		System.out.println(text);
		if (PlatformUI.isWorkbenchRunning())
		{
			Display.getDefault().asyncExec(() -> MessageDialog.openInformation(null, "IXAnalysis " + version, text));
		}
		return true;
	}

	@Override
	public String toString()
	{
		return "IXAnalysis " + version + (initialized ? " initialized on " + details : " not initialized");
	}
}
