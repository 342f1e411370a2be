/*
 * Finds the XA plugin services registered in OSGi, picks a default version and caches one
 * initialized API per host and version pair. loadIXanalyseServiceReference records every service
 * version and keeps the highest in MdPlugin.XA_VERSION. getIxanalysisApi(Repository) looks up the
 * repository's host with that version in ixanalysisApis and, on a miss, builds one through
 * initializeIxanalysisApi. That method passes the repository login to the API and runs its
 * initialize step. Diagram requests, the conversion of XA selection arrays into models, and the
 * registration of a version-stamped xa.xml extension go through the same state.
 */
package com.md.mdcms.xa;

import com.freschelegacy.xanalysis.broker.Activator;
import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.IXAnalysisHostVersion;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Repository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * One shared instance holds the API cache, so callers should reach it through getInstance rather
 * than the constructor.
 */
public class IXAnalysisHelper implements IXAnalysisHelperInterface, MdConstants {

private static Logger LOG = LogManager.getLogger(IXAnalysisHelper.class);

/**
 * volatile makes the double-checked locking in getInstance publish a fully constructed object to
 * other threads.
 */
private static volatile IXAnalysisHelper instance = null;

/**
 * Filled only by getIxanalysisApi(Repository). initializeIxanalysisApi reads it but never stores
 * what it builds.
 */
private Map<IXAnalysisHostVersion, IXanalysisPluginApi> ixanalysisApis = new Hashtable<IXAnalysisHostVersion, IXanalysisPluginApi>();

/**
 * Links the XA action codes with the XA-Ids (e.g. 'VWU')
 */
public static Map<Integer, String> actionIntToIdMap = new HashMap<Integer, String>();

static {
// Each entry here has a mirror in actionIdToIntMap, so an action added or changed in one map must
// be changed in the other too.
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_APD, "APD");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_DFD, "DFD");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_DMD, "DMD");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_DSPCODEREVIEW, "DSPCODEREVIEW");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_FFD, "FFD");
actionIntToIdMap.put(9, "FUNCEDITOR");
actionIntToIdMap.put(11, "GENERATE");
actionIntToIdMap.put(10, "LOGIC");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_OWU, "OWU");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_PSC, "PSC");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_SCD, "SCD");
actionIntToIdMap.put(8, "SCREEN");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_SOURCE, "SOURCE");
actionIntToIdMap.put(7, "UMLCLASS");
actionIntToIdMap.put(IXanalysisPluginApi.ACTION_VWU, "VWU");
}

public static Map<String, Integer> actionIdToIntMap = new HashMap<String, Integer>();

static {
actionIdToIntMap.put("APD", IXanalysisPluginApi.ACTION_APD);
actionIdToIntMap.put("DFD", IXanalysisPluginApi.ACTION_DFD);
actionIdToIntMap.put("DMD", IXanalysisPluginApi.ACTION_DMD);
actionIdToIntMap.put("DSPCODEREVIEW", IXanalysisPluginApi.ACTION_DSPCODEREVIEW);
actionIdToIntMap.put("FFD", IXanalysisPluginApi.ACTION_FFD);
actionIdToIntMap.put("FUNCEDITOR", 9);
actionIdToIntMap.put("GENERATE", 11);
actionIdToIntMap.put("LOGIC", 10);
actionIdToIntMap.put("OWU", IXanalysisPluginApi.ACTION_OWU);
actionIdToIntMap.put("PSC", IXanalysisPluginApi.ACTION_PSC);
actionIdToIntMap.put("SCD", IXanalysisPluginApi.ACTION_SCD);
actionIdToIntMap.put("SCREEN", 8);
actionIdToIntMap.put("SOURCE", IXanalysisPluginApi.ACTION_SOURCE);
actionIdToIntMap.put("UMLCLASS", 7);
actionIdToIntMap.put("VWU", IXanalysisPluginApi.ACTION_VWU);
}

/**
 * Gets the IXAnalysisHelper instance.
 *
 * @return IXAnalysisHelper instance
 */
public static IXAnalysisHelper getInstance() {
    // The outer check skips the lock once the instance exists. The inner check stops two threads
    // that both saw null from creating two instances.
    if (instance == null) {
	synchronized (IXAnalysisHelper.class) {
	    if (instance == null) {
		instance = new IXAnalysisHelper();
	    }
	}
    }
    return instance;
}

/**
 * TreeSet keeps the versions sorted and drops duplicates when two services report the same
 * version.
 */
private Set<String> ixanalysisVersions = new TreeSet<String>();

