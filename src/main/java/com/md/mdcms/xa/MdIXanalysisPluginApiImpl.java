package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import org.eclipse.ui.part.EditorPart;

/**
 * Delegates every call to the API held by IXAnalysisObjectModelHelper for the given repository, or
 * to its default API.
 */
public class MdIXanalysisPluginApiImpl implements MdIXanalysisPluginApi{

public static IXanalysisPluginApi getIXanalysisPluginApi(Repository repo)
{
    return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repo);
}
	
@Override
public String[] getSelectionDetails(Repository repo, Object selectedObj) 
{		
	return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repo).getSelectionDetails(selectedObj);
}

@Override
public boolean isXAEditor(Repository repo, EditorPart editor) 
{		
	return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi(repo).isXAEditor(editor);
}

public String diagramName(int id) 
{		
	// id indexes diagramNames directly. An id outside the array throws
	// ArrayIndexOutOfBoundsException.
	return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().diagramNames[id];
}

public void openIXAnalysisDiagram(IModel selectedObject, String id) {
    IXAnalysisHelper.getInstance().openIXAnalysisDiagram(selectedObject, staticInt(id));
}

/**
 * Covers only ten ids. Any other id, including FUNCEDITOR, GENERATE, LOGIC, SCREEN and UMLCLASS,
 * returns 0. A null id throws NullPointerException. Each branch fetches the API only to reach a
 * static constant.
 */
private int staticInt(String id){
	if(id.equals("DFD"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_DFD;
	if(id.equals("SCD"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_SCD;
	if(id.equals("PSC"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_PSC;
	if(id.equals("SOURCE"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_SOURCE;
	if(id.equals("OWU"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_OWU;
	if(id.equals("VWU"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_VWU;
	if(id.equals("DMD"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_DMD;
	if(id.equals("APD"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_APD;
	if(id.equals("FFD"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_FFD;
	if(id.equals("DSPCODEREVIEW"))return IXAnalysisObjectModelHelper.getInstance().getIXanalysisPluginApi().ACTION_DSPCODEREVIEW;
	return 0;
}
}
