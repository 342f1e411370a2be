package com.md.mdcms;

import com.md.mdcms.exception.UserException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File helpers of the plug-in. Texts are read and written in the platform charset, as the compare
 * items turn them into bytes.
 */
public class MdFileUtil
{
	private static Logger LOG = LogManager.getLogger(MdFileUtil.class);

	/**
	 * Longest file name that the usual local file systems take.
	 */
	public static final int MAX_NAME_LENGTH = 255;

	/**
	 * A message when the last name of the path is too long for a local file, else null.
	 */
	public static String checkFileLength(String path)
	{
		String name = FilenameUtils.getName(path);
		if(name.length() > MAX_NAME_LENGTH)
		{
			return "file name too long (" + name.length() + " > " + MAX_NAME_LENGTH + "): " + name;
		}
		return null;
	}

	/**
	 * The file's text; "" when it cannot be read.
	 */
	public static String getFileAsString(File file)
	{
		try
		{
			return FileUtils.readFileToString(file, Charset.defaultCharset());
		}
		catch (IOException e)
		{
			MdLog.logError(LOG, "Cannot read " + file, e);
			return "";
		}
	}

	public static void saveContent(File file, String content) throws UserException
	{
		try
		{
			FileUtils.writeStringToFile(file, content, Charset.defaultCharset());
		}
		catch (IOException e)
		{
			throw new UserException("Cannot write " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Copies the local file over the file in the IFS folder.
	 */
	public static void copyLocalFileToIFSFile(File localFile, File ifsFile) throws UserException
	{
		try
		{
			FileUtils.copyFile(localFile, ifsFile);
		}
		catch (IOException e)
		{
			throw new UserException("Cannot copy " + localFile + " to " + ifsFile + ": " + e.getMessage());
		}
	}

	public static BufferedWriter createBufferedWriter(String folder, String name) throws IOException
	{
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		return Files.newBufferedWriter(file.toPath());
	}

	public static InputStream createInputStream(String folder, String name) throws IOException
	{
		return new FileInputStream(new File(folder, name));
	}

	public static void deleteFile(String folder, String name)
	{
		new File(folder, name).delete();
	}
}