public void loadIXanalyseServiceReference() {
    BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();
    try {
	// A null filter asks for every registered IXanalysisPluginApi service. When none exist the
	// loop does nothing and XA_AVAILABLE keeps its earlier value.
	Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = context.getServiceReferences(IXanalysisPluginApi.class, null);
	for (ServiceReference<IXanalysisPluginApi> serviceReference : serviceReferences) {
	    IXanalysisPluginApi service = context.getService(serviceReference);
	    ixanalysisVersions.add(service.getVersion());
	    MdLog.logDebug(LOG, "XA-Version: " + service.getVersion());
	    MdPlugin.XA_AVAILABLE = true;
	    fillXAVersion(service.getVersion());
	}
    } catch (InvalidSyntaxException e) {
	MdLog.logError(LOG, e);
	MdPlugin.XA_AVAILABLE = false;
    }
}

/**
 * Takes MdPlugin.XA_VERSION and compares it with the version from the <b>service</b> and sets the version which is higher as default (only during
 * initialization time)
 */
private void fillXAVersion(String version) {
    // 'n/a' means no version has been set yet
    if (!MdPlugin.XA_VERSION.equals("n/a")) {
	// Turning dots into semicolons before the split turns "13.1.06" into the parts 13, 1 and 06.
	String[] versionInSplitString = version.replace(".", ";").split(";");
	String[] versionCurrentSplitString = MdPlugin.XA_VERSION.replace(".", ";").split(";");
	// Compares part by part and stops at the first difference. For a current "13.1.06" and an
	// incoming "13.2.01", 13 equals 13, then 2 > 1, so the incoming version becomes the default.
	// Equal versions leave it unchanged.
	for (int i = 0; i < versionInSplitString.length; i++) {
	    // Integer.valueOf reads "06" as 6 and throws NumberFormatException on a part that is not a
	    // number.
	    int versionInInt = Integer.valueOf(versionInSplitString[i]);
	    int versionCuInt = Integer.valueOf(versionCurrentSplitString[i]);
	    if (versionInInt > versionCuInt) {
		MdPlugin.XA_VERSION = version;
		MdLog.logDebug(LOG, "IXanalysisPluginApi default api version changed to: " + version);
		return;
	    }
	    if (versionInInt < versionCuInt) {
		return;
	    }
	}
    } else {
	MdPlugin.XA_VERSION = version;
    }
}

public Set<String> getIxanalysisVersions() {
    return ixanalysisVersions;
}

/**
 * The cache is consulted first. On a miss, the first registered service whose version equals
 * MdPlugin.XA_VERSION is taken. A failed initialize is only logged, so the returned API may still
 * report isInitialized() as false.
 */
public IXanalysisPluginApi initializeIxanalysisApi(Integer sessionId) throws Exception {
    IXanalysisPluginApi api = null;

    Repository repository = null;
    String host = null;
    String version = MdPlugin.XA_VERSION;

    IXAnalysisHostVersion hostVersion = null;

    // Exceptions go to the caller, as does a missing service of the version.
    repository = ConnectionController.getRepository(sessionId);
    host = repository.getHost();
    hostVersion = new IXAnalysisHostVersion(host, version);

    // The key pairs the repository host with the current default version, so changing XA_VERSION
    // leads to a different entry.
    api = ixanalysisApis.get(hostVersion);

    if (api == null) {

	BundleContext context = MdPlugin.getMDPluginBundle().getBundleContext();

	try {
	    Collection<ServiceReference<IXanalysisPluginApi>> serviceReferences = context.getServiceReferences(IXanalysisPluginApi.class, null);

	    // Only an exact string match on the version counts, and later services with the same
	    // version are skipped by the break.
	    for (ServiceReference<IXanalysisPluginApi> serviceReference : serviceReferences) {
		IXanalysisPluginApi service = context.getService(serviceReference);
		if (service.getVersion().equals(MdPlugin.XA_VERSION)) {
		    MdPlugin.XA_AVAILABLE = true;
		    api = service;
		    MdLog.logDebug(LOG, "IXanalysisPluginApi found, version: " + api.getVersion() + " initialized: " + api.isInitialized());
		    break;
		}
	    }
	} catch (InvalidSyntaxException e) {
	    MdLog.logError(LOG, e);
	    MdPlugin.XA_AVAILABLE = false;
	}
    }
    // Reached both when no service matches and after an InvalidSyntaxException, so the caller
    // always gets a UserException rather than null.
    if (api == null) {
	throw new UserException("No IXAnalysis service of version " + version);
    }

    // An already initialized service keeps its earlier details. A second repository on another
    // host does not trigger setDetails again on that same service.
    if (api.isInitialized()) {
	MdLog.logDebug(LOG, "IXanalysisPluginApi already initialized");
    } else {
	MdLog.logDebug(LOG, "IXanalysisPluginApi setDetails");

	MdLog.logDebug(LOG, "Host used: " + host);
	try {
	    // Resolves the host name to its IP address text. If resolution fails, the original host
	    // name is passed to setDetails.
	    InetAddress address = InetAddress.getByName(host);
	    host = address.getHostAddress();
	    MdLog.logDebug(LOG, "Host ip address: " + host);
	} catch (UnknownHostException e1) {
	    MdLog.logError(LOG, "Host can't be translated in ip", e1);
	}
	String aspGroup = repository.getAspGroup();
	String xaVersion = api.getVersion();
	MdLog.logDebug(LOG, "ASP Group: '" + aspGroup + "' for XA version: '" + xaVersion + "'");

	// The four-argument setDetails is used only when the service version passes
	// isAspGroupConformVersion and the repository has a non-empty ASP group. Otherwise the group
	// is left out.
	if (isAspGroupConformVersion(xaVersion) && aspGroup != null && !aspGroup.equals("")) {
	    // AspGroup can be set from version 13.1.06  
	    api.setDetails(host, repository.getUserId(), repository.getPassword(), aspGroup);
	} else {
	    api.setDetails(host, repository.getUserId(), repository.getPassword());
	}

	// Exceptions from initialize are logged and swallowed, so the API is returned either way and
	// callers must check isInitialized.
	try {
	    MdLog.logDebug(LOG, "IXanalysisPluginApi initialize start");
	    api.initialize();
	    MdLog.logDebug(LOG, "IXanalysisPluginApi initialize completed");

	    if (api.isInitialized()) {
		MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - success");
	    } else {
		MdLog.logDebug(LOG, "IXanalysisPluginApi initialize end - failure");
	    }

	} catch (Exception e) {
	    MdLog.logError(LOG, e);
	}
    }

    return api;
}

