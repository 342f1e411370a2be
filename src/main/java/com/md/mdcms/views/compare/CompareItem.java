/*
 * Acts as one side of an Eclipse compare editor, backed by either a local file or a remote file
 * that has a local copy. When both are set, the local file takes precedence. getContents rereads
 * the backing file on every call, and setContents writes back to it. For a remote file,
 * setContents also copies the data to the IFS file and saves it through FileController. The type
 * defaults to txt.
 */
package com.md.mdcms.views.compare;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteFileInformation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IModificationDate;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.mozilla.universalchardet.UniversalDetector;

public class CompareItem implements ICompareItem, 
		ITypedElement,
		IEditableContent,
		IStreamContentAccessor, 
		IModificationDate
{
	protected static Logger LOG = LogManager.getLogger(CompareItem.class);       
		
	/**
	 * Fallback charset names used by setCharsetName.
	 */
	private static String WINDOWS = "WINDOWS-1252";
	private static String ISO = "ISO-8859-1";
	private Integer sessionId = null;
	private RemoteFileInformation remoteFileInformation = null;
	private File localFile = null;

	private String name;
	private String content;
	private long time;
	private String type;
	private String charsetName;
	

	public CompareItem() {
	}

	public String getType() {
		// Without an explicit type, "txt" is reported, so the compare framework treats the item as
		// text.
		if (this.type != null)
			return this.type;
		return "txt";
	}
	public boolean isEditable() {
		if (localFile != null)
			return true;
		if (remoteFileInformation != null)
			return true;
		return false;
	} 
	public ITypedElement replace(ITypedElement te1, ITypedElement te2) {
		// The second element is returned unchanged.
		return te2;
	}

	// IEditableContent Interface
	public void setContent(byte[] newContent) {
		if (newContent != null) {
			// A null array is ignored and the earlier content is kept; the bytes are decoded with
			// the platform default charset.
			content = new String(newContent);
		}
	}

	public InputStream getContents() throws CoreException {	
		if (localFile != null) {
			// The file is reread on each call, so text saved by setContents shows up on the next
			// read.
			content = MdFileUtil.getFileAsString(localFile);
		} else if (remoteFileInformation != null) {			
			content = MdFileUtil.getFileAsString(remoteFileInformation.getLocalInputFile());
		}
		
		// When no backing file is set, the content stored earlier is returned; its bytes use the
		// platform default charset.
		return new ByteArrayInputStream(content.getBytes());
	}
	public Image getImage() {
		return null;
	}
	public long getModificationDate() {
		if (localFile != null) {
			return localFile.lastModified();
		} else if (remoteFileInformation != null) {
			return remoteFileInformation.getLocalInputFile().lastModified();
		} 
		// 0 means there is no backing file.
		return 0;
	}


	public void setContents(String content) {
		MdLog.logDebug(LOG, "setContents start");
		
		if (localFile != null)
		{
			try {
				MdFileUtil.saveContent(localFile, content);
			} catch (UserException e) {				
				new MdMessage(sessionId, 30, "Save file failed", e, true);
			}			
		} else if (remoteFileInformation != null) {
			try {
				// convert LF line endings to the platform line separator (CRLF ones stay)
				String newLine = System.getProperty("line.separator");
				// For example, on Windows "a\nb" becomes "a\r\nb", while "a\r\nb" is left alone
				// because of the lookbehind.
				content = content.replaceAll("(?<!\r)\n", newLine);
				
				File localInputFile = remoteFileInformation.getLocalInputFile();
				MdFileUtil.saveContent(localInputFile, content);
				// The local copy is written first and then pushed to the IFS file, so both hold
				// the same text before saveFile runs.
				MdFileUtil.copyLocalFileToIFSFile(localInputFile, 
						remoteFileInformation.getIfsFile());
				
				FileController.saveFile(remoteFileInformation.getOperation(), remoteFileInformation);															
			} catch (UserException e) {
				new MdMessage (sessionId, 30, "Save file failed", e, true);
			}
		}
		
		// Runs even after a failed save, so the held content matches the editor rather than the
		// file.
		this.content = content;
		
		MdLog.logDebug(LOG, "setContents end");
	}

	// ICompareItem interface
	public RemoteFileInformation getRemoteFileInformation() {
		return remoteFileInformation;
	}

	public void setRemoteFileInformation(RemoteFileInformation remoteFileInformation) {
		this.remoteFileInformation = remoteFileInformation;
	}

	public File getLocalFile() {
		return localFile;
	}

	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	private void setCharsetName(byte[] bytes, String fileName) {
		try {
			// A detector is fed the whole byte array, then dataEnd() lets it settle on a charset.
			UniversalDetector detector = new UniversalDetector(null);
			detector.handleData(bytes, 0, bytes.length);
			detector.dataEnd();
			String encoding = detector.getDetectedCharset();
			if (encoding != null) {
				MdLog.logDebug(LOG, "Detected encoding = " + encoding);
				charsetName = encoding;
			
			} else {
				MdLog.logDebug(LOG, "No encoding detected.");
				// If no charset is detected, ISO-8859-1 is used; if detection throws, the WINDOWS
				// constant is set instead.
				charsetName = ISO;
			}

			detector.reset();
		} catch (Exception e) {
			charsetName = WINDOWS;
			MdLog.logError(LOG, "Problem detecting charset for file: " + fileName + " setting to ISO-8859-1", e);
		} 
	}
}
