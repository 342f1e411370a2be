/*
 * Compares two Subversion tags of a project and traces which trunk commits produced the
 * differences, writing every step to a timestamped log file. main opens the shared writer and the
 * SVNKit client, then listDiffs diffs the two tag URLs and sorts the changed paths into added,
 * deleted and modified lists. It then runs getRevisions over the tags log and reads the trunk log
 * for a fixed revision range, keeping each trunk change whose type and path match an entry in the
 * list of the same kind. Finally it writes the author, revision and revision properties of those
 * commits and closes the writer, so all shared static state is used once, in this order, within
 * one main call.
 */
package com.md.mdcms.svnkit;

import com.md.mdcms.MdConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * All members are static, so the class is driven only through main and keeps its results in class
 * fields rather than instances.
 */
public class SVNTagDiffHelper implements MdConstants
{
   private static Logger                        LOG                     = LogManager.getLogger ( SVNTagDiffHelper.class );
   
   /**
    * The root URL, user and password can be set with -Dmdcms.svn.url, -Dmdcms.svn.user and
    * -Dmdcms.svn.password; the tag and trunk URLs follow the root.
    */
   private static final String                  g_svnRoot               = System.getProperty ( "mdcms.svn.url", "http://svn.example/svn/MDOpen" );
   
   /**
    * Only the trunk log read in listDiffs uses this URL; checkPath writes its own literal "/trunk"
    * prefix and does not read this field.
    */
   private static final String                  g_trunk                 = g_svnRoot + "/trunk";
   
   /**
    * getRevisions reads the log of this folder to find the revisions where the two tags were
    * created.
    */
   private static final String                  g_tag                   = g_svnRoot + "/tags";
   
   private static final String                  g_tag1                  = g_svnRoot + "/tags/svnTagTestProject-3.0";
   private static final String                  g_tag2                  = g_svnRoot + "/tags/svnTagTestProject-4.0";
   
   /**
    * Removing the root leaves a repository-relative path, e.g. "/tags/svnTagTestProject-3.0",
    * which getRevisions compares with log keys; that comparison only holds when g_svnRoot is the
    * repository root itself.
    */
   private static final String                  g_tag1Path              = g_tag1.replace ( g_svnRoot, "" );
   private static final String                  g_tag2Path              = g_tag2.replace ( g_svnRoot, "" );
   
   /**
    * Set in main and not read elsewhere in this class; the diff and log calls go through
    * g_svnClientManager.
    */
   private static SVNRepository                  g_svnRepository;
   /**
    * Created in main with the configured user and password; listDiffs and getRevisions both
    * dereference it.
    */
   private static SVNClientManager               g_svnClientManager;
   
   private static String                         user                    = System.getProperty ( "mdcms.svn.user", "svnuser" );
   private static String                         password                = System.getProperty ( "mdcms.svn.password", "<password>" );
   
   /**
    * Inclusive bounds of the trunk log read in listDiffs, e.g. 762 to 766 covers five revisions.
    */
   private static long                           g_startRevision         = 762;
   private static long                           g_endRevision           = 766;
   
   /**
    * Filled by the diff handler in listDiffs and read by checkPath; nothing clears them, so they
    * hold only one run's entries because main calls listDiffs once.
    */
   private static List<SVNInformation>           addedFiles              = new ArrayList<SVNInformation> ();
   private static List<SVNInformation>           modifiedFiles           = new ArrayList<SVNInformation> ();
   private static List<SVNInformation>           deletedFiles            = new ArrayList<SVNInformation> ();
   
   /**
    * One-element holders written by getRevisions; -1 means no matching tag revision was found.
    */
   private static long []                        g_startRev              = { -1 };
   private static long []                        g_endRev                = { -1 };
   
   /**
    * The name carries the current time in milliseconds, so each run writes a new file. On Linux the
    * folder is relative: main creates it in the working folder.
    */
   private static File                           file                    = new File ( "C:/apps/mdopen_logs_2/" + System.currentTimeMillis () + ".log" );
   /**
    * Shared writer for every method; it is null until main opens it and closed at the end of
    * listDiffs, so getRevisions must run before that close.
    */
   private static BufferedWriter                 bw                      = null;
   
   
   public static void main ( final String [] args )
   {
      try
      {
         // If opening fails, the run ends here, since every step writes to the log file.
         file.getParentFile ().mkdirs ();
         // FileWriter creates the file or truncates it, and uses the platform default charset.
         bw = new BufferedWriter ( new FileWriter ( file ) );
      }
      catch ( IOException e )
      {
         e.printStackTrace ();
         return;
      }
      
      try
      {
         DefaultSVNOptions options = SVNWCUtil.createDefaultOptions ( true );
         g_svnClientManager = SVNClientManager.newInstance ( options, user, password );
         
         // The repository session is opened on the root URL; testConnection throws SVNException
         // when the server cannot be reached or the login fails.
         g_svnRepository = g_svnClientManager.createRepository ( SVNURL.parseURIEncoded ( g_svnRoot ), true );
         g_svnRepository.testConnection ();
      }
      catch ( SVNException e )
      {
         // A failed connection is only printed, and listDiffs still runs with whatever was set up
         // before the failure.
         e.printStackTrace ();
      }
      
      listDiffs ();
   }
   