/**
 * AspGroup can be set from version '13.1.06'
 */
private boolean isAspGroupConformVersion(String xaVersion) {
    final String aspGroupConformVersion = "13.1.06";

    // Removing the dots gives 13106. A version "13.2.01" becomes 13201, which is 13106 or more, so
    // it conforms.
    int aspGroupConformVersionInt = Integer.valueOf(aspGroupConformVersion.replace(".", ""));
    int xaVersionInt = Integer.valueOf(xaVersion.replace(".", ""));

    if (xaVersionInt >= aspGroupConformVersionInt) {
	return true;
    }
    return false;
}

/**
 * Returns the cached API for the repository's host and the current default version. On a miss it
 * initializes one through the repository's session and stores it under that key.
 */
public IXanalysisPluginApi getIxanalysisApi(Repository repository) throws Exception {
    MdLog.logDebug(LOG, "getIxanalysisApi");

    String host = repository.getHost();
    String version = MdPlugin.XA_VERSION;
    IXAnalysisHostVersion hostVersionToCompare = new IXAnalysisHostVersion(host, version);

    IXanalysisPluginApi apiToReturn = null;
    // A linear scan with equals over the keys picks the entry for this host and version.
    for (IXAnalysisHostVersion hostVersion : ixanalysisApis.keySet()) {
	if (hostVersion.equals(hostVersionToCompare)) {
	    apiToReturn = ixanalysisApis.get(hostVersion);
	    MdLog.logDebug(LOG, "getIxanalysisApi apiToReturn found");
	    break;
	}
    }
    if (apiToReturn == null) {
	// initialisieren
	apiToReturn = initializeIxanalysisApi(repository.getSessionId());
	// Caches the result only after initializeIxanalysisApi returns. A UserException thrown there
	// leaves the map unchanged.
	ixanalysisApis.put(hostVersionToCompare, apiToReturn);
	MdLog.logDebug(LOG, "IXanalysisPluginApi: " + ixanalysisApis.get(hostVersionToCompare));
    }

    return apiToReturn;
}

public IXanalysisPluginApi getIxanalysisApi() throws Exception {
    MdLog.logDebug(LOG, "getFirstIxanalysisApi");

    // Takes whichever entry the Hashtable iterates first. With an empty cache, next() throws
    // NoSuchElementException.
    IXanalysisPluginApi apiToReturn = ixanalysisApis.values().iterator().next();

    return apiToReturn;
}

/**
 * diagCode is an XA action code such as IXanalysisPluginApi.ACTION_DFD. Nothing is generated
 * unless the session's API exists and is initialized.
 */
