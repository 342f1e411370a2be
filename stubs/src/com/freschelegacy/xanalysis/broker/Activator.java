/*
 * Stand-in for the IXAnalysis broker bundle's activator (outside code that no registry serves).
 */
package com.freschelegacy.xanalysis.broker;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers one IXanalysisPluginApi service per version.
 */
public class Activator implements BundleActivator
{
	private static Activator instance = null;
	private Bundle bundle = null;

	public static Activator getDefault()
	{
		return instance;
	}

	public Bundle getBundle()
	{
		return bundle;
	}

	public void start(BundleContext context)
	{
		instance = this;
		bundle = context.getBundle();
		for (String version : new String[] {"13.1.05", "13.1.06"})
		{
			context.registerService(IXanalysisPluginApi.class, new XanalysisPluginApi(version), null);
		}
	}

	public void stop(BundleContext context)
	{
		instance = null;
	}
}
