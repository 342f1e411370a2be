/*
 * Runs the server-side list, option and file controllers the way the compile log and xref views
 * call them, against a live database connection. setUp points the plug-in folder at a temporary
 * directory, loads settings and inserts compile-log, xref-object and xref-use rows that every test
 * reads. Each test builds a view model, sets its filter fields and hands it to ListDataController
 * or FileSourceController. tearDown deletes the compile-log and xref-object rows again by their
 * source path and library.
 */
package com.md.mdcms.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.views.MdCompileLogView;
import com.md.mdcms.views.MdXrefObjectView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server side against the database of scripts/db.sh start, called as the views call it.
 */
class ServerSideTest
{
	/**
	 * Used both as the IFS path of the compile-log rows and as a path below the IFS folder in the
	 * remote-file test.
	 */
	private static final String SOURCE = "/jut/qrpglesrc/test.rpgle";
	/**
	 * A single monitor shared by every load; it reports progress nowhere.
	 */
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	@TempDir
	static Path folder;

	@BeforeAll
	static void setUp() throws Exception
	{
		// The property and the plug-in field are both set before loadSettings, so the settings are
		// read from and written to the temporary folder.
		System.setProperty("mdcms.folder", folder.toString());
		MdPlugin.MDCMS_FOLDER_PATH_PERM = folder.toString();
		// no settings there yet: the template is copied
		ConnectionController.loadSettings();
		assertTrue(new File(folder.toFile(), "mdcms.properties").exists());
		// Three rows for one source with severities 0, 20 and 30, so a minimum of 20 keeps the
		// last two.
		sql("INSERT INTO compile_log (ifspth, enttyp, entsev, entpos, enttxt) VALUES (?, 'CMPINF', 0, 0, 'start'),"
				+ " (?, 'CMPERR', 20, 3, 'warning'), (?, 'CMPERR', 30, 5, 'error')", SOURCE, SOURCE, SOURCE);
		// Two of the three objects are *PGM, but only JUTA is also at level JUT, which the
		// two-field filter test depends on.
		sql("INSERT INTO xref_object (mdobjn, mdobjl, mdobjt, mdlvl) VALUES ('JUTA', 'JUTLIB', '*PGM', 'JUT'),"
				+ " ('JUTB', 'JUTLIB', '*FILE', 'JUT'), ('JUTC', 'JUTLIB', '*PGM', 'JUT2')");
		// No column list, so the values go to the table's columns in their declared order; this
		// row makes JUTB a child of JUTA.
		sql("INSERT INTO xref_use VALUES ('JUTA', 'JUTLIB', '*PGM', 'JUTB', 'JUTLIB', '*FILE')");
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		sql("DELETE FROM compile_log WHERE ifspth = ?", SOURCE);
		sql("DELETE FROM xref_object WHERE mdobjl = 'JUTLIB'");
	}

	/**
	 * Binds each parameter at position i + 1 because JDBC indexes start at 1, and returns the
	 * count of changed rows; the try-with-resources closes the statement and connection.
	 */
	private static int sql(String sql, Object... params) throws Exception
	{
		try (Connection connection = ConnectionController.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		}
	}

	/**
	 * Sets the minimum severity filter and loads the list with a REFRESH, as the compile log view
	 * does for its session.
	 */
	private static IModel compileLog(String minsev) throws UserException
	{
		CompileLog view = new CompileLog();
		view.setFieldValue("MINSEV", minsev);
		return ListDataController.getInitialTableLoad(ConnectionController.getSessionObject(), view, "REFRESH", MONITOR,
				MdCompileLogView.ID);
	}

	/**
	 * Keeps row order, so the assertions also check the order the rows were loaded in.
	 */
	private static List<String> values(List<IModel> rows, String id)
	{
		return rows.stream().map(row -> row.getFieldValue(id)).collect(Collectors.toList());
	}