public void openIXAnalysisDiagram(IModel selectedObject, int diagCode) {
    IXanalysisPluginApi api = IXAnalysisHelperSafe.getIxanalysisApi(selectedObject.getSessionId());

    if (api != null && api.isInitialized()) {
	String objName = selectedObject.getFieldValue("USROBJ");
	String objLib = selectedObject.getFieldValue("USRLIB");
	String objAttr = selectedObject.getFieldValue("USRATR");
	String objType = selectedObject.getFieldValue("USRTYP");
	MdLog.logInfo(LOG, "about to generateXADiagram: " + diagCode);
	MdLog.logDebug(LOG, "for object");
	MdLog.logDebug(LOG, "objAtr: " + objAttr);
	MdLog.logDebug(LOG, "objLib: " + objLib);
	MdLog.logDebug(LOG, "objName: " + objName);
	MdLog.logDebug(LOG, "objType: " + objType);

	// The cross-reference variant is used only when the flag is on and the xref library name is
	// not blank.
	if (MdPlugin.XA_GENERATEFORXREF && !MdPlugin.XA_XREFLIB.trim().equals("")) {
	    if (api.generateXADiagramforXRef(MdPlugin.XA_XREFLIB, objLib, objName, objAttr, diagCode)) {
	    }
	} else {
	    if (api.generateXADiagram(objLib, objName, objAttr, diagCode)) {
	    } else {
		MdLog.logError(LOG, "IXAnalysis generateXADiagram error", null);
	    }
	}
    } else {
	MdLog.logError(LOG, "IXAnalysis initialize error", null);
    }
}

/**
 * Returns null when every element is blank. A non-empty first element selects the object fields at
 * indexes 0 to 3, otherwise the source member fields at 4 to 6 are used.
 */
public IModel convertIntoModel(String[] dataStringArray) {
    IModel modelObject = null;
    int counter = 0;
    boolean objectIsEmpty = true;
    MdLog.logDebug(LOG, "Start - XA selected object data XA - Start");
    for (String dataString : dataStringArray) {
	// Counts and logs only non-blank entries, and one such entry is enough to build a model.
	if (!dataString.trim().equals("")) {
	    MdLog.logDebug(LOG, counter + ": " + dataString);
	    objectIsEmpty = false;
	}
	counter++;
    }
    MdLog.logDebug(LOG, "End - XA selected object data XA - End");
    if (!objectIsEmpty) {
	modelObject = new MdxrefObject();
	// For example, {"PGM1","LIB1","*PGM","RPGLE",...} yields MDOBJN=PGM1, MDOBJL=LIB1, MDOBJT=*PGM
	// and MDOBJA=RPGLE.
	if (!dataStringArray[0].equals("")) {
	    modelObject.putField(new Field("MDOBJN", dataStringArray[0]));
	    modelObject.putField(new Field("MDOBJL", dataStringArray[1]));
	    modelObject.putField(new Field("MDOBJT", dataStringArray[2]));
	    modelObject.putField(new Field("MDOBJA", dataStringArray[3]));
	} else {
	    modelObject.putField(new Field("SRCMBR", dataStringArray[4]));
	    modelObject.putField(new Field("SRCLIB", dataStringArray[5]));
	    modelObject.putField(new Field("SRCFIL", dataStringArray[6]));
	}
    }
    return modelObject;
}

/**
 * Does nothing unless a service was found earlier. The bundled xa.xml is copied to the permanent
 * folder with the default version filled in, registered as an extension contribution of the
 * Activator bundle, then deleted.
 */
public void loadXAExtensions() {
    if (MdPlugin.XA_AVAILABLE) {
	try {
	    InputStream is = MdPlugin.getResourceUrl("resperm", "xa.xml").openStream();
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader br = new BufferedReader(isr);
	    BufferedWriter bw = MdFileUtil.createBufferedWriter(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar, "xa.xml");
	    String inline = null;
	    // readLine drops line terminators and bw.write adds none, so the copy holds the template
	    // text with its lines joined.
	    while ((inline = br.readLine()) != null) {
		if (inline.contains("#xaversion#")) {
		    inline = inline.replace("#xaversion#", MdPlugin.XA_VERSION);
		}
		bw.write(inline);
	    }
	    bw.flush();
	    bw.close();
	    br.close();
	    isr.close();
	    is.close();

	    // get the Extension Registry object from Platform's runtime
	    try {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The temporary user token from the internal ExtensionRegistry is the key that
		// addContribution requires.
		Object key = ((ExtensionRegistry) registry).getTemporaryUserToken();
		Bundle bundle = Activator.getDefault().getBundle();
		IContributor contributor = ContributorFactoryOSGi.createContributor(bundle);
		InputStream inputStream = MdFileUtil.createInputStream(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar, "xa.xml");

		try {
		    // Passing false for persist keeps the contribution only for the running session.
		    registry.addContribution(inputStream, contributor, false, null, null, key);
		} finally {
		    inputStream.close();
		}
	    } catch (IOException e) {
		throw new IllegalStateException();
	    }
	} catch (Exception e) {
	    MdLog.logError("Trouble preparing xa.xml", e);
	}
	// Runs after the catch as well, so the temporary copy is removed even when registration
	// failed.
	MdFileUtil.deleteFile(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar, "xa.xml");
    }
}
}