   private static void listDiffs ()
   {
      SVNRevision pegSVNRevision = SVNRevision.HEAD;
      // Both tag URLs are compared as they stand at HEAD, not at the revisions where they were
      // created.
      SVNRevision startSVNRevision = SVNRevision.HEAD;
      SVNRevision endSVNRevision = SVNRevision.HEAD;
      
      try
      {
         // The parsed root is discarded; a malformed root URL throws here and skips the diff, the
         // catch below taking over.
         SVNURL.parseURIEncoded ( g_svnRoot );
         
         SVNURL svnurl1 = SVNURL.parseURIEncoded ( g_tag1 );
         bw.write ( "tag1: " + g_tag1 );
         bw.newLine ();
         
         SVNURL svnurl2 = SVNURL.parseURIEncoded ( g_tag2 );
         bw.write ( "tag2: " + g_tag2 );
         bw.newLine ();
         bw.newLine ();
         
         // SVNDepth.INFINITY walks the whole tree under both tags; checkPath later joins each
         // reported path onto /trunk, so it relies on these paths being relative to the compared
         // tag URLs.
         g_svnClientManager.getDiffClient ().doDiffStatus ( svnurl1, startSVNRevision, svnurl2, endSVNRevision, SVNDepth.INFINITY, false, new ISVNDiffStatusHandler ()
         {
            
            @Override
            public void handleDiffStatus ( SVNDiffStatus diffStatus ) throws SVNException
            {
               try
               {
                  bw.write ( "path\t: " + diffStatus.getPath () );
                  bw.newLine ();
                  
                  bw.write ( "kind : " + diffStatus.getKind () );
                  bw.newLine ();
                  
                  bw.write ( "modificationType: " + diffStatus.getModificationType () );
                  bw.newLine ();
                  
                  bw.write ( "url: " + diffStatus.getURL () );
                  bw.newLine ();
                  
                  bw.write ( "propertiesModified: " + diffStatus.isPropertiesModified () );
                  bw.newLine ();
                  
                  // The null check writes "null" instead of throwing when an entry has no local
                  // file, which is expected when two URLs are compared.
                  bw.write ( "File: " + ( diffStatus.getFile () == null ? null : diffStatus.getFile ().getAbsolutePath () ) );
                  bw.newLine ();
                  
                  bw.newLine ();
                  
                  // Entries of any other modification type are written to the log above but not
                  // collected, so the trunk log can never match them.
                  if ( diffStatus.getModificationType () == SVNStatusType.STATUS_ADDED )
                  {
                     addedFiles.add ( new SVNInformation ( diffStatus ) );
                  }
                  else if ( diffStatus.getModificationType () == SVNStatusType.STATUS_DELETED )
                  {
                     deletedFiles.add ( new SVNInformation ( diffStatus ) );
                  }
                  else if ( diffStatus.getModificationType () == SVNStatusType.STATUS_MODIFIED )
                  {
                     modifiedFiles.add ( new SVNInformation ( diffStatus ) );
                  }
               }
               catch ( Exception ex )
               {
                  // A write failure on one entry is printed, and the diff goes on with the next
                  // entry.
                  ex.printStackTrace ();
               }
            }
         } );
      }
      catch ( Exception ex )
      {
         ex.printStackTrace ();
      }
      
      // Runs while bw is still open, because its output goes into the same log file.
      getRevisions ();
      
      // The trunk log below uses the fixed g_startRevision and g_endRevision, not the values
      // getRevisions stores in g_startRev and g_endRev.
      try
      {
         bw.write ( ">> start revision: " + g_startRevision );
         bw.newLine ();
         
         bw.write ( ">> end   revision: " + g_endRevision );
         bw.newLine ();
         bw.newLine ();
      }
      catch ( IOException e )
      {
         e.printStackTrace ();
      }
      
      final Map<String, SVNLogEntry> addedEntries = new HashMap<String, SVNLogEntry> ();
      final Map<String, SVNLogEntry> modifiedEntries = new HashMap<String, SVNLogEntry> ();
      final Map<String, SVNLogEntry> deletedEntries = new HashMap<String, SVNLogEntry> ();
      
      try
      {
         // The range is read from g_startRevision up to g_endRevision, e.g. 762 then 763 and so
         // on, and the 0 limit places no cap on how many entries are returned.
         g_svnClientManager.getLogClient ().doLog ( SVNURL.parseURIEncoded ( g_trunk ),
            null,
            SVNRevision.UNDEFINED, // pegRevision
            SVNRevision.create ( g_startRevision ),
            SVNRevision.create ( g_endRevision ),
                  
                  false, // stop on copy
                  true, // report paths
                  false, // include merged revisions
                  0, null, new ISVNLogEntryHandler ()
                  {
                     
                     @Override
                     public void handleLogEntry ( SVNLogEntry logEntry ) throws SVNException
                     {
                        
                        // With report paths set to true, each key is a repository-absolute path
                        // such as "/trunk/src/A.java", the same form checkPath builds.
                        Map<String, SVNLogEntryPath> changedPaths = logEntry.getChangedPaths ();
                        
                        for ( String key : changedPaths.keySet () )
                        {
                           SVNLogEntryPath logEntryPath = changedPaths.get ( key );
                           
                           try
                           {
                              bw.write ( "logEntryPath: " + logEntryPath.getPath () );
                              bw.newLine ();
                              
                              bw.write ( "copyPath:     " + logEntryPath.getCopyPath () );
                              bw.newLine ();
                              
                              // The three type checks are separate ifs, but a path has one type,
                              // so at most one fires; types other than 'A', 'M' and 'D' are only
                              // written to the log.
                              if ( logEntryPath.getType () == 'A' )
                              {
                                 // checkPath scans the whole list for every changed path, so the
                                 // cost grows with log paths times diff entries.
                                 if ( checkPath ( key, addedFiles ) )
                                 {
                                    bw.write ( "added path: " + key );
                                    bw.newLine ();
                                    
                                    // A later commit touching the same path replaces the earlier
                                    // one, so with the ascending range only the newest matching
                                    // commit per path is kept.
                                    addedEntries.put ( key, logEntry );
                                 }
                              }
                              if ( logEntryPath.getType () == 'M' )
                              {
                                 if ( checkPath ( key, modifiedFiles ) )
                                 {
                                    bw.write ( "modified path: " + key );
                                    bw.newLine ();
                                    
                                    modifiedEntries.put ( key, logEntry );
                                 }
                              }
                              if ( logEntryPath.getType () == 'D' )
                              {
                                 if ( checkPath ( key, deletedFiles ) )
                                 {
                                    bw.write ( "deleted path: " + key );
                                    bw.newLine ();
                                    
                                    deletedEntries.put ( key, logEntry );
                                 }
                              }
                              
                              // Two blank lines follow every changed path, whether or not it
                              // matched.
                              bw.newLine ();
                              bw.newLine ();
                           }
                           catch ( IOException ex )
                           {
                              ex.printStackTrace ();
                           }
                           
                        }
                     }
                  } );
      }
      catch ( Exception ex1 )
      {
         ex1.printStackTrace ();
      }
      
      try
      {
         // HashMap order is unspecified, so the commits are not written in revision order, and the
         // matched path itself is not written; a commit that matched several paths appears once
         // per path.
         for ( String key : addedEntries.keySet () )
         {
            SVNLogEntry logEntry = addedEntries.get ( key );
            
            bw.write ( "Author: " + logEntry.getAuthor () );
            bw.newLine ();
            
            bw.write ( "Revision: " + logEntry.getRevision () );
            bw.newLine ();
            
            SVNProperties properties = logEntry.getRevisionProperties ();
            
            // Every revision property the log returned is written as a name and value pair, the
            // value through its toString.
            Map<String, SVNPropertyValue> propertyMap = properties.asMap ();
            for ( String propertyName : propertyMap.keySet () )
            {
               SVNPropertyValue value = propertyMap.get ( propertyName );
               
               bw.write ( "key  : " + propertyName );
               bw.newLine ();
               
               bw.write ( "value: " + value );
               bw.newLine ();
            }
         }
         
         for ( String key : modifiedEntries.keySet () )
         {
            SVNLogEntry logEntry = modifiedEntries.get ( key );
            
            bw.write ( "Author: " + logEntry.getAuthor () );
            bw.newLine ();
            
            bw.write ( "Revision: " + logEntry.getRevision () );
            bw.newLine ();
            
            SVNProperties properties = logEntry.getRevisionProperties ();
            
            Map<String, SVNPropertyValue> propertyMap = properties.asMap ();
            for ( String propertyName : propertyMap.keySet () )
            {
               SVNPropertyValue value = propertyMap.get ( propertyName );
               
               bw.write ( "key  : " + propertyName );
               bw.newLine ();
               
               bw.write ( "value: " + value );
               bw.newLine ();
            }
         }
         
         for ( String key : deletedEntries.keySet () )
         {
            SVNLogEntry logEntry = deletedEntries.get ( key );
            
            bw.write ( "Author: " + logEntry.getAuthor () );
            bw.newLine ();
            
            bw.write ( "Revision: " + logEntry.getRevision () );
            bw.newLine ();
            
            SVNProperties properties = logEntry.getRevisionProperties ();
            
            Map<String, SVNPropertyValue> propertyMap = properties.asMap ();
            for ( String propertyName : propertyMap.keySet () )
            {
               SVNPropertyValue value = propertyMap.get ( propertyName );
               
               bw.write ( "key  : " + propertyName );
               bw.newLine ();
               
               bw.write ( "value: " + value );
               bw.newLine ();
            }
         }
      }
      catch ( Exception ex1 )
      {
         // The first failure stops the rest of this summary, but the flush and close below still
         // run.
         ex1.printStackTrace ();
      }
      
      try
      {
         bw.flush ();
         // After this close the writer cannot be used, so nothing may write to bw once listDiffs
         // returns.
         bw.close ();
      }
      catch ( IOException e )
      {
         e.printStackTrace ();
      }
   }
   
