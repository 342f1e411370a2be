/*
 * Runs the Subversion helpers against a running server whose URL, user and password come from
 * system properties, with defaults when unset. The tests list a tag folder and count its files,
 * look up a file's last changed revision, check that a wrong password reads nothing, and parse the
 * printed history and the written tag-diff report. The expected names and revision numbers depend
 * on the content of the server's repository.
 */
package com.md.mdcms.svnkit;

import static org.junit.jupiter.api.Assertions.*;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.Model;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * The Subversion jobs against the local server of scripts/svn-server.sh (-Dmdcms.svn.url/user/password).
 */
class SVNServerTest
{
	/**
	 * Set once in server() before any test opens the repository.
	 */
	static String url, user, password;

	@BeforeAll
	static void server()
	{
		url = prop("mdcms.svn.url", "http://127.0.0.1:8180/svn/MDOpen");
		user = prop("mdcms.svn.user", "svnuser");
		password = prop("mdcms.svn.password", "svnpass");
	}

	static String prop(String key, String value)
	{
		// An already set property is kept, otherwise the default is stored, so any code that reads
		// these keys sees the same values as the test.
		System.setProperty(key, System.getProperty(key, value));
		return System.getProperty(key);
	}

	static SVNRepository open(String pw) throws UserException
	{
		return SVNKitHelper.getRepository(new MdSVNRepository(url, user, pw));
	}

	@Test
	void readsFoldersAndFiles() throws Exception
	{
		// A malformed URL is reported as a UserException with the SVN exception code rather than
		// as a Subversion exception.
		UserException e = assertThrows(UserException.class, () -> SVNKitHelper.getRepository(new MdSVNRepository("no url", user, password)));
		assertEquals(UserException.SVN_EXCEPTION, e.getCode());

		SVNRepository repository = open(password);
		RepositoryFolder tag = new RepositoryFolder(repository, "tags/svnTagTestProject-4.0");
		// The list holds only files from the tag's subfolders; sorting makes the check independent
		// of server order.
		List<SVNDirEntry> files = SVNKitHelper.getSVNDirEntries(repository, tag);
		assertEquals("[A.java, B.java, D.java, Keep.java, build.number, notes.txt]",
				files.stream().map(SVNDirEntry::getName).sorted().collect(Collectors.toList()).toString());
		// the folders src and doc are counted too
		FileInformations total = SVNKitHelper.collectTotalFiles(repository, tag);
		// Eight is the six files plus the src and doc folders.
		assertEquals(8, total.getTotalFiles());
		// The total size equals the sum of the listed file sizes.
		assertEquals(files.stream().mapToLong(SVNDirEntry::getSize).sum(), total.getTotalFileSize());

		Model b = new Model();
		b.putField("MDOBJN", "B.java");
		b.putField("LCLNAM", "B.java");
		b.putField("MDFOLB", url + "/trunk/src");
		b.putField("MDDIRF", "false");
		b.putField("MDREVN", "1");
		// The row is built from a model and the repository; ENTPTH comes out as the file's path
		// below the repository root.
		FileInformationSVN row = new FileInformationSVN(b, repository);
		assertEquals("/trunk/src/B.java", row.getFieldValue("ENTPTH"));
		// B.java was added in 1 and changed in 763 and 765
		assertEquals("765", row.getFieldValue("MDREVN"));
	}

	@Test
	void wrongPasswordReadsNothing() throws Exception
	{
		// Opening with a wrong password does not fail; the error shows only once the connection is
		// used.
		SVNRepository repository = open("wrong");
		assertThrows(SVNAuthenticationException.class, repository::testConnection);
		RepositoryFolder trunk = new RepositoryFolder(open(password), "trunk");
		// Listing and counting through the unauthorised repository give empty results instead of
		// throwing.
		assertTrue(SVNKitHelper.getSVNDirEntries(repository, trunk).isEmpty());
		assertEquals(0, SVNKitHelper.collectTotalFiles(repository, trunk).getTotalFiles());
	}

	@Test
	void historyFollowsCopySources()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured because getAllEntries prints its result; the finally block puts the
		// console back even if the call fails.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			new SVNHistoryHelper().getAllEntries(0, -1);
		}
		finally
		{
			System.setOut(out);
		}
		String text = buffer.toString();
		// the tag (4 copy, 6 file copied in), then its copy sources: trunk/javaeroBudget, whose history holds
		// a copy of its own (5), and Fix.java
		assertEquals("[4, 6, 2, 3, 5, 5]", Pattern.compile("revision: (\\d+)").matcher(text).results()
				.map(r -> r.group(1)).collect(Collectors.toList()).toString());
		assertTrue(text.contains(" A\t/javaero/tags/javaeroBudget-1.0.04/javaeroBudget (from /javaero/trunk/javaeroBudget revision 3)"), text);
		assertTrue(text.contains(" A\t/javaero/trunk/javaeroBudget/src/Fix.java (from /javaero/trunk/javaeroBudget/src/Budget.java revision 3)"), text);
	}

	@Test
	void reportsTrunkRevisionsOfTagDiff() throws Exception
	{
		// Report files are named after their creation time in milliseconds, so only those written
		// since start are counted; a .log name that is not a number makes parseLong throw.
		File folder = new File("C:/apps/mdopen_logs_2");
		long start = System.currentTimeMillis();
		SVNTagDiffHelper.main(new String[0]);
		File[] reports = folder.listFiles((d, n) -> n.endsWith(".log") && Long.parseLong(n.replace(".log", "")) >= start);
		assertEquals(1, reports.length);
		List<String> lines = Files.readAllLines(reports[0].toPath());
		reports[0].delete();
		// Deletes the folder and then its parents, stopping at the first one that cannot be
		// deleted, such as a non-empty folder.
		for (File f = folder; f != null && f.delete(); f = f.getParentFile());
		for (String line : new String[] { "found startRevision: 761", "found endRevision: 767", "added path: /trunk/src/A.java",
				"added path: /trunk/src/D.java", "added path: /trunk/doc/notes.txt", "modified path: /trunk/src/B.java",
				"deleted path: /trunk/src/C.java", "Revision: 762", "Revision: 764", "Revision: 765", "Revision: 766" })
		{
			assertTrue(lines.contains(line), line);
		}
		// B.java changed in 763 and 765: the later one is reported
		assertFalse(lines.contains("Revision: 763"));
	}
}
