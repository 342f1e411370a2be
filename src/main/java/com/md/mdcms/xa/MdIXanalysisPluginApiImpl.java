package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import org.eclipse.ui.part.EditorPart;

/**
 * Delegates every call to the API held by IXAnalysisHelper for the given repository, or
 * to its default API.
 */
public class MdIXanalysisPluginApiImpl implements MdIXanalysisPluginApi{

public static IXanalysisPluginApi getIXanalysisPluginApi(Repository repo)
{
    return IXAnalysisHelperSafe.getIxanalysisApi(repo);
}
	
@Override
public String[] getSelectionDetails(Repository repo, Object selectedObj) 
{		
	return IXAnalysisHelperSafe.getIxanalysisApi(repo).getSelectionDetails(selectedObj);
}

@Override
public boolean isXAEditor(Repository repo, EditorPart editor) 
{		
	return IXAnalysisHelperSafe.getIxanalysisApi(repo).isXAEditor(editor);
}

public String diagramName(int id) 
{		
	// id indexes diagramNames directly. An id outside the array throws
	// ArrayIndexOutOfBoundsException.
	return IXanalysisPluginApi.diagramNames[id];
}

public void openIXAnalysisDiagram(IModel selectedObject, String id) {
    IXAnalysisHelper.getInstance().openIXAnalysisDiagram(selectedObject, actionCode(id));
}

/**
 * Covers only ten ids. Any other id, including FUNCEDITOR, GENERATE, LOGIC, SCREEN and UMLCLASS,
 * returns 0. A null id throws NullPointerException.
 */
private int actionCode(String id){
	if(id.equals("DFD"))return IXanalysisPluginApi.ACTION_DFD;
	if(id.equals("SCD"))return IXanalysisPluginApi.ACTION_SCD;
	if(id.equals("PSC"))return IXanalysisPluginApi.ACTION_PSC;
	if(id.equals("SOURCE"))return IXanalysisPluginApi.ACTION_SOURCE;
	if(id.equals("OWU"))return IXanalysisPluginApi.ACTION_OWU;
	if(id.equals("VWU"))return IXanalysisPluginApi.ACTION_VWU;
	if(id.equals("DMD"))return IXanalysisPluginApi.ACTION_DMD;
	if(id.equals("APD"))return IXanalysisPluginApi.ACTION_APD;
	if(id.equals("FFD"))return IXanalysisPluginApi.ACTION_FFD;
	if(id.equals("DSPCODEREVIEW"))return IXanalysisPluginApi.ACTION_DSPCODEREVIEW;
	return 0;
}
}