   /**
    * Checks whether the given log path matches one of the diff entries, resolved below /trunk.
    */
   protected static boolean checkPath ( String key, List<SVNInformation> files )
   {
      for ( SVNInformation svnInformation : files )
      {
         // A diff path "src/A.java" becomes "/trunk/src/A.java" and matches only a log key that is
         // exactly equal; an empty list returns false.
         String pathToCompare = SVNPathUtil.append ( "/trunk", svnInformation.getDiffStatus ().getPath () );
         
         if ( pathToCompare.equals ( key ) )
         {
            return true;
         }
      }
      return false;
   }
   
   public static void getRevisions ()
   {
      // Resetting first means a call that finds no tag creation leaves -1 rather than an older
      // result.
      g_startRev[ 0 ] = -1;
      g_endRev[ 0 ] = -1;
      
      try
      {
         // A range from HEAD down to 0 returns the newest entries first, so when several revisions
         // match, the last one handled, which is the oldest, is the value that stays.
         g_svnClientManager.getLogClient ().doLog ( SVNURL.parseURIEncoded ( g_tag ),
            null,
            SVNRevision.UNDEFINED, // pegRevision
            SVNRevision.HEAD,
            SVNRevision.create ( 0 ),
                  
                  true, // stop on copy
                  true, // report paths
                  false,
                  
                  0,
                  
                  null,
                  
                  new ISVNLogEntryHandler ()
                  {
                     @Override
                     public void handleLogEntry ( SVNLogEntry logEntry )
                     {
                        Map<String, SVNLogEntryPath> changedPaths = logEntry.getChangedPaths ();
                        
                        for ( String key : changedPaths.keySet () )
                        {
                           SVNLogEntryPath logEntryPath = changedPaths.get ( key );
                           
                           try
                           {
                              // Every changed path under /tags is written, whether or not it
                              // matches one of the two tags.
                              bw.write ( "Path: " + key );
                              bw.newLine ();
                           }
                           catch ( IOException e1 )
                           {
                              e1.printStackTrace ();
                           }
                           
                           // A copy source marks a path that was copied from elsewhere, which is
                           // how a tag folder usually appears; changes of type 'R' are not
                           // considered.
                           if ( ( logEntryPath.getType () == 'A' || logEntryPath.getType () == 'M' || logEntryPath.getType () == 'D' ) && logEntryPath.getCopyPath () != null )
                           {
                              // The added slash keeps siblings apart:
                              // "/tags/svnTagTestProject-3.0.1" neither equals
                              // "/tags/svnTagTestProject-3.0" nor starts with
                              // "/tags/svnTagTestProject-3.0/", so it does not match.
                              if ( key.equals ( g_tag1Path ) || key.startsWith ( g_tag1Path + "/" ) )
                              {
                                 g_startRev[ 0 ] = logEntry.getRevision ();
                                 
                                 try
                                 {
                                    bw.write ( "found startRevision: " + logEntry.getRevision () );
                                    bw.newLine ();
                                 }
                                 catch ( IOException e )
                                 {
                                    e.printStackTrace ();
                                 }
                              }
                              else if ( key.equals ( g_tag2Path ) || key.startsWith ( g_tag2Path + "/" ) )
                              {
                                 // The two tag paths differ, so the else-if only skips a second
                                 // comparison and never hides a match.
                                 g_endRev[ 0 ] = logEntry.getRevision ();
                                 
                                 try
                                 {
                                    bw.write ( "found endRevision: " + logEntry.getRevision () );
                                    bw.newLine ();
                                 }
                                 catch ( IOException e )
                                 {
                                    e.printStackTrace ();
                                 }
                              }
                           }
                        }
                     }
                  } );
      }
      catch ( Exception ex1 )
      {
         ex1.printStackTrace ();
      }
   }
}
