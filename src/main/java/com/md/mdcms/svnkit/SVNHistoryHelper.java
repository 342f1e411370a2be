package com.md.mdcms.svnkit;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * This Class read the complete SVN-History.
 * 
 *
 */
public class SVNHistoryHelper {
    
    // Test Repository
    private static final String startUrl = "/javaero/tags/javaeroBudget-1.0.04/javaeroBudget";
    
    private SVNRepository repository = null;
    private long startRevision = 0;
    private long endRevision = 0;
    
    /**
     * Copy sources collected while printing the main log; their own history is read afterwards.
     */
    private Vector<String> copyPathVector = null;
    
    /**
     * Each call resets the copy sources and registers the protocols again before creating the
     * repository.
     */
    public void getAllEntries(long startRev, long endRev) {
        this.startRevision = startRev;
        this.endRevision = endRev;
        
        this.copyPathVector = new Vector<String>();
        
        // Register the repository protocols
        setupLibrary();
        // Create a Repository
        setupSVNRepository();
        
        getAllLogEntries();
        repository.closeSession();
    }
    
    private void getAllLogEntries() {
        Collection<SVNLogEntry> logEntries = null;
        try {
            // Changed paths are requested so copy sources can be found; strictNode stops the
            // history at a copy, so the history before the copy is read separately from
            // copyPathVector.
            logEntries = repository.log(new String[] { startUrl }, null, this.startRevision, this.endRevision, true,
                    true);
            // For each log entry show details
            showLogEntries(logEntries);
        } catch (SVNException svne) {
            System.out
                    .println("error while collecting log information for '" + startUrl + "': " + svne.getMessage());
        }
        // If the main log failed, nothing was collected and this is skipped.
        if(!this.copyPathVector.isEmpty()) {
            showCopyPathLogEntries();
        }
    }

    /**
     * Uses the same revision range as the main log; a copy source that occurs several times is
     * read once per occurrence. Copy sources found in these histories are added to the vector but
     * not read.
     */
    private void showCopyPathLogEntries() {
        for(String copyPath : new Vector<String>(copyPathVector)) {
            Collection<SVNLogEntry> logEntries = null;
            try {
                logEntries = repository.log(new String[] { copyPath }, null, this.startRevision, this.endRevision, true,
                        true);
                // For each log entry show details
                showLogEntries(logEntries);
            } catch (SVNException svne) {
                System.out
                        .println("error while collecting log information for '" + copyPath + "': " + svne.getMessage());
            }
        }
    }

    /**
     * Only entries with at least one changed path print the path list.
     */
    private void showLogEntries(Collection<SVNLogEntry> logEntries) {
        // For each log entry show details
        for (SVNLogEntry logEntry : logEntries) {
            System.out.println("---------------------------------------------");
            // as revision number
            System.out.println("revision: " + logEntry.getRevision());
            // as long as the author if any
            System.out.println("author: " + logEntry.getAuthor());
            // as date
            System.out.println("date: " + logEntry.getDate());
            // as log message
            System.out.println("log message: " + logEntry.getMessage());

            // changed paths list size
            if (logEntry.getChangedPaths().size() > 0) {
                System.out.println();
                // a header for a list of changed paths
                System.out.println("changed paths:");
                // changed paths map
                Map<String, SVNLogEntryPath> changedPathsMap = logEntry.getChangedPaths();

                showChangedPaths(changedPathsMap);
            }
        }
    }
    
    private void showChangedPaths(Map<String, SVNLogEntryPath> changedPathsMap) {
        Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();

        for(SVNLogEntryPath svnLogEntryPath: entryPathCollection) {
            
            System.out.println(" " + svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
            + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision "
                    + svnLogEntryPath.getCopyRevision() + ")" : ""));
            
            // remember copy sources to read their history too
            String copyPath = svnLogEntryPath.getCopyPath();
            // Null and empty copy paths are ignored.
            if(copyPath != null && !"".equals(copyPath)) {
                this.copyPathVector.add(copyPath);
            }
        }
        
    }
    
    private void setupSVNRepository() {
        // -Dmdcms.svn.url, -Dmdcms.svn.user and -Dmdcms.svn.password point the run at another server
        String url = System.getProperty("mdcms.svn.url", "https://svn.example:2011/svn/dev");
        String name = System.getProperty("mdcms.svn.user", "<username>");
        String password = System.getProperty("mdcms.svn.password", "<password>");
        try {
            repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
        } catch (SVNException svne) {
            System.err.println("error while creating an SVNRepository for the location '"
                    + url + "': " + svne.getMessage());
        }
        ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(name, password);
        repository.setAuthenticationManager(authManager);
    }

    
    /**
     * Factories must be registered before SVNRepositoryFactory.create, or URLs of that protocol
     * cannot be opened.
     */
    private static void setupLibrary() {
        /*
         * For using over http:// and https://
         */
        DAVRepositoryFactory.setup();
        /*
         * For using over svn:// and svn+xxx://
         */
        SVNRepositoryFactoryImpl.setup();
        
        /*
         * For using over file:///
         */
        FSRepositoryFactory.setup();
    }
}