	/**
	 * The view's FilterModel over a new MdxrefObject (the outer view is not used by it).
	 */
	private static IModel filterModel(String... idsAndValues) throws Exception
	{
		MdxrefObject view = new MdxrefObject();
		// Arguments come in id/value pairs; an odd count throws at idsAndValues[i + 1].
		for (int i = 0; i < idsAndValues.length; i += 2)
		{
			view.setFieldValue(idsAndValues[i], idsAndValues[i + 1]);
		}
		// FilterModel is a nested inner class with a non-public constructor whose first parameter
		// is the enclosing view, so it is built by reflection.
		Constructor<?> constructor = Class.forName(MdXrefObjectView.class.getName() + "$FilterModel")
				.getDeclaredConstructor(MdXrefObjectView.class, IModel.class);
		constructor.setAccessible(true);
		return (IModel) constructor.newInstance(null, view);
	}

	@Test
	void compileLogFromMinimumSeverity() throws Exception
	{
		// With minimum 20 the row at 0 is left out, giving 20 then 30.
		IModel list = compileLog("20");
		assertTrue(list instanceof CompileLog);
		assertEquals(SOURCE, list.getFieldValue("IFSPTH"));
		assertEquals(List.of("20", "30"), values(list.getChildren(), "ENTSEV"));
		// A blank minimum applies no severity filter, so all three rows come back in insert order.
		assertEquals(List.of("CMPINF", "CMPERR", "CMPERR"), values(compileLog(" ").getChildren(), "ENTTYP"));
		// the call passing only the class loads without filter values
		IModel all = ListDataController.getInitialTreeLoad(null, CompileLog.class, false, MONITOR, MdCompileLogView.ID, false);
		// Three children means exactly the rows inserted in setUp.
		assertEquals(3, all.getChildren().size());
	}

	@Test
	void minimumSeverityNotANumber()
	{
		// A minimum that is not a number is rejected before any rows are loaded.
		assertThrows(UserException.class, () -> compileLog("2x"));
	}

	@Test
	void xrefFilterWithTwoFields() throws Exception
	{
		// Both filters apply: JUTB fails the type filter and JUTC the level filter, leaving JUTA.
		IModel list = ListDataController.getInitialTableLoad(null, filterModel("FOBJT", "*PGM", "FLVL", "JUT"), "REFRESH",
				MONITOR, MdXrefObjectView.ID);
		assertTrue(list instanceof MdxrefObject);
		assertEquals(List.of("JUTA"), values(list.getChildren(), "MDOBJN"));
		assertTrue(list.getChildren().get(0) instanceof MdxrefObject);
	}

	@Test
	void xrefTreeChildrenAreTheUsedObjects() throws Exception
	{
		// The library filter matches all three objects; only JUTA has a use row, so only it has a
		// child.
		IModel list = ListDataController.getInitialTreeLoad(null, filterModel("FOBJL", "JUTLIB"), "REFRESH", MONITOR,
				MdXrefObjectView.ID);
		assertEquals(List.of("JUTA", "JUTB", "JUTC"), values(list.getChildren(), "MDOBJN"));
		assertEquals(List.of("JUTB"), values(list.getChildren().get(0).getChildren(), "MDOBJN"));
		assertTrue(list.getChildren().get(1).getChildren().isEmpty());
	}

	@Test
	void libraryOptionsStartWithTheTypedName() throws Exception
	{
		IModel filter = filterModel("FOBJL", "JUTL");
		// prepareForCA must come before getOptionList, and switchBackAfterCA restores the filter
		// model afterwards.
		filter.prepareForCA("FOBJL");
		assertEquals(List.of("JUTLIB"), ListDataController.getOptionList(filter, "FOBJL"));
		filter.switchBackAfterCA("FOBJL");
	}

	@Test
	void remoteSourceCopiedToItsLocalFile() throws Exception
	{
		// The source is written under the IFS folder first, so the open has content to copy into a
		// separate local file.
		File ifsFile = new File(ConnectionController.getIfsFolder(), SOURCE);
		MdFileUtil.saveContent(ifsFile, "dsply 'hi';\n");
		RemoteFileInformation rfi = new FileSourceController().handleOpeningFileFromRemoteLocation(compileLog(""), false, MONITOR);
		assertNotEquals(ifsFile, rfi.getLocalInputFile());
		assertEquals("dsply 'hi';\n", MdFileUtil.getFileAsString(rfi.getLocalInputFile()));
	}
}
