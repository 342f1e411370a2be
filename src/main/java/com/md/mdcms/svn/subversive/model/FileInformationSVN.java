/*
 * Builds a field-keyed record for one Subversion entry, storing each value under a short field
 * name through the inherited putField. The first constructor starts from an existing model and
 * asks the repository for the file's revision history, keeping the last revision returned. The
 * second constructor checks the runtime type of a repository object and fills paths, kind,
 * revision, date and size in a branch for that type. After the branch, it sets ERRMSG, Selection
 * and IGNROW from a name-length check and the ignore list, and copies grouping fields and the
 * session id from a parent model.
 */
package com.md.mdcms.svn.subversive.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.team.svn.core.connector.SVNLock;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.repository.model.RepositoryFile;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Declares no instance fields of its own; every value lives in the inherited field set, and later
 * putField calls for a name, such as FILSIZE in the diff-status branch, follow earlier ones.
 */
public class FileInformationSVN extends FileInformation implements IFileInformation 
{

	private static final long serialVersionUID = -4983111199604744623L;

	private static Logger LOG = LogManager.getLogger(FileInformationSVN.class);

	/**
	 * Leaves the record without any fields; callers fill it through putField.
	 */
	public FileInformationSVN()
	{
		
	}
	
	
	/**
	 * Copies identity fields from forObject and derives the repository-relative entry path;
	 * SVNException from the root, latest-revision or history calls leaves the constructor
	 * unfinished.
	 */
	public FileInformationSVN(IModel forObject, SVNRepository svnRepository) throws SVNException 
	{
		
		putField( new Field("MDOBJN", forObject.getFieldValue("MDOBJN")) );
		
		String lclnamValue;
		// The assignment inside the call keeps the local name for building ENTPTH below.
		putField( new Field("LCLNAM", (lclnamValue = forObject.getFieldValue("LCLNAM") ) ) );
		
		String mdfolbValue;
		putField( new Field("OBJPTH", (mdfolbValue = forObject.getFieldValue("MDFOLB") ) ) );
		
		// FilenameUtils.concat joins with the system separator, e.g. "/r/src" and "a.txt" give
		// "/r/src/a.txt" on a Unix-like system.
		putField( new Field("RELPTH", FilenameUtils.concat(forObject.getFieldValue("MDFOLB"), forObject.getFieldValue("LCLNAM") ) ) );
		putField( new Field("MDDIRF", forObject.getFieldValue("MDDIRF")) );
		putField( new Field("EXTENS", FilenameUtils.getExtension(forObject.getFieldValue("MDOBJN"))) );
		
		putField( new Field("MDREQN", forObject.getFieldValue("MDREQN") ) );

		// Read only for the debug log below; it does not affect the stored MDREVN.
		long currentMdrevnValue = forObject.getLongFieldValue("MDREVN");

		String location = svnRepository.getRepositoryRoot(true).toString();
		
		long startRevision = 0;
		// The history request spans revision 0 through the newest revision, so every revision of
		// the file is considered.
		long endRevision = svnRepository.getLatestRevision();
		
		String entpthValue;

		String fileRepoPath = mdfolbValue.replace(location, "");
		
		// Backslashes from concat on Windows become "/", so "/src" and "a.txt" end as "/src/a.txt"
		// on every platform.
		putField( new Field("ENTPTH", (entpthValue = FilenameUtils.concat(fileRepoPath, lclnamValue)
				.replace(File.separator, "/") ) ) );

		// Folders skip the history lookup, so no MDREVN field is put for them.
		if(!forObject.isFolder())
		{
			List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();

			svnRepository.getFileRevisions(entpthValue, revisions, startRevision, endRevision);
			
			MdLog.logInfo(LOG , "=====================================================");
			MdLog.logDebug(LOG , "Current revision for file: " + entpthValue + " / " + currentMdrevnValue);
			
			SVNProperties svnProperties;
			// Only logs each revision number and its revision properties; no field changes here.
			for(SVNFileRevision revision: revisions)
			{
				MdLog.logDebug(LOG , "Revision for file: " + entpthValue + " / " + revision.getRevision());
				
				svnProperties = revision.getRevisionProperties();
				for (String key : svnProperties.asMap().keySet()) 
				{
					MdLog.logInfo(LOG , "Key: " + key + " / value: " + svnProperties.getStringValue(key));
				}
			}
			
			MdLog.logInfo(LOG , "=====================================================");
			// The last element of the returned list becomes MDREVN; with an empty history MDREVN
			// is not put at all.
			if(revisions != null && !revisions.isEmpty())
			{
				putField( new Field("MDREVN", String.valueOf(revisions.get(revisions.size() - 1).getRevision())));
			}
			
		}
		// A record from this constructor always gets the no-error defaults: empty ERRMSG,
		// selected, not an ignored row.
		putField( new Field("ERRMSG", ""));
		putField( new Field("Selection", "true") );

		putField( new Field("IGNROW", "false") );
	}
	

