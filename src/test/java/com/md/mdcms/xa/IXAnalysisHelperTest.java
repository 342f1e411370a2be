/*
 * Starts an OSGi framework and installs two bundles that carry only a manifest, the broker and
 * then the plug-in, whose activators are loaded from the test class path. The tests then drive the
 * IXAnalysisHelper singleton: choosing the default API version at start, initialising the API with
 * or without an ASP group, caching one API per host and version, drawing data flow diagrams with
 * or without an xref library, and turning a seven-field array into a model. The framework, the
 * broker bundle, the helper and MdPlugin.XA_VERSION are shared, so tests that change the version
 * put 13.1.06 back.
 */
package com.md.mdcms.xa;

import static org.junit.jupiter.api.Assertions.*;

import com.freschelegacy.xanalysis.broker.Activator;
import com.freschelegacy.xanalysis.broker.IXanalysisPluginApi;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Repository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * IXAnalysis discovery, initialisation and diagrams against the stand-in's services in an OSGi framework
 * that starts the stand-in's bundle and then the plug-in's activator.
 */
class IXAnalysisHelperTest
{
	@TempDir
	static Path folder;
	static Framework framework;
	static Bundle broker;
	/**
	 * The singleton shared by all tests, including its cache of initialised APIs.
	 */
	static IXAnalysisHelper helper = IXAnalysisHelper.getInstance();

	@BeforeAll
	static void start() throws Exception
	{
		// The settings file must exist before the plug-in's activator starts.
		MdPlugin.MDCMS_FOLDER_PATH_PERM = folder.toString();
		settings("localhost", "", "false", "");
		// Uses the first framework factory found; the extra system packages export the two
		// packages from the class path so the bundles' imports resolve to the test's classes.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(Constants.FRAMEWORK_STORAGE,
				folder.resolve("osgi").toString(), Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.freschelegacy.xanalysis.broker,com.md.mdcms"));
		framework.start();
		// The broker starts first, so its services are registered before the plug-in's activator
		// looks for them.
		broker = install("com.freschelegacy.xanalysis.broker", Activator.class);
		install("com.md.mdcms", MdPlugin.class);
	}

	@AfterAll
	static void stop() throws Exception
	{
		framework.stop();
		// Waits at most 10 seconds for the framework to stop.
		framework.waitForStop(10000);
	}

