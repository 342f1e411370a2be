/*
 * Checks that CompareItem reads and saves text for a local file and for a remote file held in a
 * local copy. A remote save writes both the copy and the IFS file, converts line ends to the
 * platform separator and leaves a record in the server's file_save table. A save that fails keeps
 * the text in the item and logs an error through MdMessage's logger.
 */
package com.md.mdcms.views.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareItemTest
{
	/**
	 * An instance field, so each test gets its own folder.
	 */
	@TempDir
	File dir;

	private static String read(CompareItem item) throws Exception
	{
		// Decodes with the platform's default charset.
		return new String(item.getContents().readAllBytes());
	}

	@Test
	void localFileIsReadAndSaved() throws Exception
	{
		File file = new File(dir, "a.txt");
		MdFileUtil.saveContent(file, "old");
		CompareItem item = new CompareItem();
		item.setLocalFile(file);
		assertEquals("old", read(item));
		// setContents writes the text straight into the file.
		item.setContents("new");
		assertEquals("new", MdFileUtil.getFileAsString(file));
	}

	@Test
	void remoteFileIsReadFromItsCopyAndSavedIntoTheIfs() throws Exception
	{
		MdPlugin.MDCMS_FOLDER_PATH_PERM = dir.getPath();
		// Settings are loaded from the test folder before getIfsFolder is asked.
		ConnectionController.loadSettings();
		File copy = new File(dir, "copy.txt");
		File ifsFile = new File(ConnectionController.getIfsFolder(), "jut/compare.txt");
		MdFileUtil.saveContent(copy, "old");
		CompareItem item = new CompareItem();
		// The local copy, the IFS file and the operation name that the save is recorded under.
		item.setRemoteFileInformation(new RemoteFileInformation(copy, ifsFile, "COMPARE"));
		assertEquals("old", read(item));
		item.setContents("new");
		assertEquals("new", MdFileUtil.getFileAsString(copy));
		assertEquals("new", MdFileUtil.getFileAsString(ifsFile));
		// with CRLF as the platform's line separator, lines that end in CRLF already keep it
		String separator = System.getProperty("line.separator");
		// The separator is restored in finally so later tests see the platform's own.
		System.setProperty("line.separator", "\r\n");
		try
		{
			item.setContents("a\r\nb\n");
		}
		finally
		{
			System.setProperty("line.separator", separator);
		}
		// "a\r\n" is left as it is and "b\n" becomes "b\r\n".
		assertEquals("a\r\nb\r\n", MdFileUtil.getFileAsString(ifsFile));
		// the server's records of the saves, removed again
		try (Connection connection = ConnectionController.getConnection();
				PreparedStatement statement = connection.prepareStatement("DELETE FROM file_save WHERE operation = ? AND ifspth = ?"))
		{
			// Two rows, one for each save of the remote item.
			statement.setString(1, "COMPARE");
			statement.setString(2, "/jut/compare.txt");
			assertEquals(2, statement.executeUpdate());
		}
	}

	@Test
	void failedSaveKeepsTextAndIsReported() throws Exception
	{
		List<String> errors = new ArrayList<>();
		// Collects each formatted message; start() is called before it is added so that it
		// receives events.
		AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
			public void append(LogEvent event)
			{
				errors.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		((Logger) LogManager.getLogger(MdMessage.class)).addAppender(appender);
		// a file stands where the folder should be: even root cannot write below it
		File plain = new File(dir, "plain");
		MdFileUtil.saveContent(plain, "");
		CompareItem item = new CompareItem();
		// The parent of this file is a plain file, so the save cannot create or write it.
		item.setLocalFile(new File(plain, "a.txt"));
		item.setContents("kept");
		// The private field is read by reflection to show the text was kept after the failed save.
		Field content = CompareItem.class.getDeclaredField("content");
		content.setAccessible(true);
		assertEquals("kept", content.get(item));
		// The first logged error names the failed save.
		assertTrue(errors.get(0).endsWith("Save file failed"), errors.toString());
	}
}