	/**
	 * Dispatches on the runtime type of repositoryResource; an object of any other type gets only
	 * the trailing ERRMSG, Selection and IGNROW fields plus parent data. basePath is cut from URLs
	 * to form RELPTH in the first three branches, repPath to form ENTPTH, and a non-null
	 * commitToRevision replaces the resource's own revision. ignoreEntryController is used in the
	 * file, dir-entry, log-entry and diff-status branches.
	 */
	public FileInformationSVN(Object repositoryResource, String basePath, String repPath, String requestedParentUrl, IgnoreEntryController ignoreEntryController,
			IModel parentModel, String commitToRevision) 
	{

		// The String and RepositoryFolder branches never run the length check, so they keep these
		// values and end in the no-error case.
		String errorMessage = null;
		boolean isIgnored = false;
		
		// Plain URL string
		if(repositoryResource instanceof String)
		{
			// A bare URL is recorded as a folder with remote action "M" and no revision, date or
			// size.
			String repUrl = (String) repositoryResource;
			
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			putField( new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)) );
			putField( new Field("RELPTH", repUrl.replace(basePath, "")) );
			
			putField( new Field("ENTPTH", repUrl.replace(repPath, "")) );
			
			putField( new Field("MDDIRF", "true") );
			// Reads back the MDOBJN just stored, so it must come after that putField.
			putField( new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))) );
			
			putField( new Field("RMTACT", "M") );
		}
		// RepositoryFile
		else if(repositoryResource instanceof RepositoryFile)
		{
			RepositoryFile rf = (RepositoryFile) repositoryResource;
			String repUrl = rf.getRepositoryResource().getUrl();
			
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			putField( new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)) );
			putField( new Field("RELPTH", repUrl.replace(basePath, "")) );
			
			putField( new Field("ENTPTH", repUrl.replace(repPath, "")) );
			
			putField( new Field("MDDIRF", "false") );
			putField( new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))) );
			
			// Any exception while reading the revision is logged and swallowed, leaving MDREVN
			// unset.
			try
			{
				if(commitToRevision != null)
				{
					putField( new Field("MDREVN", commitToRevision) );
				}
				else
				{
					putField( new Field("MDREVN", rf.getRevision()) );
				}
			}
			catch (Exception e) 
			{
				MdLog.logError(LOG , e);
			}
			
			IRepositoryResource.Information information = rf.getRepositoryResource().getInfo();
			
			String lastAuthor = information.lastAuthor;
			SVNLock lock = information.lock;
			
			// lastChangedDate is taken as epoch milliseconds and turned into a Date for the
			// formatting helpers.
			long lastChangedDate = information.lastChangedDate;
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(lastChangedDate);
			
			Date date = cal.getTime();
			
			putField( new Field("MDCMTD", DateTimeUtil.getFormatedDate( date )) );			// Modify date
			putField( new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)) );			// Modify time
			
			// TIMSTP and SORT_TIMSTP are built from the formatted date and time strings, so MDCMTD
			// and MDCMTT must be stored first.
			putField( new Field("TIMSTP", DateTimeUtil.createTimestamp(getFieldValue("MDCMTD"), 
																		getFieldValue("MDCMTT"))) );
			
			putField( new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(getFieldValue("MDCMTD"), 
																		getFieldValue("MDCMTT"))) );
			
			// FILSIZE keeps the raw byte count; FILSIZEKB rounds it: 0 stays 0, 1 to 1023 become
			// 1, larger sizes are divided by 1024 and truncated, e.g. 1536 gives 1 and 2048 gives
			// 2.
			long filesize = information.fileSize;
			putField( new Field("FILSIZE", String.valueOf(filesize)) );
			
			if(filesize > 0)
			{
				if(filesize < 1024)
				{
					filesize = 1;
				}
				else
				{
					filesize = filesize/1024;
				}
			}
			putField( new Field("FILSIZEKB", String.valueOf(filesize) + " KB") );
			
			// A non-null result is an error message; the ignore list is checked only when the
			// length check passes, so an over-long name is reported as an error rather than as
			// ignored.
			errorMessage = MdFileUtil.checkFileLength(repUrl);
			if(errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN")))
			{
				isIgnored = true;
				putField( new Field("IGNORE", "true") );
				errorMessage = "file is ignored";
			}
			
		}
		// RepositoryFolder
		else if(repositoryResource instanceof RepositoryFolder)
		{
			RepositoryFolder rf = (RepositoryFolder) repositoryResource;
			String repUrl = rf.getRepositoryResource().getUrl();
			
			String mdobjnValue = FilenameUtils.getName(repUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			putField( new Field("OBJPTH", FilenameUtils.getPathNoEndSeparator(repUrl)) );
			putField( new Field("RELPTH", repUrl.replace(basePath, "")) );
			
			putField( new Field("ENTPTH", repUrl.replace(repPath, "")) );
			
			putField( new Field("MDDIRF", "true") );
			// Folders get an explicit empty extension, unlike the bare-URL branch, which derives
			// one from the name.
			putField( new Field("EXTENS", "") );
			
			try
			{
				if(commitToRevision != null)
				{
					putField( new Field("MDREVN", commitToRevision) );
				}
				else
				{
					putField( new Field("MDREVN", rf.getRevision()) );
				}
			}
			catch (Exception e) 
			{
				MdLog.logError(LOG , e);
			}
		}
		// SVNDirEntry
		else if(repositoryResource instanceof SVNDirEntry)
		{
			SVNDirEntry svnDirEntry = (SVNDirEntry) repositoryResource;
			
			// The decoded URL turns percent escapes into characters before the name and parent
			// path are split off.
			String entryUrl = svnDirEntry.getURL().toDecodedString();
			
			String mdobjnValue = FilenameUtils.getName(entryUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			// Uses the full-path variant, which keeps the prefix, unlike the getPathNoEndSeparator
			// calls in the earlier branches.
			putField( new Field("OBJPTH", FilenameUtils.getFullPathNoEndSeparator(entryUrl)) );
			
			String relPath = getFieldValue("OBJPTH").replace(requestedParentUrl, "");
			
			if(relPath.length() > 1)
			{
				relPath = relPath.substring(1, relPath.length());
			}
			relPath = relPath + "/" + getFieldValue("MDOBJN");
			putField( new Field("RELPTH", relPath) );
			
			putField( new Field("ENTPTH", entryUrl.replace(repPath, "")) );
			
			// Directories get no EXTENS field in this branch.
			if(svnDirEntry.getKind() == SVNNodeKind.DIR)
			{
				putField( new Field("MDDIRF", "true") );
			}
			else
			{
				putField( new Field("MDDIRF", "false") );
				
				putField( new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN"))) );
			}
			try
			{
				if(commitToRevision != null)
				{
					putField( new Field("MDREVN", commitToRevision) );
				}
				else
				{
					putField( new Field("MDREVN", String.valueOf(svnDirEntry.getRevision())) );
				}
			}
			catch (Exception e) 
			{
				MdLog.logError(LOG , e);
			}
			
			Date date = svnDirEntry.getDate();
			putField( new Field("MDCMTD", DateTimeUtil.getFormatedDate( date )) );			// Modify date
			putField( new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)) );			// Modify time
			
			putField( new Field("TIMSTP", DateTimeUtil.createTimestamp(getFieldValue("MDCMTD"), 
																		getFieldValue("MDCMTT"))) );
			
			putField( new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(getFieldValue("MDCMTD"), 
																		getFieldValue("MDCMTT"))) );
			
			long filesize = svnDirEntry.getSize();
			
			putField( new Field("FILSIZE", String.valueOf(filesize)) );
			
			if(filesize > 0)
			{
				if(filesize < 1024)
				{
					filesize = 1;
				}
				else
				{
					filesize = filesize/1024;
				}
			}
			putField( new Field("FILSIZEKB", String.valueOf(filesize) + " KB") );
			
			errorMessage = MdFileUtil.checkFileLength(entryUrl);
			if(errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN")))
			{
				isIgnored = true;
				putField( new Field("IGNORE", "true") );
				errorMessage = "file is ignored";
			}
		}
		// SVNLogEntryPath
		else if(repositoryResource instanceof SVNLogEntryPath)
		{
			SVNLogEntryPath svnLogEntryPath = (SVNLogEntryPath) repositoryResource;
			
			// The path is taken as relative to the repository location, so repPath is prefixed
			// below to form OBJPTH.
			String entryUrl = svnLogEntryPath.getPath();
			
			String mdobjnValue = FilenameUtils.getName(entryUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			putField( new Field("OBJPTH", repPath + FilenameUtils.getFullPathNoEndSeparator(entryUrl)) );
			
			String relPath = getFieldValue("OBJPTH").replace(requestedParentUrl, "");
			relPath = relPath.replace(repPath, "");
			
			if(relPath.length() > 1)
			{
				relPath = relPath.substring(1, relPath.length());
			}
			relPath = relPath + "/" + getFieldValue("MDOBJN");
			putField( new Field("RELPTH", relPath) );
			
			String copyPath = svnLogEntryPath.getCopyPath();
			// Only a copied entry gets a revision in this branch: ENTPTH then names the copy
			// source and MDREVN its copy revision unless commitToRevision overrides it; otherwise
			// MDREVN is not put.
			if(copyPath == null || "".equals(copyPath))
			{
				putField( new Field("ENTPTH", entryUrl.replace(repPath, "")) );
				putField( new Field("CPYPTH", "false") );
			}
			else
			{
				putField( new Field("ENTPTH", copyPath) );
				putField( new Field("CPYPTH", "true") );
				
				if(commitToRevision != null)
				{
					putField( new Field("MDREVN", commitToRevision) );
				}
				else
				{
					putField( new Field("MDREVN", String.valueOf(svnLogEntryPath.getCopyRevision())) );
				}
			}
			
			if(svnLogEntryPath.getKind() == SVNNodeKind.DIR)
			{
				putField( new Field("MDDIRF", "true") );
				
				// Directories get a size of "0"; files in this branch get no FILSIZE or date
				// fields.
				putField( new Field("FILSIZE", "0") );
			}
			else
			{
				putField( new Field("MDDIRF", "false") );
				
				putField( new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN")) ) );
			}
			
			// The log entry's change type is passed through adjustType before being stored as the
			// remote action.
			putField( new Field("RMTACT", adjustType(svnLogEntryPath.getType())) );
			
			errorMessage = MdFileUtil.checkFileLength(entryUrl);
			if(errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN")))
			{
				isIgnored = true;
				putField( new Field("IGNORE", "true") );
				errorMessage = "file is ignored";
			}
		}
		// SVNDiffStatus
		else if(repositoryResource instanceof SVNDiffStatus)
		{
			SVNDiffStatus svnDiffStatus = (SVNDiffStatus) repositoryResource;
			
			String entryUrl = svnDiffStatus.getPath();
			
			String mdobjnValue = FilenameUtils.getName(entryUrl);
			putField( new Field("MDOBJN", mdobjnValue) );
			putField( new Field("LCLNAM", mdobjnValue) );
			
			// Prefixes repPath to the status path in the same way as the log-entry branch, so
			// RELPTH is derived identically.
			putField( new Field("OBJPTH", repPath + FilenameUtils.getFullPathNoEndSeparator(entryUrl)) );
			
			String relPath = getFieldValue("OBJPTH").replace(requestedParentUrl, "");
			relPath = relPath.replace(repPath, "");
			
			if(relPath.length() > 1)
			{
				relPath = relPath.substring(1, relPath.length());
			}
			relPath = relPath + "/" + getFieldValue("MDOBJN");
			
			putField( new Field("RELPTH", relPath) );
			
			if(svnDiffStatus.getKind() == SVNNodeKind.DIR)
			{
				putField( new Field("MDDIRF", "true") );
				
				putField( new Field("FILSIZE", "0") );
			}
			else
			{
				putField( new Field("MDDIRF", "false") );
				
				putField( new Field("EXTENS", FilenameUtils.getExtension(getFieldValue("MDOBJN")) ) );
				
				// Size and date come from the file object of the diff status, not from the
				// repository. A status without one (two repository locations) has size 0 and no
				// date.
				long filesize = svnDiffStatus.getFile() == null ? 0 : svnDiffStatus.getFile().length();
				
				putField( new Field("FILSIZE", String.valueOf(filesize)) );
				
				if(filesize > 0)
				{
					if(filesize < 1024)
					{
						filesize = 1;
					}
					else
					{
						filesize = filesize/1024;
					}
				}
				putField( new Field("FILSIZEKB", String.valueOf(filesize) + " KB") );
			}
			
			// The date fields are filled only when the status carries a file object; otherwise
			// MDCMTD, MDCMTT and both timestamps stay unset.
			if(svnDiffStatus.getFile() != null)
			{
				long lastModified = svnDiffStatus.getFile().lastModified();
				Date date = new Date(lastModified);
				
				putField( new Field("MDCMTD", DateTimeUtil.getFormatedDate( date )) );			// Modify date
				putField( new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)) );			// Modify time
				
				putField( new Field("TIMSTP", DateTimeUtil.createTimestamp(getFieldValue("MDCMTD"), 
						getFieldValue("MDCMTT"))) );

				putField( new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(getFieldValue("MDCMTD"), 
						getFieldValue("MDCMTT"))) );
			}
			
			// Added maps to "N", modified to "M", deleted to "D"; any other status type leaves
			// RMTACT unset.
			SVNStatusType svnStatusType = svnDiffStatus.getModificationType();
			if(svnStatusType == SVNStatusType.STATUS_ADDED)
			{
				putField( new Field("RMTACT", "N") );
			}
			else if(svnStatusType == SVNStatusType.STATUS_MODIFIED)
			{
				putField( new Field("RMTACT", "M") );
			}
			else if(svnStatusType == SVNStatusType.STATUS_DELETED)
			{
				putField( new Field("RMTACT", "D") );
				
				// Overrides the size just stored for a deleted file, while FILSIZEKB keeps the
				// earlier value.
				putField( new Field("FILSIZE", "0") );
			}
			errorMessage = MdFileUtil.checkFileLength(entryUrl);
			if(errorMessage == null && ignoreEntryController.isInIgnoreList(getFieldValue("MDOBJN")))
			{
				isIgnored = true;
				putField( new Field("IGNORE", "true") );
				errorMessage = "file is ignored";
			}
		}
		
		// Additional fields
		if(errorMessage != null && !isIgnored)
		{
			putField( new Field("ERRMSG", errorMessage));
			putField( new Field("FILNTL", "true") );
			
			putField( new Field("Selection", "Selection", "false", "false", "false", "B", 1) );

			putField( new Field("IGNROW", "true") );
		}
		else if(isIgnored)
		{
			putField( new Field("ERRMSG", errorMessage));
			putField( new Field("Selection", "Selection", "false", "true", "true", "B", 1)  );

			putField( new Field("IGNROW", "false") );
		}
		else
		{
			// No error and not ignored: empty message and a selected Selection field.
			putField( new Field("ERRMSG", ""));
			
			putField( new Field("Selection", "true", "B") );
			
			putField( new Field("IGNROW", "false") );
		}
		
		// With a parent model the record inherits its MDAGP and MDLVL values and session id; with
		// null these stay unset.
		if(parentModel != null)
		{
			putField( new Field("MDAGP", parentModel.getFieldValue("MDAGP")) );
			putField( new Field("MDLVL", parentModel.getFieldValue("MDLVL")) );
			
			setSessionId(parentModel.getSessionId());
		}
	}
	
}