	/**
	 * A bundle without classes of its own: its activator comes from the class path.
	 */
	static Bundle install(String name, Class<?> activator) throws Exception
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		Map.of("Bundle-ManifestVersion", "2", "Bundle-SymbolicName", name, "Bundle-Activator", activator.getName(), "Import-Package",
				activator.getPackageName()).forEach(manifest.getMainAttributes()::putValue);
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar holds nothing but the manifest.
		new JarOutputStream(jar, manifest).close();
		// The bundle name also serves as its location.
		Bundle bundle = framework.getBundleContext().installBundle(name, new ByteArrayInputStream(jar.toByteArray()));
		bundle.start();
		return bundle;
	}

	static void settings(String host, String aspGroup, String forXref, String xrefLib) throws Exception
	{
		// Rewrites the whole settings file and reloads it, so every test sets all five values it
		// relies on.
		Files.writeString(folder.resolve("mdcms.properties"), "HOST=" + host
				+ "\nUSER=MDUSER\nPASSWORD=pw\nASP_GROUP=" + aspGroup + "\nXA_GENERATEFORXREF=" + forXref + "\nXA_XREFLIB=" + xrefLib + "\n");
		ConnectionController.loadSettings();
	}

	@Test
	void startChoosesTheHighestVersion()
	{
		assertTrue(MdPlugin.XA_AVAILABLE);
		assertEquals("13.1.06", MdPlugin.XA_VERSION);
		// The plug-in picks 13.1.06 as the higher of the two registered versions.
		assertEquals(Set.of("13.1.05", "13.1.06"), helper.getIxanalysisVersions());
		// a lower version does not replace the default
		MdPlugin.XA_VERSION = "13.2.01";
		helper.loadIXanalyseServiceReference();
		// A default set before the reload is kept.
		assertEquals("13.2.01", MdPlugin.XA_VERSION);
		MdPlugin.XA_VERSION = "13.1.06";
	}

	@Test
	void aspGroupFrom13106WhenNotBlank() throws Exception
	{
		for (String version : new String[] {"13.1.05", "13.1.06"})
		{
			for (String group : new String[] {"", "GRP1"})
			{
				// fresh, uninitialised services
				broker.stop();
				broker.start();
				settings("127.0.0.1", group, "false", "");
				MdPlugin.XA_VERSION = version;
				// The ASP group is reported only for 13.1.06 and only when it is not blank.
				String details = version.equals("13.1.06") && !group.isEmpty() ? " ASP group GRP1" : "";
				assertEquals("IXAnalysis " + version + " initialized on 127.0.0.1 user MDUSER" + details,
						helper.initializeIxanalysisApi(ConnectionController.SESSION_ID).toString());
			}
		}
		MdPlugin.XA_VERSION = "13.1.06";
	}

	@Test
	void oneApiPerHostAndVersion() throws Exception
	{
		settings("localhost", "", "false", "");
		Repository repository = ConnectionController.getRepository(ConnectionController.SESSION_ID);
		IXanalysisPluginApi api = helper.getIxanalysisApi(repository);
		assertTrue(api.isInitialized());
		// new services: only the cache still gives the initialised one
		broker.stop();
		broker.start();
		// The safe lookup returns the cached API, not one from the new services.
		assertSame(api, IXAnalysisHelperSafe.getIxanalysisApi(ConnectionController.SESSION_ID));
		MdPlugin.XA_VERSION = "13.1.05";
		// Another version gets its own API, initialised on first use.
		IXanalysisPluginApi other = helper.getIxanalysisApi(repository);
		assertEquals("13.1.05", other.getVersion());
		assertTrue(other.isInitialized());
		// no service of the default version: the caller is told so
		MdPlugin.XA_VERSION = "13.1.07";
		// A version with no registered service throws a UserException naming it.
		assertEquals("No IXAnalysis service of version 13.1.07", assertThrows(UserException.class, () -> helper.getIxanalysisApi(repository))
				.getMessage());
		MdPlugin.XA_VERSION = "13.1.06";
		// Back on the default version the first cached API is returned again.
		assertSame(api, helper.getIxanalysisApi(repository));
	}

	@Test
	void diagramForXrefOnlyWithXrefLibrary() throws Exception
	{
		IModel row = new MdxrefObject();
		Map.of("USROBJ", "PGM1", "USRLIB", "LIB1", "USRATR", "RPGLE", "USRTYP", "*PGM").forEach(row::putField);
		row.setSessionId(ConnectionController.SESSION_ID);
		// Without xref generation the library is not passed on.
		assertEquals("draws Data flow diagram of LIB1/PGM1 (RPGLE)\n", draw(row, "false", "MDXREF"));
		assertEquals("draws Data flow diagram of LIB1/PGM1 (RPGLE) with xref library MDXREF\n", draw(row, "true", "MDXREF"));
		// A blank library counts as none, even with xref generation switched on.
		assertEquals("draws Data flow diagram of LIB1/PGM1 (RPGLE)\n", draw(row, "true", " "));
	}

	/**
	 * What the stand-in prints when the Xref view's menu asks for a data flow diagram.
	 */
	static String draw(IModel row, String forXref, String xrefLib) throws Exception
	{
		settings("localhost", "", forXref, xrefLib);
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures what the diagram call prints; the finally block restores the console even on
		// failure.
		System.setOut(new PrintStream(seen, true));
		try
		{
			new MdIXanalysisPluginApiImpl().openIXAnalysisDiagram(row, "DFD");
		}
		finally
		{
			System.setOut(out);
		}
		// Drops the version and host prefix so the result does not depend on the host name.
		return seen.toString().replaceFirst("^IXAnalysis 13.1.06 on .* draws", "draws");
	}

	@Test
	void convertIntoModel()
	{
		// The fields are object name, library, type and attribute, then member, source library and
		// source file; a blank member leaves SRCMBR null.
		IModel object = helper.convertIntoModel(new String[] {"PGM1", "LIB1", "*PGM", "RPGLE", "", "", ""});
		assertEquals("PGM1 LIB1 *PGM RPGLE null", String.join(" ", object.getFieldValue("MDOBJN"), object.getFieldValue("MDOBJL"),
				object.getFieldValue("MDOBJT"), object.getFieldValue("MDOBJA"), object.getFieldValue("SRCMBR")));
		// A member-only array leaves MDOBJN null.
		IModel member = helper.convertIntoModel(new String[] {"", "", "", "", "MBR1", "SRCLIB", "QRPGLESRC"});
		assertEquals("MBR1 SRCLIB QRPGLESRC null", String.join(" ", member.getFieldValue("SRCMBR"), member.getFieldValue("SRCLIB"),
				member.getFieldValue("SRCFIL"), member.getFieldValue("MDOBJN")));
		// When every field is empty or blank the result is null.
		assertNull(helper.convertIntoModel(new String[] {"", " ", "", "", "", "", ""}));
	}
}
