package com.md.mdcms;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.xa.IXAnalysisHelper;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. Its start reads the settings and runs the IXAnalysis discovery.
 */
public class MdPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.md.mdcms";

	/**
	 * True when the Remote System Explorer is in the workbench.
	 */
	public static boolean IS_RSE = false;
	public static boolean XA_AVAILABLE = false;
	public static String XA_VERSION = "n/a";
	public static boolean XA_GENERATEFORXREF = false;
	public static String XA_XREFLIB = "";

	/**
	 * The plug-in's own folder: settings and temporary files. The system property mdcms.folder points
	 * it elsewhere.
	 */
	public static String MDCMS_FOLDER_PATH_PERM = System.getProperty("mdcms.folder",
			System.getProperty("user.home") + File.separator + "mdcms");

	private static MdPlugin plugin = null;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		IS_RSE = Platform.getBundle("org.eclipse.rse.ui") != null;
		ConnectionController.loadSettings();
		// the IXAnalysis services are looked up at initialization time
		IXAnalysisHelper.getInstance().loadIXanalyseServiceReference();
		IXAnalysisHelper.getInstance().loadXAExtensions();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static MdPlugin getDefault()
	{
		return plugin;
	}

	public static Bundle getMDPluginBundle()
	{
		return plugin.getBundle();
	}

	/**
	 * A file shipped in the bundle, e.g. resperm/xa.xml.
	 */
	public static URL getResourceUrl(String folder, String name)
	{
		return FileLocator.find(getMDPluginBundle(), new Path(folder + "/" + name), null);
	}
}
