/*
 * Builds a file-based Subversion repository in a temporary folder with one commit of trunk/src
 * holding three 1500-byte files, then checks the fields of FileInformationSVN rows made from each
 * kind of object it accepts: repository files and folders, URL strings, directory entries, log
 * entry paths and diff statuses. The repository, its root URL and the ignore list are static and
 * shared by all tests, so the commit in repository() must run first. Each row is built through
 * row() with trunk as its folder and compared field by field through assertRow.
 */
package com.md.mdcms.svn.subversive.model;

import static org.junit.jupiter.api.Assertions.*;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.team.svn.ui.repository.model.RepositoryFile;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * The rows that FileInformationSVN and SVNObjectRequest build, from a file:// repository made here.
 */
class SVNRowModelsTest
{
	/** too long for a local file (256 > 255), and on the ignore list */
	static final String LONG = "x".repeat(250) + ".class";
	/**
	 * Matches Main.class and the long name, so both are on the ignore list.
	 */
	static final IgnoreEntryController IGNORE = new IgnoreEntryController(List.of("*.class"));

	@TempDir
	static Path dir;
	static SVNRepository repository;
	static String root;

	@BeforeAll
	static void repository() throws Exception
	{
		FSRepositoryFactory.setup();
		// The single commit below makes revision 1, which the rows report as MDREVN=1.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false);
		root = url.toDecodedString();
		repository = SVNRepositoryFactory.create(url);
		// Each add passes -1 as the copy revision, so nothing is copied; closeDir is called three
		// times to close src, trunk and the root in reverse order of opening.
		ISVNEditor editor = repository.getCommitEditor("rows", null);
		editor.openRoot(-1);
		editor.addDir("trunk", null, -1);
		editor.addDir("trunk/src", null, -1);
		for (String name : new String[] { "Main.java", "Main.class", LONG })
		{
			String path = "trunk/src/" + name;
			editor.addFile(path, null, -1);
			editor.applyTextDelta(path, null);
			// sendDelta streams 1500 zero bytes and returns the checksum that closeFile needs; the
			// rows show this size as FILSIZE=1500 and 1 KB.
			editor.closeFile(path, new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(new byte[1500]), editor, true));
		}
		editor.closeDir();
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
	}

	static FileInformationSVN row(Object resource, IModel parent, String revision)
	{
		// Relative paths in the assertions are measured from trunk, the folder passed here twice,
		// with the repository root in between.
		return new FileInformationSVN(resource, root + "/trunk", root, root + "/trunk", IGNORE, parent, revision);
	}

	/** each "ID=value" is a field of the row; "null" for a missing one */
	static void assertRow(IModel row, String... fields)
	{
		for (String field : fields)
		{
			// The limit of 2 keeps any later '=' inside the value; String.valueOf turns a missing
			// field into "null", and the field id names the failing assertion.
			String[] f = field.split("=", 2);
			assertEquals(f[1], String.valueOf(row.getFieldValue(f[0])), f[0]);
		}
	}

	@Test
	void repositoryFileRows() throws Exception
	{
		// The parent supplies MDAGP, MDLVL and the session id, which the row copies.
		Model parent = new Model();
		parent.putField("MDAGP", "G1");
		parent.putField("MDLVL", "2");
		parent.setSessionId(7);
		// The commit date from the repository, formatted the way the row formats MDCMTD.
		Date date = repository.info("trunk/src/Main.java", -1).getDate();
		FileInformationSVN row = row(new RepositoryFile(repository, "trunk/src/Main.java"), parent, null);
		assertRow(row, "MDOBJN=Main.java", "RELPTH=/src/Main.java", "ENTPTH=/trunk/src/Main.java", "MDDIRF=false", "EXTENS=java", "MDREVN=1",
				"FILSIZE=1500", "FILSIZEKB=1 KB", "MDCMTD=" + DateTimeUtil.getFormatedDate(date), "ERRMSG=", "Selection=true",
				"IGNROW=false", "MDAGP=G1", "MDLVL=2");
		assertEquals(7, row.getSessionId());

		// A given revision of 9 replaces the committed 1; an ignored file gets an error message
		// and cannot be selected, and with no parent MDAGP stays null.
		assertRow(row(new RepositoryFile(repository, "trunk/src/Main.class"), null, "9"), "MDREVN=9", "IGNORE=true",
				"ERRMSG=file is ignored", "Selection=false", "IGNROW=false", "MDAGP=null");
		// a name too long for a local file wins over the ignore list
		row = row(new RepositoryFile(repository, "trunk/src/" + LONG), null, null);
		// IGNORE is null because the name length check decides the row before the ignore list is
		// consulted.
		assertRow(row, "FILNTL=true", "IGNORE=null", "Selection=false", "IGNROW=true");
		assertTrue(row.getFieldValue("ERRMSG").startsWith("file name too long"));
	}

	@Test
	void folderAndUrlRows() throws Exception
	{
		// A folder has no extension and MDDIRF=true.
		assertRow(row(new RepositoryFolder(repository, "trunk/src"), null, null), "MDOBJN=src", "RELPTH=/src", "ENTPTH=/trunk/src",
				"MDDIRF=true", "EXTENS=", "MDREVN=1");
		// A plain URL string gives MDDIRF=true and RMTACT=M here, even though it names a file.
		assertRow(row(root + "/trunk/src/Main.java", null, null), "MDOBJN=Main.java", "RELPTH=/src/Main.java", "ENTPTH=/trunk/src/Main.java",
				"MDDIRF=true", "RMTACT=M");
		SVNObjectRequest request = new SVNObjectRequest(new RepositoryFolder(repository, "trunk/src"));
		// The request's field ids are exactly MODEL_PROPERTY, in the same order.
		assertEquals(SVNObjectRequest.MODEL_PROPERTY, new ArrayList<>(request.getFields().keySet()));
		// LFOLDR is the URL of the folder that holds src.
		assertRow(request, "MDDIRF=true", "MDOBJN=src", "LFOLDR=" + root + "/trunk");
	}

	@Test
	void dirEntryRows() throws Exception
	{
		// Directory entries give RELPTH without the leading slash that the RepositoryFile rows
		// have.
		Collection<SVNDirEntry> entries = repository.getDir("trunk/src", -1, null, (Collection<?>) null);
		SVNDirEntry main = entries.stream().filter(e -> e.getName().equals("Main.java")).findFirst().get();
		assertRow(row(main, null, null), "MDOBJN=Main.java", "RELPTH=src/Main.java", "ENTPTH=/trunk/src/Main.java",
				"MDDIRF=false", "EXTENS=java", "MDREVN=1", "FILSIZE=1500", "FILSIZEKB=1 KB", "IGNROW=false");
		SVNDirEntry ignored = entries.stream().filter(e -> e.getName().equals("Main.class")).findFirst().get();
		assertRow(row(ignored, null, null), "IGNORE=true", "ERRMSG=file is ignored");
	}

	@Test
	void logEntryPathRows()
	{
		// a copied file points at its copy source and revision
		assertRow(row(new SVNLogEntryPath("/trunk/src/Copy.java", 'A', "/branches/b1/Copy.java", 3), null, null),
				"OBJPTH=" + root + "/trunk/src", "RELPTH=src/Copy.java", "ENTPTH=/branches/b1/Copy.java", "CPYPTH=true",
				"MDREVN=3", "RMTACT=N", "MDDIRF=false", "EXTENS=java");
		// A deleted folder with revision -1 has no MDREVN, and its size is 0.
		assertRow(row(new SVNLogEntryPath("/trunk/old", 'D', null, -1, SVNNodeKind.DIR), null, null), "ENTPTH=/trunk/old", "CPYPTH=false",
				"MDREVN=null", "RMTACT=D", "MDDIRF=true", "FILSIZE=0");
		// The name length check also applies to log entry paths.
		assertRow(row(new SVNLogEntryPath("/trunk/src/" + LONG, 'M', null, -1), null, null), "RMTACT=M", "FILNTL=true");
	}

	@Test
	void diffStatusRows() throws Exception
	{
		// A 2048-byte local file, so the rows can show 2 KB.
		File file = Files.write(dir.resolve("Old.java"), new byte[2048]).toFile();
		SVNURL url = SVNURL.parseURIEncoded(root + "/trunk/src/Old.java");
		// a deleted file shows size 0, its KB from the local file
		assertRow(row(new SVNDiffStatus(file, url, "/src/Old.java", SVNStatusType.STATUS_DELETED, false, SVNNodeKind.FILE), null, null),
				"MDOBJN=Old.java", "RELPTH=src/Old.java", "MDDIRF=false", "RMTACT=D", "FILSIZE=0", "FILSIZEKB=2 KB",
				"MDCMTD=" + DateTimeUtil.getFormatedDate(new Date(file.lastModified())), "IGNROW=false");
		// An added file takes its size, 2048, from the local file, and RMTACT becomes N.
		assertRow(row(new SVNDiffStatus(file, url, "/src/Old.java", SVNStatusType.STATUS_ADDED, false, SVNNodeKind.FILE), null, null),
				"RMTACT=N", "FILSIZE=2048");
		// between two repository locations the status has no local file
		assertRow(row(new SVNDiffStatus(null, url, "/src/Old.java", SVNStatusType.STATUS_MODIFIED, false, SVNNodeKind.FILE), null, null),
				"RELPTH=src/Old.java", "RMTACT=M", "FILSIZE=0", "MDCMTD=null");
	}
}
