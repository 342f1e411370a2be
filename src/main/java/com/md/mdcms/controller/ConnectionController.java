package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Repository;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings (mdcms.properties in the plug-in's folder) and the one session they open. A database
 * stands in for the host's server and a local folder for its IFS.
 */
public class ConnectionController
{
	private static Logger LOG = LogManager.getLogger(ConnectionController.class);

	public static final Integer SESSION_ID = 1;

	private static final org.postgresql.Driver DRIVER = new org.postgresql.Driver();

	private static Properties settings = new Properties();
	private static Repository repository = null;

	/**
	 * Reads the settings, copying the template shipped with the plug-in when they are missing, and
	 * opens the session. A database that is down is only logged.
	 */
	public static void loadSettings()
	{
		File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM, "mdcms.properties");
		try
		{
			if(!file.exists())
			{
				file.getParentFile().mkdirs();
				try (InputStream template = ConnectionController.class.getResourceAsStream("/resperm/mdcms.properties"))
				{
					Files.copy(template, file.toPath());
				}
			}
			Properties properties = new Properties();
			try (Reader reader = new FileReader(file))
			{
				properties.load(reader);
			}
			settings = properties;
		}
		catch (IOException e)
		{
			MdLog.logError(LOG, "Cannot read the settings " + file, e);
		}
		MdPlugin.XA_GENERATEFORXREF = Boolean.parseBoolean(get("XA_GENERATEFORXREF"));
		MdPlugin.XA_XREFLIB = get("XA_XREFLIB");
		repository = new Repository(get("HOST"), get("USER"), get("PASSWORD"), get("ASP_GROUP"), SESSION_ID);
		try (Connection connection = getConnection())
		{
			MdLog.logInfo(LOG, "Session " + SESSION_ID + " of " + repository.getUserId() + " on " + get("JDBC_URL"));
		}
		catch (SQLException e)
		{
			MdLog.logError(LOG, "The server " + get("JDBC_URL") + " is not reachable", e);
		}
	}

	private static String get(String key)
	{
		return settings.getProperty(key, "").trim();
	}

	/**
	 * The session's connection to the host. There is one session: every id gets it.
	 */
	public static Repository getRepository(Integer sessionId)
	{
		return repository;
	}

	/**
	 * A model of the session, for views opened without a trigger object.
	 */
	public static IModel getSessionObject()
	{
		Model model = new Model();
		model.setSessionId(SESSION_ID);
		return model;
	}

	/**
	 * The local folder that stands in for the host's IFS.
	 */
	public static File getIfsFolder()
	{
		File folder = new File(get("IFS_FOLDER"));
		return folder.isAbsolute() ? folder : new File(MdPlugin.MDCMS_FOLDER_PATH_PERM, folder.getPath());
	}

	/**
	 * A new connection to the server's database; the caller closes it.
	 */
	public static Connection getConnection() throws SQLException
	{
		Properties properties = new Properties();
		properties.setProperty("user", get("DB_USER"));
		properties.setProperty("password", get("DB_PASSWORD"));
		Connection connection = DRIVER.connect(get("JDBC_URL"), properties);
		if(connection == null)
		{
			throw new SQLException("Not a PostgreSQL URL: " + get("JDBC_URL"));
		}
		return connection;
	}
}
