package com.md.mdcms.controller;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.RemoteFileInformation;

/**
 * TODO(issue 4) saves reported to the server.
 */
public class FileController
{
	public static void saveFile(String operation, RemoteFileInformation remoteFileInformation) throws UserException
	{
	}
}
