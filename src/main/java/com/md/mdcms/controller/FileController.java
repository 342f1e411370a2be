/*
 * Records a save of a remote file as one row in the server's file_save table. The row holds the
 * operation, the file's path relative to the IFS folder and the session's user id. SQL failures
 * are turned into a UserException by ListDataController.serverError.
 */
package com.md.mdcms.controller;

import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.RemoteFileInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Saves of remote files, reported to the server.
 */
public class FileController
{
	/**
	 * Records on the server that the remote file was saved for the operation.
	 */
	public static void saveFile(String operation, RemoteFileInformation remoteFileInformation) throws UserException
	{
		// Relativizing against the IFS folder and forcing forward slashes gives a host-style path:
		// folder C:\ifs and file C:\ifs\src\a.rpg give /src/a.rpg.
		String path = "/" + ConnectionController.getIfsFolder().toPath().toAbsolutePath()
				.relativize(remoteFileInformation.getIfsFile().toPath().toAbsolutePath()).toString().replace('\\', '/');
		try (Connection connection = ConnectionController.getConnection();
				PreparedStatement statement = connection.prepareStatement("INSERT INTO file_save (operation, ifspth, usrid) VALUES (?, ?, ?)"))
		{
			statement.setString(1, operation);
			statement.setString(2, path);
			statement.setString(3, ConnectionController.getRepository(null).getUserId());
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			throw ListDataController.serverError(e);
		}
	}
}
