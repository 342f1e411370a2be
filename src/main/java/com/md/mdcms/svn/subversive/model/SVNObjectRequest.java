/*
 * Builds a model of field values for the detail function C.RMTO.REQ from a repository folder. Its
 * property and key lists are read from MdStore when the class is first loaded. The folder
 * constructor derives every field from the folder's URL.
 */
package com.md.mdcms.svn.subversive.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Model;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;

public class SVNObjectRequest extends Model {

    private static final long serialVersionUID = 1L;
    
    public static final String DETAIL_FUNCTION = "C.RMTO.REQ";
    
    public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
    public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
    
    public SVNObjectRequest() {
        
    }
    
    public SVNObjectRequest(RepositoryFolder svnRepositoryFolder) {
        Field mdobjn = null;
        Field lfoldr = null;
        Field mddirf = null;
        // Insertion order is kept, so the fields stay in the order MDDIRF, MDOBJN, LFOLDR.
        LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();

        // MDDIRF
        mddirf = new Field("MDDIRF", String.valueOf(true));
        fieldMap.put(mddirf.getId(), mddirf);

        // MDOBJN - Name
        String url = svnRepositoryFolder.getRepositoryResource().getUrl();
        // Splits the URL at its last separator: for .../trunk/src, MDOBJN gets src and LFOLDR gets
        // .../trunk without a trailing slash.
        mdobjn = new Field("MDOBJN", FilenameUtils.getName(url));
        fieldMap.put(mdobjn.getId(), mdobjn);

        // LFOLDR - Path
        String absolutePath = FilenameUtils.getPathNoEndSeparator(url);
        lfoldr = new Field("LFOLDR", absolutePath);
        fieldMap.put(lfoldr.getId(), lfoldr);

        // Set Field Map
        setFields(fieldMap);
    }

}
