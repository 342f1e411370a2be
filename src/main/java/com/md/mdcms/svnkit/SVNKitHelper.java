/*
 * Lists and counts the entries of a Subversion directory tree through SVNKit. getRepository
 * registers http/https access and returns an authenticated repository handle, which the other
 * methods need. The folder-based methods turn an Eclipse folder URL into a path relative to the
 * repository location. They then walk the tree recursively with getDir at the latest revision,
 * printing every entry to standard output. Those folder-based methods log an SVNException and
 * return what they hold, while the path-based methods let it propagate.
 */
package com.md.mdcms.svnkit;

import com.md.mdcms.MdLog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.MdSVNRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SVNKitHelper {
    
    private static Logger LOG = LogManager.getLogger(SVNKitHelper.class);

    public static List<SVNDirEntry> getSVNDirEntries(SVNRepository repository, RepositoryFolder folder) {
        String path = folder.getRepositoryResource().getUrl();
        path=path.replace(folder.getRepositoryResource().getRepositoryLocation().getUrl(), "");
        List<SVNDirEntry> svnDirEntries = new ArrayList<SVNDirEntry>();
        try {
            // On an exception the list is not reassigned, so the caller gets an empty list even if
            // part of the tree was read.
            svnDirEntries = getAllSVNEntries(repository, path);
        } catch (SVNException e) {
            MdLog.logError(LOG, e);
        }
        return svnDirEntries;
    }

    public static List<SVNDirEntry> getAllSVNEntries(SVNRepository repository, String path) throws SVNException {
        
        List<SVNDirEntry> allEntries= new ArrayList<SVNDirEntry> ();
        
        // Revision -1 requests the latest revision, and the null collection makes getDir return
        // the entries in a new collection.
        Collection entries = repository.getDir(path, -1, null, (Collection) null);
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            SVNDirEntry entry = (SVNDirEntry) iterator.next();
            System.out.println("/" + (path.equals("") ? "" : path + "/") + entry.getName() + " ( author: '"
                    + entry.getAuthor() + "'; revision: " + entry.getRevision() + "; date: " + entry.getDate()
                    + ")");
            // Only non-directory entries are collected; directories are descended into but not
            // themselves added, so an empty directory adds nothing.
            if (entry.getKind() == SVNNodeKind.DIR) {
                allEntries.addAll(getAllSVNEntries(repository, (path.equals("")) ? entry.getName() : path + "/" + entry.getName()));
            }else{
                allEntries.add(entry);
            }
        }
        return allEntries;
    }

    
    
    /**
     * Collect the sum of Files und the complete File Size from all Files in a svn directory
     * @param repository
     * @param folder
     * @return a Filinformation Object
     */
    public static FileInformations collectTotalFiles(SVNRepository repository, RepositoryFolder folder) {
        String path = folder.getRepositoryResource().getUrl();
        path = path.replace(folder.getRepositoryResource().getRepositoryLocation().getUrl(), "");
        FileInformations fileInformations = new FileInformations();
        try {
            // On an exception the counts gathered before the failure are still returned.
            getTotalFilesFromEntries(repository, path, fileInformations);
        } catch (SVNException e) {
            MdLog.logError(LOG, e);
        }
        return fileInformations;
    }
    
    
    
    /**
     * Adds to the passed object rather than resetting it, so counts from an earlier call
     * accumulate unless a fresh instance is given.
     */
    public static void getTotalFilesFromEntries(SVNRepository repository, String path, FileInformations fileInformations) throws SVNException {
        Collection entries = repository.getDir(path, -1, null, (Collection) null);
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            SVNDirEntry entry = (SVNDirEntry) iterator.next();
            System.out.println("/" + (path.equals("") ? "" : path + "/") + entry.getName() + " ( author: '"
                    + entry.getAuthor() + "'; revision: " + entry.getRevision() + "; date: " + entry.getDate()
                    + "; size" + entry.getSize() + ")");
            // Counts directories as well as files: a folder holding one file and one subfolder
            // with two files gives a total of 4.
            fileInformations.setTotalFiles(fileInformations.getTotalFiles() + 1);
            fileInformations.setTotalFileSize(fileInformations.getTotalFileSize() + entry.getSize());
            if (entry.getKind() == SVNNodeKind.DIR) {
                getTotalFilesFromEntries(repository, (path.equals("")) ? entry.getName() : path + "/" + entry.getName(), fileInformations);
            }
        }
    }

    
    /**
     * Throws UserException when the URL cannot be parsed or no factory handles its protocol.
     */
    public static SVNRepository getRepository(MdSVNRepository mdRepository) throws UserException{

        SVNRepository svnRepository = null;

        // For using over http:// and https://
        setupLibrary();

        try {
            // Only the http and https protocols are registered by this class, via setupLibrary.
            svnRepository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(mdRepository.getRepositoryUrl()));
            ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(
                    mdRepository.getName(), mdRepository.getPassword());
            svnRepository.setAuthenticationManager(authManager);
        } catch (SVNException e) {
            throw new UserException(UserException.SVN_EXCEPTION, e.getMessage());
        }
        return svnRepository;
    }

    private static void setupLibrary() {
        /*
         * For using over http:// and https://
         */
        DAVRepositoryFactory.setup();
    }
    
    

}
